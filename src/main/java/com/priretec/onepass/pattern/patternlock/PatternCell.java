package com.priretec.onepass.pattern.patternlock;

/**
 * One dot of the 3x3 grid of {@link PatternView}.
 */
public class PatternCell {
    private final int row;
    private final int column;

    public PatternCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    /** The row (0 top, 1 middle, 2 bottom). */
    public int getType() {
        return row;
    }

    /** The column (0 left, 1 middle, 2 right). */
    public int getStatus() {
        return column;
    }

    /** The cell as text, "(row=R,clmn=C)": 14 characters. */
    public char[] getChars() {
        return toString().toCharArray();
    }

    @Override
    public String toString() {
        return "(row=" + row + ",clmn=" + column + ")";
    }

    @Override
    public boolean equals(Object o) {
        // Cells compare by coordinates only, so a new instance from hitCell matches a stored one.
        return o instanceof PatternCell && ((PatternCell) o).row == row && ((PatternCell) o).column == column;
    }

    @Override
    public int hashCode() {
        // Gives 0 to 8 for grid cells, one value each; for example, row 2, column 1 gives 7.
        return row * 3 + column;
    }
}
