package sse.ngts.common.plugin.view.ui.swing.table;

import java.util.List;

import javax.swing.table.TableCellRenderer;

/**
 * 可标记行的渲染器：JEzTableRowSorter在比较模式下把匹配的行（视图行号）交给它，而不过滤。
 */
public interface SorterTableCellRenderer extends TableCellRenderer {

    /**
     * @param rownums 需要标记的视图行号，null表示不标记
     */
    void setRownums(List<Integer> rownums);
}
