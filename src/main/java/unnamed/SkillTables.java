/*
 * Holds constant lookup data as interface fields: two seven-entry byte sequences, an eight-entry
 * code row, a five-entry code array, twenty display names and a 60-row ragged byte matrix. The
 * matrix and the five-entry array are built by static methods of the nested Init class. Those
 * methods run once, when the interface is initialised on the first read of any of these array
 * fields. Fields initialise in textual order, so skillMatrix is filled before auxCodes. The fields
 * are final references, but their array elements stay writable, so a write made through one reader
 * is seen by every other reader.
 */
package unnamed;

/**
 * Static lookup tables.
 */
public interface SkillTables {

    /**
     * Seven values falling from 10 to 1, first in steps of 2 (10, 8, 6, 4) and then in steps of 1
     * (3, 2, 1).
     */
    byte[] baseValues = {10, 8, 6, 4, 3, 2, 1};
    /**
     * Holds the same seven values as baseValues but is built from its own array initializer, so it
     * is a distinct array: writing fallbackValues[0] leaves baseValues[0] at 10.
     */
    byte[] fallbackValues = {10, 8, 6, 4, 3, 2, 1};

    /**
     * Filled by Init's methods below when the interface is initialised.
     */
    byte[][] skillMatrix = Init.buildSkillMatrix();
    /**
     * Runs after skillMatrix has been built, because interface fields initialise in declaration
     * order; it resolves to {0, 1, 3, 13, 12}.
     */
    byte[] auxCodes = Init.buildAuxCodes();
    /**
     * Eight codes: index 0 holds -1, and indices 1 to 7 hold the positive values 2, 7, 4, 5, 6, 8,
     * 9, which are not in sorted order.
     */
    byte[] rowCodes = {-1, 2, 7, 4, 5, 6, 8, 9};

    /**
     * Twenty names, valid indices 0 to 19, written with Unicode escapes so the source stays plain
     * ASCII while the runtime strings hold the accented letters.
     */
    String[] skillNames = {
        "L\u1ef1c S\u0129",
        "X\u1ea1 Th\u1ee7",
        "Ph\u00e1p S\u01b0",
        "Ph\u00f9 Th\u1ee7y",
        "Kim C\u01b0\u01a1ng L\u1ef1c S\u0129",
        "K\u00ecnh Thi\u00ean L\u1ef1c S\u0129",
        "La S\u00e1t L\u1ef1c S\u0129",
        "Tu La L\u1ef1c S\u0129",
        "Ma Ti\u1ec5n X\u1ea1 Th\u1ee7",
        "Th\u1ea7n Ti\u1ec5n X\u1ea1 Th\u1ee7",
        "X\u1ea1 Th\u1ee7 Kh\u00e1t M\u00e1u",
        "X\u1ea1 Th\u1ee7 D\u01b0\u01a1ng Quang",
        "D\u1ee5c H\u1ecfa Ph\u00e1p S\u01b0",
        "Thi\u00ean C\u01a1 Ph\u00e1p S\u01b0",
        "Vi\u00eam Ma Ph\u00e1p S\u01b0",
        "Huy\u1ec1n Minh Ph\u00e1p S\u01b0",
        "Di\u1ec7u Th\u1ee7 Ph\u00f9 Th\u1ee7y",
        "Linh Tuy\u1ec1n Ph\u00f9 Th\u1ee7y",
        "Ph\u00f9 Th\u1ee7y Huy\u1ebft Thu\u1eadt",
        "Ph\u00f9 Th\u1ee7y \u00c2m D\u01b0\u01a1ng"
    };

