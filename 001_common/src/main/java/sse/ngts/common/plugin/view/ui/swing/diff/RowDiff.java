/*
 * Compares two rows cell by cell, then classifies the whole row. doDiff rebuilds the CellDiff list
 * on each call, so its results follow the current row contents; getDiffType and getCellDiffs only
 * mean something after doDiff has run. The row numbers are only stored for callers to read back.
 */
package sse.ngts.common.plugin.view.ui.swing.diff;

import java.util.ArrayList;
import java.util.List;

import sse.ngts.common.plugin.view.ui.swing.diff.DiffObject.DiffType;

/**
 * 一行左右两边内容的比较，每列一个CellDiff。一边缺失（null）或所有单元格都无内容即为该边无内容：
 * 两边都无内容为SAME，左边无内容为ADD，右边无内容为DEL；否则所有单元格相同为SAME，不然为MOD。
 */
public class RowDiff {

    private int leftRow;

    private int rightRow;

    private List<Object> left;

    private List<Object> right;

    private List<CellDiff> cellDiffs = new ArrayList<CellDiff>();

    private DiffType diffType = DiffType.UNKNOWN;

    /**
     * @param leftRow 左边的行号，没有时为-1
     * @param rightRow 右边的行号，没有时为-1
     * @param left 左边的行内容，可为null
     * @param right 右边的行内容，可为null
     */
    public RowDiff(int leftRow, int rightRow, List<Object> left, List<Object> right) {
        this.leftRow = leftRow;
        this.rightRow = rightRow;
        this.left = left;
        this.right = right;
    }

    /**
     * 逐列比较，并得出整行的结果
     */
    public void doDiff() {
        // Cleared first so that a second call to doDiff does not append a second set of cells.
        cellDiffs.clear();
        int leftSize = left == null ? 0 : left.size();
        int rightSize = right == null ? 0 : right.size();
        boolean allSame = true;
        // Loops to the length of the longer row and pads the shorter side with null, so rows [a,
        // b] and [a] give two cells: SAME and DEL.
        for (int i = 0; i < Math.max(leftSize, rightSize); i++) {
            CellDiff cellDiff = new CellDiff(i < leftSize ? left.get(i) : null,
                    i < rightSize ? right.get(i) : null);
            cellDiff.doDiff();
            cellDiffs.add(cellDiff);
            if (cellDiff.getDiffType() != DiffType.SAME) {
                allSame = false;
            }
        }

        boolean leftEmpty = isEmpty(left);
        boolean rightEmpty = isEmpty(right);
        // Emptiness of the whole row decides before the cell results do: left ["", ""] against
        // right [x] is ADD, even though its second cell compares as SAME.
        if (leftEmpty && rightEmpty) {
            diffType = DiffType.SAME;
        } else if (leftEmpty) {
            diffType = DiffType.ADD;
        } else if (rightEmpty) {
            diffType = DiffType.DEL;
        } else {
            diffType = allSame ? DiffType.SAME : DiffType.MOD;
        }
    }

    private static boolean isEmpty(List<Object> row) {
        if (row == null) {
            return true;
        }
        for (Object cell : row) {
            if (!CellDiff.isEmpty(cell)) {
                return false;
            }
        }
        return true;
    }

    public DiffType getDiffType() {
        return diffType;
    }

    /**
     * @return 每列的比较结果，doDiff之后才有
     */
    public List<CellDiff> getCellDiffs() {
        return cellDiffs;
    }

    public int getLeftRow() {
        return leftRow;
    }

    public int getRightRow() {
        return rightRow;
    }
}
