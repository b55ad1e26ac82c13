/*
 * Holds a static instance field, which the static initializer sets to null, and builds two tables
 * of part-name strings during class initialisation.
 */
package unnamed;

public final class NameTable
{
    private static NameTable instance;

    static
    {
        // Eight armour rows of three names each, except the fifth row, which is empty; every
        // non-empty row ends with the same third name.
        String[][] armorParts = new String[][] {
            new String[] {
                "Chóp Mũ", "Vành Mũ", "Phẩm Chất"
            }, new String[] {
                "Y Sấn", "Y Tụ", "Phẩm Chất"
            }, new String[] {
                "Hộ Chưởng", "Hộ Chỉ", "Phẩm Chất"
            }, new String[] {
                "Ngoại Diện", "Ngoa Cân", "Phẩm Chất"
            }, new String[0], new String[] {
                "Hạng Quyển", "Quải Trụy", "Phẩm Chất"
            }, new String[] {
                "Chỉ Quyển", "Bảo Thạch", "Phẩm Chất"
            }, new String[] {
                "Thủ Quyển", "Điêu Văn", "Phẩm Chất"
            }
        };
        // Six weapon rows, each holding four part names.
        String[][] weaponParts = new String[][] {
            new String[] {
                "Thân Thương", "Cán Thương", "Mũi Thương", "Ngù Thương"
            }, new String[] {
                "Thân Búa", "Cán Búa", "Đầu Búa", "Quả Trùy"
            }, new String[] {
                "Thân Trượng", "Tay Cầm", "Bảo Thạch", "Điêu Văn"
            }, new String[] {
                "Cánh Cung", "Dây Cung", "Mũi Tên", "Tiễn Vũ"
            }, new String[] {
                "Thân Kiếm", "Chuôi Kiếm", "Mũi Kiếm", "Kiếm Khí"
            }, new String[] {
                "Chỉ Trương", "Mộc Trục", "Mặc Tích", "Chú Văn"
            }
        };
        instance = null;
    }

    /**
     * Returns whatever the static field holds, and the initializer sets it to null.
     */
    public static NameTable getInstance()
    {
        return instance;
    }
}
