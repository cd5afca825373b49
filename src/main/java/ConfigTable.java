public interface ConfigTable {
    // seven rows of six tuning values each
    static int[][] levelTable = buildLevelTable();

    /**
     * Unset cells of rows 0, 4 and 5 stay zero.
     */
    static int[][] buildLevelTable() {
        int[][] table = new int[7][];

        int[] row0 = new int[6];
        row0[3] = 10;
        row0[4] = 0x000000AA;
        table[0] = row0;

        table[1] = new int[]{
            5, 2, 1000, 6, 0x0000008C, 1000
        };

        table[2] = new int[]{
            5, 2, 500, 5, 0x000000A0, 1000
        };

        table[3] = new int[]{
            5, 5, 3000, 10, 0x00000122, 7500
        };

        int[] row4 = new int[6];
        row4[1] = 10;
        row4[2] = 1500;
        row4[3] = 15;
        row4[4] = 0x000000AA;
        row4[5] = 1000;
        table[4] = row4;

        int[] row5 = new int[6];
        row5[1] = 5;
        row5[3] = 12;
        row5[4] = 0x000000AA;
        row5[5] = 1000;
        table[5] = row5;

        table[6] = new int[]{
            0x00000032, 0x0000000F, 5000, 0x0000000F, 0x000000C8, 2000
        };

        return table;
    }

}
