/*
 * Holds the comparison of one component as a set of named pages, each page being a left and a
 * right list of models compared column by column. addItem is the entry point: it runs a TableDiff
 * for the page and stores the aligned lists and the result under the page name. The lookups by
 * name, by page index or by row and column then answer from that stored result. A missing page or
 * row gives UNKNOWN rather than an error.
 */
package sse.ngts.common.plugin.view.ui.swing.diff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sse.ngts.common.core.model.Model;

public class DiffObject<T extends Model> {
    public enum DiffType {

        /**
         * 无效
         */
        UNKNOWN,

        /**
         * 两边内容相同
         */
        SAME,

        /**
         * 左边有内容，右边无内容
         */
        DEL,

        /**
         * 左右都有内容,但是内容不同
         */
        MOD,

        /**
         * 左边无内容，右边有内容
         */
        ADD
    }

    public DiffObject(String compName) {
        componentName = compName;
    }

    private String componentName = "";

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }
    
    /**
     * Holds page names in the order they were first added, and addItem never adds a name twice, so
     * a position in this list is the page index read by getDiffTypeOfPage(int).
     */
    private List<String> pages = new ArrayList<String>(); // 界面上每个table用比较的Model的某一个属性标识 ，比如 entity

    public List<String> getPages() {
        return pages;
    }

    public void setPages(List<String> pageNames) {
        this.pages = pageNames;
    }

    /**
     * Keyed by page name, addItem fills these with the lists as TableDiff realigned them, which
     * may include NullObj padding rows, rather than with the lists passed in.
     */
    private Map<String, List<T>> leftContents = new HashMap<String, List<T>>();
    private Map<String, List<T>> rightContents = new HashMap<String, List<T>>();

    /**
     * 每个页面名称对应的表格差异结果
     */
    private Map<String, TableDiff> tblDiffs = new HashMap<String, TableDiff>();

    public Map<String, List<T>> getLeftContents() {
        return leftContents;
    }

    public void setLeftContents(Map<String, List<T>> leftContents) {
        this.leftContents = leftContents;
    }

    public Map<String, List<T>> getRightContents() {
        return rightContents;
    }

    public void setRightContents(Map<String, List<T>> rightContents) {
        this.rightContents = rightContents;
    }

    public List<T> getLeftContent(String name) {
        return leftContents.get(name);
    }

    public List<T> getRightContent(String name) {
        return rightContents.get(name);
    }

    /**
     * The diff runs at once, so every stored page already has its result. Calling again with a
     * known name replaces the lists and the diff but keeps the page at its first position.
     * TableDiff's constructor changes the left and right lists in place.
     */
    public void addItem(String name, List<T> left, List<T> right, String[] columnCodes) {

        if (!pages.contains(name))
            pages.add(name);

        TableDiff tblDiff = new TableDiff(columnCodes, left, right);
        tblDiff.doDiff();
        leftContents.put(name, (List<T>) tblDiff.getLeftRows());
        rightContents.put(name, (List<T>) tblDiff.getRightRows());
        tblDiffs.put(name, tblDiff);
    }

    public TableDiff getTableDiffOfContent(String name) {
        return tblDiffs.get(name);
    }
    
    /**
     * Returns false when every page is SAME, and also when no page was added yet, since zero pages
     * give a SAME count of zero equal to the size.
     */
    public boolean isDifferent() {
        int sameCnt = 0;
        for (TableDiff tblDiff : tblDiffs.values()) {
            if (tblDiff.getDiffType() == DiffType.SAME)
                ++sameCnt;
        }
        if (tblDiffs.values().size() == sameCnt) {
            return false;
        }
        return true;
    }

    /**
     * leftOrRight is 0 for the left table and 1 for the right; row indexes that side's aligned
     * list and column is a position in the columnCodes passed to addItem.
     */
    public DiffType getCellDiffTypeOfContent(String name, int leftOrRight, int row, int column) {
        TableDiff tblDiff = tblDiffs.get(name);

        if (null == tblDiff) {
            return DiffType.UNKNOWN;
        }

        RowDiff rowDiff = tblDiff.getRowDiff(leftOrRight, row);

        if (rowDiff == null) {
            return DiffType.UNKNOWN;
        }
        return rowDiff.getCellDiffs().get(column).getDiffType();
    }

    public DiffType getRowDiffTypeOfContent(String name, int leftOrRight, int row) {
        TableDiff tblDiff = tblDiffs.get(name);

        if (null == tblDiff) {
            return DiffType.UNKNOWN;
        }
        RowDiff rowDiff = tblDiff.getRowDiff(leftOrRight, row);

        if (rowDiff == null) {
            return DiffType.UNKNOWN;
        }
        return rowDiff.getDiffType();
    }

    /**
     * 返回指定行所对应页面的整体差异类型
     * 
     * @param row
     *            页面在pages中的索引
     * @return 该页面的差异类型，找不到时为UNKNOWN
     */
    public DiffType getDiffTypeOfPage(int row) {

        // An index past the last page yields UNKNOWN instead of an exception.
        if (row >= pages.size()) {
            return DiffType.UNKNOWN;
        }
        String name = pages.get(row);

        TableDiff tblDiff = tblDiffs.get(name);
        if (null == tblDiff) {
            return DiffType.UNKNOWN;
        }
        return tblDiff.getDiffType();
    }

    public DiffType getDiffTypeOfPage(String name) {
        TableDiff tblDiff = tblDiffs.get(name);
        if (null == tblDiff) {
            return DiffType.UNKNOWN;
        }
        return tblDiff.getDiffType();
    }
}