    /**
     * The initialisers of the fields above. A CLDC interface holds no methods, and the
     * emulator's class loader cannot call one, so they stand in this nested class.
     */
    final class Init {
        /**
         * Builds a 60-row ragged table by hand. Each of rows 0 to 54 opens with 14, 15, 16, 17,
         * 11, closes with 18, 19, 20, 10, and carries a 1 followed directly by a -1 somewhere
         * between. Rows 55 to 59 each hold only 12. Every call returns a fresh matrix, and the
         * interface calls it once.
         */
        static byte[][] buildSkillMatrix() {
            // Inner arrays start null. Every index from 0 to 59 is assigned below, so no row stays
            // null. Row lengths differ (15 to 20 entries, or 1), so any reader must bound each row
            // by its own length.
            byte[][] matrix = new byte[60][];

            // Slots that are never assigned keep Java's default 0. In this row only index 9 is
            // skipped. In every long row the one skipped slot sits directly before the 1, which is
            // directly followed by the -1.
            byte[] row1 = new byte[19];
            row1[0] = 14; row1[1] = 15; row1[2] = 16; row1[3] = 17; row1[4] = 11;
            row1[5] = 3; row1[6] = 4; row1[7] = 2; row1[8] = 9;
            row1[10] = 1; row1[11] = -1; row1[12] = 13; row1[13] = 7; row1[14] = 6;
            row1[15] = 18; row1[16] = 19; row1[17] = 20; row1[18] = 10;
            matrix[0] = row1;

            byte[] row2 = new byte[19];
            row2[0] = 14; row2[1] = 15; row2[2] = 16; row2[3] = 17; row2[4] = 11;
            row2[5] = 13; row2[6] = 3; row2[7] = 2;
            row2[9] = 1; row2[10] = -1; row2[11] = 4; row2[12] = 9; row2[13] = 7;
            row2[14] = 6; row2[15] = 18; row2[16] = 19; row2[17] = 20; row2[18] = 10;
            matrix[1] = row2;
            // clone gives row 2 its own array with the same 19 values, so a later write to
            // matrix[1][i] does not show in matrix[2][i]; the same holds for every clone below.
            matrix[2] = row2.clone();

            byte[] row3 = new byte[19];
            row3[0] = 14; row3[1] = 15; row3[2] = 16; row3[3] = 17; row3[4] = 11;
            row3[5] = 4; row3[6] = 9; row3[7] = 13; row3[8] = 3; row3[9] = 2;
            row3[11] = 1; row3[12] = -1; row3[13] = 7; row3[14] = 6;
            row3[15] = 18; row3[16] = 19; row3[17] = 20; row3[18] = 10;
            matrix[3] = row3;
            matrix[4] = row3.clone();

            // At 20 entries this is the longest row. Its skipped slot is index 7, so row 5 reads
            // 14, 15, 16, 17, 11, 3, 2, 0, 1, -1 and so on.
            byte[] row4 = new byte[20];
            row4[0] = 14; row4[1] = 15; row4[2] = 16; row4[3] = 17; row4[4] = 11;
            row4[5] = 3; row4[6] = 2; row4[8] = 1; row4[9] = -1;
            row4[10] = 13; row4[11] = 4; row4[12] = 9; row4[13] = 7; row4[14] = 7;
            row4[15] = 6; row4[16] = 18; row4[17] = 19; row4[18] = 20; row4[19] = 10;
            matrix[5] = row4;

            byte[] row5 = new byte[19];
            row5[0] = 14; row5[1] = 15; row5[2] = 16; row5[3] = 17; row5[4] = 11;
            row5[5] = 4; row5[6] = 9; row5[7] = 13; row5[8] = 3; row5[9] = 2;
            row5[11] = 1; row5[12] = -1; row5[13] = 7; row5[14] = 6;
            row5[15] = 18; row5[16] = 19; row5[17] = 20; row5[18] = 10;
            // Rows 6 and 7 are each built element by element with the same values as row3, so each
            // is a separate array holding equal contents.
            matrix[6] = row5;

            byte[] row6 = new byte[19];
            row6[0] = 14; row6[1] = 15; row6[2] = 16; row6[3] = 17; row6[4] = 11;
            row6[5] = 4; row6[6] = 9; row6[7] = 13; row6[8] = 3; row6[9] = 2;
            row6[11] = 1; row6[12] = -1; row6[13] = 7; row6[14] = 6;
            row6[15] = 18; row6[16] = 19; row6[17] = 20; row6[18] = 10;
            matrix[7] = row6;

            byte[] row6b = new byte[19];
            row6b[0] = 14; row6b[1] = 15; row6b[2] = 16; row6b[3] = 17; row6b[4] = 11;
            row6b[5] = 4; row6b[6] = 9; row6b[8] = 1; row6b[9] = -1;
            row6b[10] = 13; row6b[11] = 3; row6b[12] = 2; row6b[13] = 7; row6b[14] = 6;
            row6b[15] = 18; row6b[16] = 19; row6b[17] = 20; row6b[18] = 10;
            matrix[8] = row6b;
            matrix[9] = row6b.clone();

            // Row 10 uses 17 entries, with the skipped slot at index 7.
            byte[] row7 = new byte[17];
            row7[0] = 14; row7[1] = 15; row7[2] = 16; row7[3] = 17; row7[4] = 11;
            row7[5] = 3; row7[6] = 2; row7[8] = 1; row7[9] = -1;
            row7[10] = 13; row7[11] = 4; row7[12] = 6; row7[13] = 18;
            row7[14] = 19; row7[15] = 20; row7[16] = 10;
            matrix[10] = row7;

            byte[] row8 = new byte[17];
            row8[0] = 14; row8[1] = 15; row8[2] = 16; row8[3] = 17; row8[4] = 11;
            row8[5] = 4; row8[6] = 13; row8[7] = 3; row8[8] = 2;
            row8[10] = 1; row8[11] = -1; row8[12] = 6; row8[13] = 18;
            row8[14] = 19; row8[15] = 20; row8[16] = 10;
            matrix[11] = row8;
            // Rows 11 to 14 start equal: row 11 holds row8 itself, and rows 12, 13 and 14 each get
            // their own copy.
            matrix[12] = row8.clone();
            matrix[13] = row8.clone();
            matrix[14] = row8.clone();

            // Rows 15 to 24 use 18 entries. Here the skipped slot is index 9, giving 3, 2, 0, 1,
            // -1, 13, 6 from index 7 onward.
            byte[] row9 = new byte[18];
            row9[0] = 14; row9[1] = 15; row9[2] = 16; row9[3] = 17; row9[4] = 11;
            row9[5] = 8; row9[6] = 4; row9[7] = 3; row9[8] = 2;
            row9[10] = 1; row9[11] = -1; row9[12] = 13; row9[13] = 6;
            row9[14] = 18; row9[15] = 19; row9[16] = 20; row9[17] = 10;
            matrix[15] = row9;

            byte[] row10 = new byte[18];
            row10[0] = 14; row10[1] = 15; row10[2] = 16; row10[3] = 17; row10[4] = 11;
            row10[5] = 13; row10[6] = 3; row10[7] = 2; row10[9] = 1;
            row10[10] = -1; row10[11] = 4; row10[12] = 8; row10[13] = 6;
            row10[14] = 18; row10[15] = 19; row10[16] = 20; row10[17] = 10;
            matrix[16] = row10;
            matrix[17] = row10.clone();

            byte[] row11 = new byte[18];
            row11[0] = 14; row11[1] = 15; row11[2] = 16; row11[3] = 17; row11[4] = 11;
            row11[6] = 1; row11[7] = -1; row11[8] = 3; row11[9] = 13;
            row11[10] = 2; row11[11] = 4; row11[12] = 8; row11[13] = 6;
            row11[14] = 18; row11[15] = 19; row11[16] = 20; row11[17] = 10;
            matrix[18] = row11;
            matrix[19] = row11.clone();

            byte[] row12 = new byte[18];
            row12[0] = 14; row12[1] = 15; row12[2] = 16; row12[3] = 17; row12[4] = 11;
            row12[5] = 8; row12[6] = 4; row12[7] = 3; row12[8] = 2;
            row12[10] = 1; row12[11] = -1; row12[12] = 13; row12[13] = 6;
            row12[14] = 18; row12[15] = 19; row12[16] = 20; row12[17] = 10;
            matrix[20] = row12;

            byte[] row13 = new byte[18];
            row13[0] = 14; row13[1] = 15; row13[2] = 16; row13[3] = 17; row13[4] = 11;
            row13[5] = 13; row13[6] = 3; row13[7] = 2; row13[9] = 1;
            row13[10] = -1; row13[11] = 4; row13[12] = 8; row13[13] = 6;
            row13[14] = 18; row13[15] = 19; row13[16] = 20; row13[17] = 10;
            matrix[21] = row13;
            matrix[22] = row13.clone();

            byte[] row14 = new byte[18];
            row14[0] = 14; row14[1] = 15; row14[2] = 16; row14[3] = 17; row14[4] = 11;
            row14[6] = 1; row14[7] = -1; row14[8] = 3; row14[9] = 13;
            row14[10] = 2; row14[11] = 4; row14[12] = 8; row14[13] = 6;
            row14[14] = 18; row14[15] = 19; row14[16] = 20; row14[17] = 10;
            matrix[23] = row14;
            matrix[24] = row14.clone();

            // Row 25 returns to 19 entries, so row length does not fall steadily with the row
            // index.
            byte[] row15 = new byte[19];
            row15[0] = 14; row15[1] = 15; row15[2] = 16; row15[3] = 17; row15[4] = 11;
            row15[5] = 5; row15[6] = 3; row15[7] = 2; row15[9] = 1;
            row15[10] = -1; row15[11] = 13; row15[12] = 4; row15[13] = 9;
            row15[14] = 7; row15[15] = 18; row15[16] = 19; row15[17] = 20; row15[18] = 10;
            matrix[25] = row15;

            byte[] row16 = new byte[18];
            row16[0] = 14; row16[1] = 15; row16[2] = 16; row16[3] = 17; row16[4] = 11;
            row16[5] = 4; row16[6] = 9; row16[7] = 3; row16[8] = 2;
            row16[10] = 1; row16[11] = -1; row16[12] = 7; row16[13] = 5;
            row16[14] = 18; row16[15] = 19; row16[16] = 20; row16[17] = 10;
            matrix[26] = row16;
            matrix[27] = row16.clone();

            byte[] row17 = new byte[19];
            row17[0] = 14; row17[1] = 15; row17[2] = 16; row17[3] = 17; row17[4] = 11;
            row17[5] = 4; row17[6] = 9; row17[7] = 5; row17[8] = 13;
            row17[9] = 3; row17[10] = 2; row17[12] = 1; row17[13] = -1;
            row17[14] = 7; row17[15] = 18; row17[16] = 19; row17[17] = 20; row17[18] = 10;
            matrix[28] = row17;
            matrix[29] = row17.clone();

            byte[] row18 = new byte[19];
            row18[0] = 14; row18[1] = 15; row18[2] = 16; row18[3] = 17; row18[4] = 11;
            row18[5] = 5; row18[6] = 3; row18[7] = 2; row18[9] = 1;
            row18[10] = -1; row18[11] = 13; row18[12] = 4; row18[13] = 9;
            row18[14] = 7; row18[15] = 18; row18[16] = 19; row18[17] = 20; row18[18] = 10;
            matrix[30] = row18;

            byte[] row19 = new byte[18];
            row19[0] = 14; row19[1] = 15; row19[2] = 16; row19[3] = 17; row19[4] = 11;
            row19[5] = 4; row19[6] = 9; row19[7] = 3; row19[8] = 2;
            row19[10] = 1; row19[11] = -1; row19[12] = 7; row19[13] = 5;
            row19[14] = 18; row19[15] = 19; row19[16] = 20; row19[17] = 10;
            matrix[31] = row19;
            matrix[32] = row19.clone();

            byte[] row20 = new byte[19];
            row20[0] = 14; row20[1] = 15; row20[2] = 16; row20[3] = 17; row20[4] = 11;
            row20[5] = 4; row20[6] = 9; row20[7] = 5; row20[8] = 13;
            row20[9] = 3; row20[10] = 2; row20[12] = 1; row20[13] = -1;
            row20[14] = 7; row20[15] = 18; row20[16] = 19; row20[17] = 20; row20[18] = 10;
            matrix[33] = row20;
            matrix[34] = row20.clone();

            // Rows 35 to 44 use 17 entries and hold none of 6, 7 or 9, while every earlier row
            // holds 6 or 7.
            byte[] row21 = new byte[17];
            row21[0] = 14; row21[1] = 15; row21[2] = 16; row21[3] = 17; row21[4] = 11;
            row21[5] = 8; row21[6] = 4; row21[7] = 3; row21[8] = 2;
            row21[10] = 1; row21[11] = -1; row21[12] = 13; row21[13] = 18;
            row21[14] = 19; row21[15] = 20; row21[16] = 10;
            matrix[35] = row21;

            byte[] row22 = new byte[17];
            row22[0] = 14; row22[1] = 15; row22[2] = 16; row22[3] = 17; row22[4] = 11;
            row22[5] = 3; row22[6] = 13; row22[7] = 2; row22[9] = 1;
            row22[10] = -1; row22[11] = 4; row22[12] = 8; row22[13] = 18;
            row22[14] = 19; row22[15] = 20; row22[16] = 10;
            matrix[36] = row22;
            matrix[37] = row22.clone();

            byte[] row23 = new byte[17];
            row23[0] = 14; row23[1] = 15; row23[2] = 16; row23[3] = 17; row23[4] = 11;
            row23[5] = 8; row23[6] = 4; row23[8] = 1; row23[9] = -1;
            row23[10] = 3; row23[11] = 13; row23[12] = 2; row23[13] = 18;
            row23[14] = 19; row23[15] = 20; row23[16] = 10;
            matrix[38] = row23;
            matrix[39] = row23.clone();

            byte[] row24 = new byte[17];
            row24[0] = 14; row24[1] = 15; row24[2] = 16; row24[3] = 17; row24[4] = 11;
            row24[5] = 8; row24[6] = 4; row24[7] = 3; row24[8] = 13;
            row24[9] = 2; row24[11] = 1; row24[12] = -1; row24[13] = 18;
            row24[14] = 19; row24[15] = 20; row24[16] = 10;
            matrix[40] = row24;

            byte[] row25 = new byte[17];
            row25[0] = 14; row25[1] = 15; row25[2] = 16; row25[3] = 17; row25[4] = 11;
            row25[5] = 3; row25[6] = 13; row25[7] = 2; row25[9] = 1;
            row25[10] = -1; row25[11] = 4; row25[12] = 8; row25[13] = 18;
            row25[14] = 19; row25[15] = 20; row25[16] = 10;
            matrix[41] = row25;
            matrix[42] = row25.clone();

            byte[] row26 = new byte[17];
            row26[0] = 14; row26[1] = 15; row26[2] = 16; row26[3] = 17; row26[4] = 11;
            row26[6] = 1; row26[7] = -1; row26[8] = 3; row26[9] = 13;
            row26[10] = 2; row26[11] = 4; row26[12] = 8; row26[13] = 18;
            row26[14] = 19; row26[15] = 20; row26[16] = 10;
            matrix[43] = row26;
            matrix[44] = row26.clone();

            // Rows 45 to 49 use 16 entries.
            byte[] row27 = new byte[16];
            row27[0] = 14; row27[1] = 15; row27[2] = 16; row27[3] = 17; row27[4] = 11;
            row27[5] = 4; row27[6] = 3; row27[7] = 13; row27[8] = 2;
            row27[10] = 1; row27[11] = -1; row27[12] = 18; row27[13] = 19;
            row27[14] = 20; row27[15] = 10;
            matrix[45] = row27;

            byte[] row28 = new byte[16];
            row28[0] = 14; row28[1] = 15; row28[2] = 16; row28[3] = 17; row28[4] = 11;
            row28[5] = 13; row28[6] = 3; row28[7] = 2; row28[9] = 1;
            row28[10] = -1; row28[11] = 4; row28[12] = 18; row28[13] = 19;
            row28[14] = 20; row28[15] = 10;
            matrix[46] = row28;
            matrix[47] = row28.clone();

            byte[] row29 = new byte[16];
            row29[0] = 14; row29[1] = 15; row29[2] = 16; row29[3] = 17; row29[4] = 11;
            row29[5] = 4; row29[7] = 1; row29[8] = -1; row29[9] = 3;
            row29[10] = 13; row29[11] = 2; row29[12] = 18; row29[13] = 19;
            row29[14] = 20; row29[15] = 10;
            matrix[48] = row29;
            matrix[49] = row29.clone();

            // The shortest long rows, at 15 entries, fill indices 50 to 54. Row30 reads 14, 15,
            // 16, 17, 11, 3, 2, 0, 1, -1, 13, 18, 19, 20, 10.
            byte[] row30 = new byte[15];
            row30[0] = 14; row30[1] = 15; row30[2] = 16; row30[3] = 17; row30[4] = 11;
            row30[5] = 3; row30[6] = 2; row30[8] = 1; row30[9] = -1;
            row30[10] = 13; row30[11] = 18; row30[12] = 19; row30[13] = 20; row30[14] = 10;
            matrix[50] = row30;

            byte[] row31 = new byte[15];
            row31[0] = 14; row31[1] = 15; row31[2] = 16; row31[3] = 17; row31[4] = 11;
            row31[5] = 13; row31[6] = 3; row31[8] = 1; row31[9] = -1;
            row31[10] = 2; row31[11] = 18; row31[12] = 19; row31[13] = 20; row31[14] = 10;
            matrix[51] = row31;
            matrix[52] = row31.clone();

            byte[] row32 = new byte[15];
            row32[0] = 14; row32[1] = 15; row32[2] = 16; row32[3] = 17; row32[4] = 11;
            row32[6] = 1; row32[7] = -1; row32[8] = 3; row32[9] = 13;
            row32[10] = 2; row32[11] = 18; row32[12] = 19; row32[13] = 20; row32[14] = 10;
            matrix[53] = row32;
            matrix[54] = row32.clone();

            // The last five rows each hold a single 12, a value that no long row contains, and
            // each gets its own one-element array.
            matrix[55] = new byte[]{12};
            matrix[56] = new byte[]{12};
            matrix[57] = new byte[]{12};
            matrix[58] = new byte[]{12};
            matrix[59] = new byte[]{12};

            // The matrix owns 60 distinct arrays, and no row array is shared between two indices,
            // since repeated rows were cloned or rebuilt.
            return matrix;
        }

        /**
         * Returns a new five-entry array {0, 1, 3, 13, 12}. Index 0 is never assigned and keeps
         * Java's default zero, and 12 and 13 here also appear in skillMatrix.
         */
        static byte[] buildAuxCodes() {
            byte[] values = new byte[5];
            values[1] = 1;
            values[2] = 3;
            values[3] = 13;
            values[4] = 12;
            return values;
        }
    }
}
