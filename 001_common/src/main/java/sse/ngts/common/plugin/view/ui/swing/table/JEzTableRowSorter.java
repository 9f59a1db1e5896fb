/*
 * Filters table rows in one of two ways, chosen on each call to setRowFilter. The filter goes
 * either to the superclass, which hides rows that don't match, or into compareFilter, which leaves
 * every row visible. In compare mode markRows tests each model row and turns the matches into view
 * indexes. It hands that list to every column renderer that implements SorterTableCellRenderer, or
 * hands them null outside compare mode. The marks are worked out again after each sort, because
 * view indexes move when the order changes.
 */
package sse.ngts.common.plugin.view.ui.swing.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * 行排序器，过滤有两种方式：普通模式隐藏不匹配的行；比较模式不隐藏行，而把匹配的行（视图行号）交给各列的
 * SorterTableCellRenderer标记。
 */
public class JEzTableRowSorter<M extends TableModel> extends TableRowSorter<M> {

    /**
     * markRows reads the column renderers from this table and repaints it, so it should be the
     * table the sorter is installed on.
     */
    private JTable table;

    /**
     * 比较模式下的过滤条件，非比较模式时为null
     */
    private RowFilter<? super M, ? super Integer> compareFilter;

    public JEzTableRowSorter(JTable table, M model) {
        super(model);
        this.table = table;
    }

    /**
     * 设置过滤条件
     * 
     * @param filter 过滤条件，null表示不过滤
     * @param isCompareEnabled 是否支持比较模式
     * @param isCompare 是否处于比较模式
     */
    public void setRowFilter(RowFilter<? super M, ? super Integer> filter,
            boolean isCompareEnabled, boolean isCompare) {
        // Compare mode needs all three: a non-null filter, compare enabled and compare requested.
        // With compare disabled, a filter falls through to normal hiding, and a null filter clears
        // both modes.
        if (filter != null && isCompareEnabled && isCompare) {
            // Set before super.setRowFilter, which re-sorts through the overridden sort(), so that
            // pass already sees the compare filter.
            compareFilter = filter;
            super.setRowFilter(null);
        } else {
            compareFilter = null;
            super.setRowFilter(filter);
        }
        // Runs in both branches, so leaving compare mode sends null to the renderers and clears
        // the old marks.
        markRows();
    }

    /**
     * After a new sort the view rows move, so the marks are made again.
     */
    @Override
    public void sort() {
        super.sort();
        // Outside compare mode the marks are already null, so only compare mode works them out
        // again. super.sort() comes first so that convertRowIndexToView uses the new order.
        if (compareFilter != null) {
            markRows();
        }
    }

    private void markRows() {
        List<Integer> rownums = null;
        if (compareFilter != null) {
            rownums = new ArrayList<Integer>();
            final M model = getModel();
            // With the superclass filter null, every model row has a view row, so each match gets
            // a position. The list follows model order, not view order.
            for (int row = 0; row < model.getRowCount(); row++) {
                if (compareFilter.include(new ModelEntry(model, row))) {
                    rownums.add(convertRowIndexToView(row));
                }
            }
        }
        TableColumnModel tcm = table.getColumnModel();
        // TableColumn.getCellRenderer is null for a column without its own renderer, so such
        // columns get no marks.
        for (int i = 0; i < tcm.getColumnCount(); i++) {
            TableCellRenderer renderer = tcm.getColumn(i).getCellRenderer();
            if (renderer instanceof SorterTableCellRenderer) {
                ((SorterTableCellRenderer) renderer).setRownums(rownums);
            }
        }
        // No model event fires here, so the repaint is what makes the new marks appear.
        table.repaint();
    }

    /**
     * 模型中一行的过滤条目
     */
    private class ModelEntry extends RowFilter.Entry<M, Integer> {

        private M model;
        private int row;

        ModelEntry(M model, int row) {
            this.model = model;
            this.row = row;
        }

        @Override
        public M getModel() {
            return model;
        }

        @Override
        public int getValueCount() {
            return model.getColumnCount();
        }

        @Override
        public Object getValue(int index) {
            return model.getValueAt(row, index);
        }

        @Override
        public Integer getIdentifier() {
            return row;
        }
    }
}
