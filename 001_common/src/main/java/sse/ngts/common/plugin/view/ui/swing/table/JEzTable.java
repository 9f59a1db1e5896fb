/*
 * JTable that hands selected rows back as whole model rows, including any extra elements past the
 * visible columns. getSelectRow and getSelectRows convert view indexes to model indexes, so they
 * stay correct while sorting is on; both cast the model to JEzTableModel. Alternate-row shading is
 * applied in prepareRenderer and can be switched on or off at runtime.
 */
package sse.ngts.common.plugin.view.ui.swing.table;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * 表格：可隔行变色、开关排序，选中行以模型的整行（List&lt;Object&gt;）取得。模型须为JEzTableModel。
 */
public class JEzTable extends JTable {

    private static final long serialVersionUID = -1166005843829779584L;

    /**
     * 隔行变色时奇数行的背景色
     */
    private static final Color ROTATION_COLOR = new Color(235, 242, 250);

    private boolean rotationRowColor = false;

    public JEzTable(TableModel model) {
        super(model);
    }

    /**
     * @param rotationRowColor 是否隔行变色
     */
    public void setRotationRowColor(boolean rotationRowColor) {
        this.rotationRowColor = rotationRowColor;
        // Repaints so that the new shading setting shows at once.
        repaint();
    }

    /**
     * 打开或关闭点击表头排序
     */
    public void setRowSorting(boolean rowSorting) {
        setAutoCreateRowSorter(rowSorting);
        if (!rowSorting) {
            // Turning auto-creation off does not remove an existing sorter, so it is removed here
            // to restore model order.
            setRowSorter(null);
        }
    }

    /**
     * 为所有列设置同一个渲染器
     */
    public void setCellRenderer(TableCellRenderer renderer) {
        // Only the columns present at call time get the renderer; columns added later keep their
        // defaults.
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            getColumnModel().getColumn(i).setCellRenderer(renderer);
        }
    }

    /**
     * @return 选中的第一行在模型中的整行，没有选中时为null
     */
    public List<Object> getSelectRow() {
        int viewRow = getSelectedRow();
        if (viewRow < 0) {
            return null;
        }
        return ((JEzTableModel) getModel()).getRow(convertRowIndexToModel(viewRow));
    }

    /**
     * @return 所有选中行在模型中的整行，按视图顺序
     */
    public List<List<Object>> getSelectRows() {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        for (int viewRow : getSelectedRows()) {
            rows.add(((JEzTableModel) getModel()).getRow(convertRowIndexToModel(viewRow)));
        }
        return rows;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component comp = super.prepareRenderer(renderer, row, column);
        // Renderers that mark rows themselves keep their own background.
        if (rotationRowColor && !isRowSelected(row)
                && !(renderer instanceof SorterTableCellRenderer)) {
            // Even view rows, row 0 among them, keep the table background and odd rows get
            // ROTATION_COLOR; selected rows keep the selection colour.
            comp.setBackground(row % 2 == 0 ? getBackground() : ROTATION_COLOR);
        }
        return comp;
    }
}
