/**
 * The 2-D grid cursor of the card-selection board (static; one board at a time). The board is a
 * set of rows of different widths. On the selection screen they are rows 0-3 with 8 columns (card
 * columns 0-4, a gap at column 5, the zombie preview at columns 6-7) and rows 4-5 with 6 columns
 * (card slots 0-4, the buttons at column 5).
 *
 * A cell can take the cursor when it is occupied and not locked. Every cell starts occupied and
 * unlocked; clearCell/occupyCell switch what a cell holds (the zombie preview), and
 * lockCell/unlockCell shut a whole area off for a while (the slot rows while a slot waits for a
 * card). move skips cells that cannot take the cursor.
 */
public final class Cursor {
    private static final int OCCUPIED = 1;
    private static final int LOCKED = 2;

    /** Per cell OCCUPIED and LOCKED bits; rows of different lengths. */
    private static int[][] cells = new int[0][];
    private static boolean wrap = false;
    private static int row = 0;
    private static int col = 0;
    private static boolean moved = false;

    private Cursor() {
    }

    /**
     * Takes a new board of rowWidths.length rows, row r being rowWidths[r] cells wide. order lists
     * the cell ids row by row (card ids, preview places, -1 slots, -2/-3 buttons); the callers map
     * cells themselves, so navigation does not need them. Every cell becomes occupied and
     * unlocked, and the cursor goes to (0, 0).
     */
    public static void setLayout(int[] order, int[] rowWidths, boolean wrap) {
        Cursor.wrap = wrap;
        cells = new int[rowWidths.length][];
        for (int r = 0; r < rowWidths.length; r++) {
            cells[r] = new int[rowWidths[r]];
            for (int c = 0; c < rowWidths[r]; c++) {
                cells[r][c] = OCCUPIED;
            }
        }
        row = 0;
        col = 0;
        moved = false;
    }

    /**
     * With wrap, moving past an edge continues from the opposite edge; without it the cursor stops.
     */
    public static void setWrap(boolean wrap) {
        Cursor.wrap = wrap;
    }

    /**
     * One step for the held direction keys: up/down go to the nearest row that has a free cell,
     * taking the cell in the same column or the nearest one to it (a narrower row clamps the
     * column); left/right go to the next free cell of the row. isPressed tells whether this call
     * moved the cursor.
     */
    public static void move(boolean up, boolean down, boolean left, boolean right) {
        int oldRow = row;
        int oldCol = col;
        if (up) {
            moveVertical(-1);
        } else if (down) {
            moveVertical(1);
        }
        if (left) {
            moveHorizontal(-1);
        } else if (right) {
            moveHorizontal(1);
        }
        moved = row != oldRow || col != oldCol;
    }

    public static int getRow() {
        return row;
    }

    public static int getCol() {
        return col;
    }

    public static void setRow(int r) {
        row = r;
    }

    public static void setCol(int c) {
        col = c;
    }

    /**
     * True when the last move call changed the cursor's cell.
     */
    public static boolean isPressed() {
        return moved;
    }

    /**
     * True when (r, c) lies on the board and can take the cursor.
     */
    public static boolean isValidTarget(int r, int c) {
        return exists(r, c) && cells[r][c] == OCCUPIED;
    }

    public static void lockCell(int r, int c) {
        if (exists(r, c)) {
            cells[r][c] |= LOCKED;
        }
    }

    public static void unlockCell(int r, int c) {
        if (exists(r, c)) {
            cells[r][c] &= ~LOCKED;
        }
    }

    public static void occupyCell(int r, int c) {
        if (exists(r, c)) {
            cells[r][c] |= OCCUPIED;
        }
    }

    public static void clearCell(int r, int c) {
        if (exists(r, c)) {
            cells[r][c] &= ~OCCUPIED;
        }
    }

    private static boolean exists(int r, int c) {
        return r >= 0 && r < cells.length && c >= 0 && c < cells[r].length;
    }

    private static void moveHorizontal(int step) {
        if (row < 0 || row >= cells.length) {
            return;
        }
        int width = cells[row].length;
        int c = col;
        for (int n = 1; n < width; n++) {
            c += step;
            if (c < 0 || c >= width) {
                if (!wrap) {
                    return;
                }
                c = c < 0 ? width - 1 : 0;
            }
            if (isValidTarget(row, c)) {
                col = c;
                return;
            }
        }
    }

    private static void moveVertical(int step) {
        int rows = cells.length;
        int r = row;
        for (int n = 1; n < rows; n++) {
            r += step;
            if (r < 0 || r >= rows) {
                if (!wrap) {
                    return;
                }
                r = r < 0 ? rows - 1 : 0;
            }
            int c = nearestInRow(r, col);
            if (c >= 0) {
                row = r;
                col = c;
                return;
            }
        }
    }

    /**
     * The free cell of row r closest to column c (clamped to the row), the left one on a tie; -1
     * if the row has none.
     */
    private static int nearestInRow(int r, int c) {
        int width = cells[r].length;
        if (c >= width) {
            c = width - 1;
        }
        if (c < 0) {
            c = 0;
        }
        for (int d = 0; d < width; d++) {
            if (isValidTarget(r, c - d)) {
                return c - d;
            }
            if (isValidTarget(r, c + d)) {
                return c + d;
            }
        }
        return -1;
    }
}
