/**
 * Holds a fixed table of stats per unit kind, built once by a static helper when the interface is
 * initialised. Rows are indexed by unit kind and columns follow the order given in the field's
 * comment.
 */
public interface ConfigTable {
    // one row per unit kind: health, damage, fire interval (ms), score, speed, shot speed
    static int[][] unitStats = buildUnitStats();

    static int[][] buildUnitStats() {
        // Seven rows, so kinds 0 to 6 are valid; any other kind index throws
        // ArrayIndexOutOfBoundsException when a row is read.
        int[][] table = new int[7][];

        table[0] = new int[]{
            0, 0, 0, 10, 170, 0
        };

        table[1] = new int[]{
            5, 2, 1000, 6, 140, 1000
        };

        table[2] = new int[]{
            5, 2, 500, 5, 160, 1000
        };

        table[3] = new int[]{
            5, 5, 3000, 10, 290, 7500
        };

        table[4] = new int[]{
            0, 10, 1500, 15, 170, 1000
        };

        table[5] = new int[]{
            0, 5, 0, 12, 170, 1000
        };

        table[6] = new int[]{
            50, 15, 5000, 15, 200, 2000
        };

        return table;
    }

}
