/*
 * Sorts a pair of table cells into a DiffType. doDiff computes the result, which stays UNKNOWN
 * until doDiff runs. isEmpty is package-visible so RowDiff can apply the same emptiness rule,
 * which treats null and any value whose toString is empty alike.
 */
package sse.ngts.common.plugin.view.ui.swing.diff;

import sse.ngts.common.plugin.view.ui.swing.diff.DiffObject.DiffType;

/**
 * 一个单元格左右两边内容的比较。null与空串都算作无内容：两边相等为SAME，左边无内容为ADD，右边无内容为DEL，
 * 否则为MOD。
 */
public class CellDiff {

    private Object left;

    private Object right;

    private DiffType diffType = DiffType.UNKNOWN;

    public CellDiff(Object left, Object right) {
        this.left = left;
        this.right = right;
    }

    /**
     * 比较左右内容
     */
    public void doDiff() {
        boolean leftEmpty = isEmpty(left);
        boolean rightEmpty = isEmpty(right);
        // Example: null against "" is SAME because both are empty, while "a" against "b" falls
        // through to MOD.
        if ((leftEmpty && rightEmpty) || (left != null && left.equals(right))) {
            diffType = DiffType.SAME;
        } else if (leftEmpty) {
            diffType = DiffType.ADD;
        } else if (rightEmpty) {
            diffType = DiffType.DEL;
        } else {
            diffType = DiffType.MOD;
        }
    }

    static boolean isEmpty(Object value) {
        return value == null || value.toString().length() == 0;
    }

    /**
     * @return 比较结果，doDiff之前为UNKNOWN
     */
    public DiffType getDiffType() {
        return diffType;
    }
}
