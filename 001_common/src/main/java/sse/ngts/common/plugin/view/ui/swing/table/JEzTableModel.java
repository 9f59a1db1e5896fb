/*
 * Table model over a list of row lists. The column count comes from the column names alone, so a
 * row may carry extra elements past the last column that the table never shows but getRow still
 * returns. Every mutator fires the matching table event after changing the list. The add, insert
 * and remove methods report bad input by returning false instead of throwing.
 */
package sse.ngts.common.plugin.view.ui.swing.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * 表格模型：每行是一个List&lt;Object&gt;，列由列名和列类型给出。行可以比列多出元素（如ModelTableModel在行尾存放Model）。
 */
public class JEzTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 6823540467512095893L;

    private List<List<Object>> rows = new ArrayList<List<Object>>();

    private List<String> columnNames;

    private List<Class> columnClasses;

    /**
     * @param content 初始的行，每个元素是一行List&lt;Object&gt;
     * @param columnNames 列名
     */
    public JEzTableModel(List content, List<String> columnNames) {
        this(content, columnNames, null);
    }

    /**
     * @param content 初始的行，每个元素是一行List&lt;Object&gt;
     * @param columnNames 列名
     * @param columnClasses 列类型，为null时都为Object
     */
    public JEzTableModel(List content, List<String> columnNames, List<Class> columnClasses) {
        if (content != null) {
            // Copies the row references into this model's own list; the row lists themselves are
            // shared with the caller, so setValueAt changes the caller's lists too.
            rows.addAll(content);
        }
        this.columnNames = columnNames;
        this.columnClasses = columnClasses;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        // With no column names, the table shows no columns at all.
        return columnNames == null ? 0 : columnNames.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // A missing or short class list falls back to Object, so column 3 of a two-entry list
        // reports Object.
        if (columnClasses == null || column >= columnClasses.size()) {
            return Object.class;
        }
        return columnClasses.get(column);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return rows.get(rowIndex).get(columnIndex);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        rows.get(rowIndex).set(columnIndex, value);
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    /**
     * @param rowIndex 行号
     * @return 该行，行号无效时为null
     */
    public List<Object> getRow(int rowIndex) {
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            return null;
        }
        return rows.get(rowIndex);
    }

    /**
     * 在末尾加一行
     */
    public boolean addRow(List<Object> row) {
        if (row == null) {
            return false;
        }
        rows.add(row);
        // The new row is the last one, so its index is 5 after adding to five rows.
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
        return true;
    }

    /**
     * 在指定位置插入一行
     */
    public boolean insertRow(int rowIndex, List<Object> row) {
        // rowIndex may equal the size, which appends the row.
        if (row == null || rowIndex < 0 || rowIndex > rows.size()) {
            return false;
        }
        rows.add(rowIndex, row);
        fireTableRowsInserted(rowIndex, rowIndex);
        return true;
    }

    /**
     * 删除指定行
     */
    public boolean removeRow(int rowIndex) {
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            return false;
        }
        rows.remove(rowIndex);
        fireTableRowsDeleted(rowIndex, rowIndex);
        return true;
    }

    /**
     * 删除多行，行号可以无序
     * 
     * @return 至少删除了一行时为true
     */
    public boolean removeRows(int[] rowIndexs) {
        if (rowIndexs == null) {
            return false;
        }
        // Sorting a clone leaves the caller's array in its original order.
        int[] sorted = rowIndexs.clone();
        Arrays.sort(sorted);
        boolean isRemoved = false;
        // From the bottom up, so a removal does not shift the rows still to remove.
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (removeRow(sorted[i])) {
                isRemoved = true;
            }
        }
        return isRemoved;
    }

    /**
     * 清除所有行
     */
    public void removeAllElement() {
        rows.clear();
        fireTableDataChanged();
    }
}
