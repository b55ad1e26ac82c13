package unnamed;
import java.util.Vector;

public final class GameController implements GameScreen, Labels {

    private boolean active = false;
    public short anchorX2;

    /**
     * Builds the tooltip lines for one item, one addGroup call per block, in a fixed order: price
     * (shop context), seal notice, name, slot, type, lock, class requirement, spacer, bonus lines,
     * attack and stat values, level, attributes, elemental attacks, resistances, set info,
     * fallback price, description. Reordering the calls reorders the tooltip.
     */
    private void buildItemLines(RecordData itemRecord) {
        // The price is shown first only when both the chat panel and the item menu exist and
        // parentId is not -1. In that case parentId itself is printed as the price. When parentId
        // is -1, the price is printed near the end from flags instead. So at most one price line
        // appears for a record with parentId -1.
        if (Session.getInstance().chatPanel != null && GameState.getInstance().itemMenu != null && itemRecord.parentId != -1) {
            Vector lineGroup = new Vector(1, 1);
            TextSegment priceSeg;
            (priceSeg = new TextSegment()).color = 0;
            priceSeg.text = new StringBuilder("Giá: ").append(itemRecord.parentId).append(" Vàng.").toString();
            priceSeg.kind = 1;
            lineGroup.addElement(priceSeg);
            addGroup(lineGroup);
        }
        if (itemRecord.rarity == 1) {
            // If the full seal notice is wider than the text width limit, it is split at the
            // sentence break into two groups. Otherwise it stays on one line. Both forms use the
            // same color, so a changed message must be edited in all three strings.
            if (GameData.titleFont.stringWidth("Đã được niêm phong. Có thể xóa bỏ niêm phong bằng cách sử dụng “Quang Minh Chúc Phúc”!") > TextUtil.getWidthLimit()) {
                Vector lineGroup = new Vector(1, 1);
                TextSegment seg1;
                (seg1 = new TextSegment()).color = 16711680;
                seg1.text = "Đã được niêm phong.";
                seg1.kind = 1;
                lineGroup.addElement(seg1);
                addGroup(lineGroup);
                Vector lineGroup2 = new Vector(1, 1);
                TextSegment seg2;
                (seg2 = new TextSegment()).color = 16711680;
                seg2.text = "Có thể xóa bỏ niêm phong bằng cách sử dụng “Quang Minh Chúc Phúc”!";
                seg2.kind = 1;
                lineGroup2.addElement(seg2);
                addGroup(lineGroup2);
            } else {
                Vector lineGroup = new Vector(1, 1);
                TextSegment seg1;
                (seg1 = new TextSegment()).color = 16711680;
                seg1.text = "Đã được niêm phong. Có thể xóa bỏ niêm phong bằng cách sử dụng “Quang Minh Chúc Phúc”!";
                seg1.kind = 1;
                lineGroup.addElement(seg1);
                addGroup(lineGroup);
            }
        }
        Vector lineGroup = new Vector(1, 1);
        TextSegment nameSeg;
        (nameSeg = new TextSegment()).text = new StringBuilder(String.valueOf(itemRecord.itemDesc)).append(" (").append(GameData.rankNames[itemRecord.rankIndex]).append(")").toString();
        nameSeg.color = itemRecord.nameColor;
        nameSeg.kind = 1;
        nameSeg.kind = 1;
        lineGroup.addElement(nameSeg);
        addGroup(lineGroup);
        if (itemRecord.equipIndex != -1) {
            Vector lineGroup2 = new Vector(1, 1);
            TextSegment slotSeg;
            (slotSeg = new TextSegment()).color = 0;
            slotSeg.text = GameData.equipNames[itemRecord.equipIndex];
            slotSeg.kind = 1;
            lineGroup2.addElement(slotSeg);
            addGroup(lineGroup2);
        }
        Vector lineGroup3 = new Vector(1, 1);
        TextSegment armorTypeSeg = new TextSegment();
        armorTypeSeg.color = 0;
        // Only armorIndex 1 to 3 gets a type line. The value is shifted down by one to index
        // armorNames, so armorIndex 2 reads armorNames[1]. A value of 0 or above 3 adds nothing
        // here.
        if (itemRecord.armorIndex > 0 && itemRecord.armorIndex <= 3) {
            armorTypeSeg.text = GameData.armorNames[itemRecord.armorIndex - 1];
            armorTypeSeg.kind = 0;
            lineGroup3.addElement(armorTypeSeg);
            addGroup(lineGroup3);
        }
        Vector lineGroup4 = new Vector(1, 1);
        TextSegment weaponTypeSeg = new TextSegment();
        // Weapon codes start at 10, and the last digit picks the name. For example, weaponIndex 13
        // reads weaponNames[3]. The same threshold gates the class requirement line further down.
        if (itemRecord.weaponIndex >= 10) {
            weaponTypeSeg.text = GameData.weaponNames[itemRecord.weaponIndex % 10];
            weaponTypeSeg.kind = 0;
            lineGroup4.addElement(weaponTypeSeg);
            addGroup(lineGroup4);
        }
        // lockType 1 adds no lock line. Types 2 and 3 get their own label. Any other value still
        // adds a segment, but its text is left as set by the segment constructor.
        if (itemRecord.lockType != 1) {
            Vector lineGroup5 = new Vector(1, 1);
            TextSegment lockSeg;
            (lockSeg = new TextSegment()).color = 0;
            if (itemRecord.lockType == 2) {
                String label = "Khóa Sau Khi Trang Bị";
                // lockState 1 is the only value shown as locked. Every other value, including 0
                // and negatives, is shown as not yet locked.
                if (itemRecord.lockState == 1) {
                    label = new StringBuilder(String.valueOf(label)).append(" (Đã Khóa)").toString();
                }
                if (itemRecord.lockState != 1) {
                    label = new StringBuilder(String.valueOf(label)).append(" (Chưa Khóa)").toString();
                }
                lockSeg.text = label;
            } else if (itemRecord.lockType == 3) {
                String label = "Khóa Sau Khi Nhận";
                if (itemRecord.lockState == 1) {
                    label = new StringBuilder(String.valueOf(label)).append(" (Đã Khóa)").toString();
                }
                if (itemRecord.lockState != 1) {
                    label = new StringBuilder(String.valueOf(label)).append(" (Chưa Khóa)").toString();
                }
                lockSeg.text = label;
            }
            lockSeg.kind = 1;
            lineGroup5.addElement(lockSeg);
            addGroup(lineGroup5);
        }
        Vector lineGroup5 = new Vector(1, 1);
        TextSegment guildReqSeg = new TextSegment();
        if (itemRecord.weaponIndex >= 10) {
            BattleUnit.getLabel(itemRecord.weaponIndex);
            // The requirement text is drawn in the default color when the player's guildRank may
            // use this weapon code, and in the warning color used for the seal notice when it may
            // not.
            if (BattleUnit.isValidTarget(AppConfig.player.guildRank, itemRecord.weaponIndex)) {
                guildReqSeg.color = 0;
            } else {
                guildReqSeg.color = 16711680;
            }
            guildReqSeg.text = new StringBuilder("Phái Sử Dụng: ").append(BattleUnit.getLabel(itemRecord.weaponIndex)).toString();
            guildReqSeg.kind = 0;
            lineGroup5.addElement(guildReqSeg);
            addGroup(lineGroup5);
        }
        if (itemRecord.armorIndex > 0) {
            BattleUnit.getLabel(itemRecord.armorIndex);
            // Armor uses canUseType rather than isValidTarget. This segment and group are the ones
            // the weapon branch also uses, so when both indexes are set, the armor branch sets the
            // final text and color.
            if (BattleUnit.canUseType(AppConfig.player.guildRank, itemRecord.armorIndex)) {
                guildReqSeg.color = 0;
            } else {
                guildReqSeg.color = 16711680;
            }
            guildReqSeg.text = new StringBuilder("Phái Sử Dụng: ").append(BattleUnit.getLabel(itemRecord.armorIndex)).toString();
            guildReqSeg.kind = 0;
            lineGroup5.addElement(guildReqSeg);
            addGroup(lineGroup5);
        }
        // When chat is disabled, blank lines are appended to reserve room three cells high, and
        // statusError is then set. The count is cellSize*3 divided by fontHeight, rounded up, plus
        // one spare. For example, cellSize 16 and fontHeight 10 give 48/10 = 4 with remainder 8,
        // so extra is 1 and six blank lines are added. A fontHeight of 0 would throw here.
        if (!GameState.getInstance().chatEnabled) {
            // blank lines that reserve three cells of height
            int extra = GameView.getInstance().cellSize * 3 % GameData.fontHeight == 0 ? 0 : 1;
            String[] blanks = new String[GameView.getInstance().cellSize * 3 / GameData.fontHeight + extra + 1];
            for (int i = 0; i < blanks.length; i++) {
                blanks[i] = " ";
            }
            for (byte b = 0; b < blanks.length; b++) {
                Vector lineGroup6 = new Vector(1, 1);
                TextSegment blankSeg;
                (blankSeg = new TextSegment()).color = 0;
                blankSeg.text = blanks[b];
                // Blank rows use kind 2, which keeps them apart from the kind 0 and kind 1 text
                // lines.
                blankSeg.kind = 2;
                lineGroup6.addElement(blankSeg);
                addGroup(lineGroup6);
            }
            GameState.getInstance().statusError = true;
        }
        // nameHasStats is 0 when there are no bonusIds, 1 for up to four entries, and 2 for more.
        // The elemental attack lines use it to pick the bonus slot: bonusIds[2] when it is 1,
        // bonusIds[4] when it is 2. Those reads assume the array is long enough for the chosen
        // slot.
        byte nameHasStats = 0;
        if (itemRecord.bonusIds != null) {
            nameHasStats = (byte) (itemRecord.bonusIds.length <= 4 ? 1 : 2);
            Vector itemBonusLines;
            // Bonus texts come back already split into lines. Each gets its own group, and an
            // empty result adds nothing.
            if (!(itemBonusLines = buildStatBonusTexts(itemRecord.bonusIds, itemRecord.attrCodes, itemRecord.attrValues)).isEmpty()) {
                for (byte b = 0; b < itemBonusLines.size(); b++) {
                    Vector lineGroup7 = new Vector(1, 1);
                    TextSegment seg7;
                    (seg7 = new TextSegment()).color = 0;
                    seg7.text = (String) itemBonusLines.elementAt(b);
                    seg7.kind = 1;
                    lineGroup7.addElement(seg7);
                    addGroup(lineGroup7);
                }
            }
        }
        // Codes 25 and 26 are the low and high ends of one damage range. Only the low code is
        // checked for -1, so when 25 is present the record must also carry 26. Otherwise
        // attrValues is read at -1.
        byte phiNV = indexOfByte((byte) 25, itemRecord.attrCodes);
        byte phiNV2 = indexOfByte((byte) 26, itemRecord.attrCodes);
        if (phiNV != -1) {
            Vector lineGroup8 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append(itemRecord.attrValues[phiNV] > 99999 ? "S.Thương V.Lý: " : "Sát Thương Vật Lý: ");
            pxsb.append(itemRecord.attrValues[phiNV]);
            pxsb.append(" - ");
            pxsb.append(itemRecord.attrValues[phiNV2]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg8;
                (seg8 = new TextSegment()).color = 14112562;
                seg8.text = wrapped[b];
                seg8.kind = 1;
                lineGroup8.addElement(seg8);
            }
            addGroup(lineGroup8);
        }
        // Codes 41 and 42 form the magic damage range, under the same rule that the high code must
        // exist whenever the low one does.
        byte phiPT = indexOfByte((byte) 41, itemRecord.attrCodes);
        byte phiPT2 = indexOfByte((byte) 42, itemRecord.attrCodes);
        if (phiPT != -1) {
            Vector lineGroup9 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append(itemRecord.attrValues[phiPT] > 99999 ? "S.Thương P.Thuật: " : "Sát Thương Phép Thuật: ");
            pxsb.append(itemRecord.attrValues[phiPT]);
            pxsb.append(" - ");
            pxsb.append(itemRecord.attrValues[phiPT2]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg10;
                (seg10 = new TextSegment()).color = 3510004;
                seg10.text = wrapped[b];
                seg10.kind = 1;
                lineGroup9.addElement(seg10);
            }
            addGroup(lineGroup9);
        }
        byte phiNV5x;
        // Single-value stats such as 51 and 52 use the same abbreviation threshold of 99999, with
        // "+ value" and no range.
        if ((phiNV5x = indexOfByte((byte) 51, itemRecord.attrCodes)) != -1) {
            Vector lineGroup9 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append(itemRecord.attrValues[phiNV5x] > 99999 ? "S.Mạnh C.Kích " : "Sức Mạnh Công Kích ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[phiNV5x]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg9;
                (seg9 = new TextSegment()).color = 8722184;
                seg9.text = wrapped[b];
                seg9.kind = 1;
                lineGroup9.addElement(seg9);
            }
            addGroup(lineGroup9);
        }
        byte phiPTPX;
        if ((phiPTPX = indexOfByte((byte) 52, itemRecord.attrCodes)) != -1) {
            Vector lineGroup10 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append(itemRecord.attrValues[phiPTPX] > 99999 ? "S.Mạnh P.Thuật " : "Sức Mạnh Phép Thuật ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[phiPTPX]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg11;
                (seg11 = new TextSegment()).color = 3510004;
                seg11.text = wrapped[b];
                seg11.kind = 1;
                lineGroup10.addElement(seg11);
            }
            addGroup(lineGroup10);
        }
        byte thanNhanh;
        if ((thanNhanh = indexOfByte((byte) 19, itemRecord.attrCodes)) != -1) {
            Vector lineGroup11 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Phòng Thủ ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[thanNhanh]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg12;
                (seg12 = new TextSegment()).color = 9924165;
                seg12.text = wrapped[b];
                seg12.kind = 1;
                lineGroup11.addElement(seg12);
            }
            addGroup(lineGroup11);
        }
        byte xuyenTP;
        if ((xuyenTP = indexOfByte((byte) 45, itemRecord.attrCodes)) != -1) {
            Vector lineGroup12 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Xuyên Phòng Thủ ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[xuyenTP]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg13;
                (seg13 = new TextSegment()).color = 12587840;
                seg13.text = wrapped[b];
                seg13.kind = 1;
                lineGroup12.addElement(seg13);
            }
            addGroup(lineGroup12);
        }
        byte xuyenTPP;
        // Codes 43 and 44 share their labels with 45 and 46 but carry a percent sign, so an item
        // holding both shows a flat line and a percent line for the same stat.
        if ((xuyenTPP = indexOfByte((byte) 43, itemRecord.attrCodes)) != -1) {
            Vector lineGroup13 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Xuyên Phòng Thủ ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[xuyenTPP]);
            pxsb.append("%");
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg14;
                (seg14 = new TextSegment()).color = 12587840;
                seg14.text = wrapped[b];
                seg14.kind = 1;
                lineGroup13.addElement(seg14);
            }
            addGroup(lineGroup13);
        }
        byte xuyenKP;
        if ((xuyenKP = indexOfByte((byte) 46, itemRecord.attrCodes)) != -1) {
            Vector lineGroup14 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Xuyên Kháng Phép (Ngũ Hành) ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[xuyenKP]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg15;
                (seg15 = new TextSegment()).color = 3765967;
                seg15.text = wrapped[b];
                seg15.kind = 1;
                lineGroup14.addElement(seg15);
            }
            addGroup(lineGroup14);
        }
        byte xuyenKPP;
        if ((xuyenKPP = indexOfByte((byte) 44, itemRecord.attrCodes)) != -1) {
            Vector lineGroup15 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Xuyên Kháng Phép (Ngũ Hành) ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[xuyenKPP]);
            pxsb.append("%");
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg16;
                (seg16 = new TextSegment()).color = 3765967;
                seg16.text = wrapped[b];
                seg16.kind = 1;
                lineGroup15.addElement(seg16);
            }
            addGroup(lineGroup15);
        }
        byte thanNhanh2;
        if ((thanNhanh2 = indexOfByte((byte) 13, itemRecord.attrCodes)) != -1) {
            Vector lineGroup16 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("HP Tối Đa ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[thanNhanh2]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg17;
                (seg17 = new TextSegment()).color = 372752;
                seg17.text = wrapped[b];
                seg17.kind = 1;
                lineGroup16.addElement(seg17);
            }
            addGroup(lineGroup16);
        }
        byte thanNhanh2x;
        if ((thanNhanh2x = indexOfByte((byte) 47, itemRecord.attrCodes)) != -1) {
            Vector lineGroup17 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Tái tạo ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[thanNhanh2x]);
            pxsb.append(" HP / giây");
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg18;
                (seg18 = new TextSegment()).color = 2157081;
                seg18.text = wrapped[b];
                seg18.kind = 1;
                lineGroup17.addElement(seg18);
            }
            addGroup(lineGroup17);
        }
        byte thanNhanh2xx;
        if ((thanNhanh2xx = indexOfByte((byte) 48, itemRecord.attrCodes)) != -1) {
            Vector lineGroup18 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Hồi phục ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[thanNhanh2xx]);
            pxsb.append(" HP / giây");
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg19;
                (seg19 = new TextSegment()).color = 318468;
                seg19.text = wrapped[b];
                seg19.kind = 1;
                lineGroup18.addElement(seg19);
            }
            addGroup(lineGroup18);
        }
        byte sinhTu;
        if ((sinhTu = indexOfByte((byte) 14, itemRecord.attrCodes)) != -1) {
            Vector lineGroup19 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("MP Tối Đa ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[sinhTu]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg20;
                (seg20 = new TextSegment()).color = 2649795;
                seg20.text = wrapped[b];
                seg20.kind = 1;
                lineGroup19.addElement(seg20);
            }
            addGroup(lineGroup19);
        }
        byte sinhTu2;
        if ((sinhTu2 = indexOfByte((byte) 49, itemRecord.attrCodes)) != -1) {
            Vector lineGroup20 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Tái tạo ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[sinhTu2]);
            pxsb.append(" MP / giây");
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg21;
                (seg21 = new TextSegment()).color = 2394099;
                seg21.text = wrapped[b];
                seg21.kind = 1;
                lineGroup20.addElement(seg21);
            }
            addGroup(lineGroup20);
        }
        byte sinhTu2x;
        if ((sinhTu2x = indexOfByte((byte) 50, itemRecord.attrCodes)) != -1) {
            Vector lineGroup21 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Hồi phục ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[sinhTu2x]);
            pxsb.append(" MP / giây");
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg22;
                (seg22 = new TextSegment()).color = 4299516;
                seg22.text = wrapped[b];
                seg22.kind = 1;
                lineGroup21.addElement(seg22);
            }
            addGroup(lineGroup21);
        }
        // Range and speed lines appear only for positive values. A value of 0 or below means the
        // item has no such stat.
        if (itemRecord.attackRange > 0) {
            Vector lineGroup22 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Tầm Đánh: ");
            pxsb.append(itemRecord.attackRange);
            TextSegment seg23;
            (seg23 = new TextSegment()).color = 0;
            seg23.text = pxsb.toString();
            seg23.kind = 1;
            lineGroup22.addElement(seg23);
            addGroup(lineGroup22);
        }
        if (itemRecord.attackSpeed > 0) {
            Vector lineGroup23 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Tốc Độ Đánh: ");
            // attackSpeed is held in thousandths and shown with one truncated decimal. For
            // example, 1250 prints as "1.2" and 999 prints as "0.9".
            pxsb.append(itemRecord.attackSpeed / 1000);
            pxsb.append(".");
            pxsb.append(itemRecord.attackSpeed % 1000 / 100);
            TextSegment seg24;
            (seg24 = new TextSegment()).color = 0;
            seg24.text = pxsb.toString();
            seg24.kind = 1;
            lineGroup23.addElement(seg24);
            addGroup(lineGroup23);
        }
        new Vector(1, 1);
        StringBuffer pxsb = new StringBuffer();
        // A maxDurability of 0 hides the durability line. Any other value prints current over
        // maximum.
        if (itemRecord.maxDurability != 0) {
            Vector lineGroup24 = new Vector(1, 1);
            pxsb.append("Độ Bền: ");
            pxsb.append(itemRecord.durability);
            pxsb.append(" / ");
            pxsb.append(itemRecord.maxDurability);
            TextSegment seg25;
            (seg25 = new TextSegment()).color = 0;
            seg25.text = pxsb.toString();
            seg25.kind = 1;
            lineGroup24.addElement(seg25);
            addGroup(lineGroup24);
        }
        Vector lineGroup25 = new Vector(1, 1);
        TextSegment lvlSeg = new TextSegment();
        StringBuffer pxsb1;
        (pxsb1 = new StringBuffer()).append("Cấp Độ Yêu Cầu: ");
        pxsb1.append(itemRecord.level);
        pxsb1.append(".");
        // The level line always appears. It takes the warning color when the required level is
        // above the player's levelCap, and an equal level counts as met.
        lvlSeg.color = itemRecord.level > AppConfig.player.levelCap ? 16711680 : 0;
        lvlSeg.text = pxsb1.toString();
        lvlSeg.kind = 0;
        lineGroup25.addElement(lvlSeg);
        addGroup(lineGroup25);
        byte thaiNhanhNhuCay;
        // The base attribute codes 9, 11, 7, 8, 10 and 12 each add one unwrapped line in one
        // shared color. Order follows these checks, not the code values.
        if ((thaiNhanhNhuCay = indexOfByte((byte) 9, itemRecord.attrCodes)) != -1) {
            Vector lineGroup26 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Sức Mạnh ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.attrValues[thaiNhanhNhuCay]);
            TextSegment seg27;
            (seg27 = new TextSegment()).color = 969327;
            seg27.text = pxsb5.toString();
            seg27.kind = 1;
            lineGroup26.addElement(seg27);
            addGroup(lineGroup26);
        }
        byte congTinh;
        if ((congTinh = indexOfByte((byte) 11, itemRecord.attrCodes)) != -1) {
            Vector lineGroup27 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Nhanh Nhẹn ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.attrValues[congTinh]);
            TextSegment seg28;
            (seg28 = new TextSegment()).color = 969327;
            seg28.text = pxsb5.toString();
            seg28.kind = 1;
            lineGroup27.addElement(seg28);
            addGroup(lineGroup27);
        }
        byte congTinh2;
        if ((congTinh2 = indexOfByte((byte) 7, itemRecord.attrCodes)) != -1) {
            Vector lineGroup28 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Nhẫn Nại ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.attrValues[congTinh2]);
            TextSegment seg29;
            (seg29 = new TextSegment()).color = 969327;
            seg29.text = pxsb5.toString();
            seg29.kind = 1;
            lineGroup28.addElement(seg29);
            addGroup(lineGroup28);
        }
        byte dinhLuc;
        if ((dinhLuc = indexOfByte((byte) 8, itemRecord.attrCodes)) != -1) {
            Vector lineGroup29 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Trí Tuệ ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.attrValues[dinhLuc]);
            TextSegment seg30;
            (seg30 = new TextSegment()).color = 969327;
            seg30.text = pxsb5.toString();
            seg30.kind = 1;
            lineGroup29.addElement(seg30);
            addGroup(lineGroup29);
        }
        byte dinhLuc2;
        if ((dinhLuc2 = indexOfByte((byte) 10, itemRecord.attrCodes)) != -1) {
            Vector lineGroup30 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Tinh Thần ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.attrValues[dinhLuc2]);
            TextSegment seg31;
            (seg31 = new TextSegment()).color = 969327;
            seg31.text = pxsb5.toString();
            seg31.kind = 1;
            lineGroup30.addElement(seg31);
            addGroup(lineGroup30);
        }
        byte kiemThuat;
        if ((kiemThuat = indexOfByte((byte) 12, itemRecord.attrCodes)) != -1) {
            Vector lineGroup31 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("May Mắn ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.attrValues[kiemThuat]);
            TextSegment seg32;
            (seg32 = new TextSegment()).color = 969327;
            seg32.text = pxsb5.toString();
            seg32.kind = 1;
            lineGroup31.addElement(seg32);
            addGroup(lineGroup31);
        }
        // Crit, hit and dodge come from dedicated record fields rather than attrCodes, and are
        // shown only when positive, with a percent sign.
        if (itemRecord.physCritRate > 0) {
            Vector lineGroup32 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Bạo Kích Vật Lý ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.physCritRate);
            pxsb5.append("%");
            TextSegment seg33;
            (seg33 = new TextSegment()).color = 969327;
            seg33.text = pxsb5.toString();
            seg33.kind = 1;
            lineGroup32.addElement(seg33);
            addGroup(lineGroup32);
        }
        if (itemRecord.magicCritRate > 0) {
            Vector lineGroup33 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Bạo Kích Phép thuật ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.magicCritRate);
            pxsb5.append("%");
            TextSegment seg34;
            (seg34 = new TextSegment()).color = 969327;
            seg34.text = pxsb5.toString();
            seg34.kind = 1;
            lineGroup33.addElement(seg34);
            addGroup(lineGroup33);
        }
        if (itemRecord.hitRate > 0) {
            Vector lineGroup34 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Tỉ Lệ Đánh ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.hitRate);
            pxsb5.append("%");
            TextSegment seg35;
            (seg35 = new TextSegment()).color = 969327;
            seg35.text = pxsb5.toString();
            seg35.kind = 1;
            lineGroup34.addElement(seg35);
            addGroup(lineGroup34);
        }
        if (itemRecord.dodgeRate > 0) {
            Vector lineGroup35 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Né Tránh ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.dodgeRate);
            pxsb5.append("%");
            TextSegment seg36;
            (seg36 = new TextSegment()).color = 969327;
            seg36.text = pxsb5.toString();
            seg36.kind = 1;
            lineGroup35.addElement(seg36);
            addGroup(lineGroup35);
        }
        // Elemental attack pairs are 27/32, 28/33, 29/34, 30/35 and 31/36, each a low-high range.
        // As with the damage pairs, the high code must exist whenever the low one is found.
        byte phiQC = indexOfByte((byte) 27, itemRecord.attrCodes);
        byte phiQCP = indexOfByte((byte) 32, itemRecord.attrCodes);
        if (phiQC != -1) {
            Vector lineGroup36 = new Vector(1, 1);
            StringBuffer qsb;
            (qsb = new StringBuffer()).append("Quang Công: ");
            qsb.append(itemRecord.attrValues[phiQC]);
            qsb.append(" - ");
            qsb.append(itemRecord.attrValues[phiQCP]);
            // The bracketed bonus is the selected bonusIds value applied to the average of the
            // range, in tenths of a percent, rounded half up. For example, bonus 15 with range 100
            // to 120 gives average 110, then (15*110*10 + 50)/100 = 16550/100 = 165. The average
            // uses integer division, so 100 to 121 also averages to 110. A bonus of 0 or below
            // omits the bracket.
            if (nameHasStats != 0 && itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] > 0) {
                // bonus applied to the average of the range, rounded
                int bonusVal = (itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] * ((itemRecord.attrValues[phiQC] + itemRecord.attrValues[phiQCP]) / 2) * 10 + 50) / 100;
                qsb.append(" (");
                qsb.append(bonusVal);
                qsb.append(")");
            }
            String[] wrapped2 = TextUtil.wrapText(qsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped2.length; b++) {
                TextSegment seg37;
                (seg37 = new TextSegment()).color = 0;
                seg37.text = wrapped2[b];
                seg37.kind = 1;
                lineGroup36.addElement(seg37);
            }
            addGroup(lineGroup36);
        }
        byte amTB = indexOfByte((byte) 28, itemRecord.attrCodes);
        byte amTBP = indexOfByte((byte) 33, itemRecord.attrCodes);
        if (amTB != -1) {
            Vector lineGroup37 = new Vector(1, 1);
            StringBuffer asb;
            (asb = new StringBuffer()).append("Hắc Công: ");
            asb.append(itemRecord.attrValues[amTB]);
            asb.append(" - ");
            asb.append(itemRecord.attrValues[amTBP]);
            if (nameHasStats != 0 && itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] > 0) {
                int amResult = (itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] * ((itemRecord.attrValues[amTB] + itemRecord.attrValues[amTBP]) / 2) * 10 + 50) / 100;
                asb.append(" (");
                asb.append(amResult);
                asb.append(")");
            }
            String[] wrapped3 = TextUtil.wrapText(asb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped3.length; b++) {
                TextSegment seg38;
                (seg38 = new TextSegment()).color = 0;
                seg38.text = wrapped3[b];
                seg38.kind = 1;
                lineGroup37.addElement(seg38);
            }
            addGroup(lineGroup37);
        }
        byte hoaCongBase = indexOfByte((byte) 29, itemRecord.attrCodes);
        byte hoaCongBase2 = indexOfByte((byte) 34, itemRecord.attrCodes);
        if (hoaCongBase != -1) {
            Vector lineGroup38 = new Vector(1, 1);
            StringBuffer hsb;
            (hsb = new StringBuffer()).append("Hỏa Công: ");
            hsb.append(itemRecord.attrValues[hoaCongBase]);
            hsb.append(" - ");
            hsb.append(itemRecord.attrValues[hoaCongBase2]);
            if (nameHasStats != 0 && itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] > 0) {
                int hoaResult = (itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] * ((itemRecord.attrValues[hoaCongBase] + itemRecord.attrValues[hoaCongBase2]) / 2) * 10 + 50) / 100;
                hsb.append(" (");
                hsb.append(hoaResult);
                hsb.append(")");
            }
            String[] wrapped4 = TextUtil.wrapText(hsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped4.length; b++) {
                TextSegment seg39;
                (seg39 = new TextSegment()).color = 0;
                seg39.text = wrapped4[b];
                seg39.kind = 1;
                lineGroup38.addElement(seg39);
            }
            addGroup(lineGroup38);
        }
        byte camMT = indexOfByte((byte) 30, itemRecord.attrCodes);
        byte camMT2 = indexOfByte((byte) 35, itemRecord.attrCodes);
        if (camMT != -1) {
            Vector lineGroup39 = new Vector(1, 1);
            StringBuffer camsb;
            (camsb = new StringBuffer()).append("Băng Công: ");
            camsb.append(itemRecord.attrValues[camMT]);
            camsb.append(" - ");
            camsb.append(itemRecord.attrValues[camMT2]);
            if (nameHasStats != 0 && itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] > 0) {
                int camResult = (itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] * ((itemRecord.attrValues[camMT] + itemRecord.attrValues[camMT2]) / 2) * 10 + 50) / 100;
                camsb.append(" (");
                camsb.append(camResult);
                camsb.append(")");
            }
            String[] wrapped5 = TextUtil.wrapText(camsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped5.length; b++) {
                TextSegment seg40;
                (seg40 = new TextSegment()).color = 0;
                seg40.text = wrapped5[b];
                seg40.kind = 1;
                lineGroup39.addElement(seg40);
            }
            addGroup(lineGroup39);
        }
        byte mocCongBase = indexOfByte((byte) 31, itemRecord.attrCodes);
        byte mocCongBase2 = indexOfByte((byte) 36, itemRecord.attrCodes);
        if (mocCongBase != -1) {
            Vector lineGroup40 = new Vector(1, 1);
            StringBuffer msb;
            (msb = new StringBuffer()).append("Mộc Công: ");
            msb.append(itemRecord.attrValues[mocCongBase]);
            msb.append(" - ");
            msb.append(itemRecord.attrValues[mocCongBase2]);
            if (nameHasStats != 0 && itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] > 0) {
                int mocResult = (itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] * ((itemRecord.attrValues[mocCongBase] + itemRecord.attrValues[mocCongBase2]) / 2) * 10 + 50) / 100;
                msb.append(" (");
                msb.append(mocResult);
                msb.append(")");
            }
            String[] wrapped6 = TextUtil.wrapText(msb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped6.length; b++) {
                TextSegment seg41;
                (seg41 = new TextSegment()).color = 0;
                seg41.text = wrapped6[b];
                seg41.kind = 1;
                lineGroup40.addElement(seg41);
            }
            addGroup(lineGroup40);
        }
        Vector resistBonusLines;
        // Resistance lines are built from the same three arrays as the stat bonus lines. They are
        // added even when bonusIds is null, so the builder is called with whatever the record
        // holds.
        if (!(resistBonusLines = buildResistTexts(itemRecord.bonusIds, itemRecord.attrCodes, itemRecord.attrValues)).isEmpty()) {
            for (byte b = 0; b < resistBonusLines.size(); b++) {
                Vector lineGroup41 = new Vector(1, 1);
                TextSegment seg42;
                (seg42 = new TextSegment()).color = 0;
                seg42.text = (String) resistBonusLines.elementAt(b);
                seg42.kind = 1;
                lineGroup41.addElement(seg42);
                addGroup(lineGroup41);
            }
        }
        byte pageIdx;
        // Codes 81 and 82 print their raw attribute value after the label, as a number and not as
        // text.
        if ((pageIdx = indexOfByte((byte) 81, itemRecord.attrCodes)) != -1) {
            Vector lineGroup42 = new Vector(1, 1);
            StringBuffer pagesb;
            (pagesb = new StringBuffer()).append("Sáo Trang: ");
            pagesb.append(itemRecord.attrValues[pageIdx]);
            TextSegment seg43;
            (seg43 = new TextSegment()).color = 969327;
            seg43.text = pagesb.toString();
            seg43.kind = 1;
            lineGroup42.addElement(seg43);
            addGroup(lineGroup42);
        }
        byte descIdx;
        if ((descIdx = indexOfByte((byte) 82, itemRecord.attrCodes)) != -1) {
            Vector lineGroup43 = new Vector(1, 1);
            StringBuffer dsb;
            (dsb = new StringBuffer()).append("Mô Tả: ");
            dsb.append(itemRecord.attrValues[descIdx]);
            TextSegment seg44;
            (seg44 = new TextSegment()).color = 969327;
            seg44.text = dsb.toString();
            seg44.kind = 1;
            lineGroup43.addElement(seg44);
            addGroup(lineGroup43);
        }
        // This is the counterpart of the first price line: a parentId of -1 prints flags as the
        // price.
        if (itemRecord.parentId == -1) {
            Vector lineGroup44 = new Vector(1, 1);
            StringBuffer gsb;
            (gsb = new StringBuffer()).append("Giá: ");
            gsb.append(itemRecord.flags);
            gsb.append(" Vàng.");
            TextSegment seg45;
            (seg45 = new TextSegment()).color = 0;
            seg45.text = gsb.toString();
            seg45.kind = 1;
            lineGroup44.addElement(seg45);
            addGroup(lineGroup44);
        }
        // A non-empty extraText is preceded by one empty spacer line and then wrapped into a
        // single group in its own color. The return only ends a method that is already at its end,
        // so nothing is skipped.
        if (itemRecord.extraText != null && !itemRecord.extraText.equals("")) {
            Vector lineGroup45 = new Vector(1, 1);
            TextSegment blankSeg2;
            (blankSeg2 = new TextSegment()).color = 0;
            // The spacer uses an empty string rather than the single space used for the reserved
            // blank rows.
            blankSeg2.text = "";
            blankSeg2.kind = 1;
            lineGroup45.addElement(blankSeg2);
            addGroup(lineGroup45);
            Vector lineGroup46 = new Vector(1, 1);
            String[] wrapped7 = TextUtil.wrapText(itemRecord.extraText, TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped7.length; b++) {
                TextSegment descSeg;
                (descSeg = new TextSegment()).color = 4217288;
                descSeg.text = wrapped7[b];
                descSeg.kind = 1;
                lineGroup46.addElement(descSeg);
            }
            addGroup(lineGroup46);
            return;
        }
    }

}
