/*
 * Tests JEzTableRowSorter on three rows: apple 1, banana 2, cherry 3. A recording renderer
 * captures what the sorter marks. Compare mode keeps all rows visible and marks the matching view
 * rows, sorting moves the marks, and normal mode or disabled compare mode hides rows and clears
 * the marks.
 */
package sse.ngts.common.plugin.view.ui.swing.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;

import org.junit.Before;
import org.junit.Test;

public class JEzTableRowSorterTest {

    /** Records the rows the sorter marks. */
    private static class MarkingRenderer extends DefaultTableCellRenderer
            implements SorterTableCellRenderer {
        private static final long serialVersionUID = 1L;
        /**
         * Null until the sorter calls setRownums, and null again whenever the sorter leaves
         * compare mode.
         */
        List<Integer> rownums;

        @Override
        public void setRownums(List<Integer> rownums) {
            this.rownums = rownums;
        }
    }

    private JEzTable table;
    private JEzTableRowSorter<JEzTableModel> sorter;
    private MarkingRenderer renderer;

    @Before
    public void setUp() {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        rows.add(new ArrayList<Object>(Arrays.<Object>asList("apple", "1")));
        rows.add(new ArrayList<Object>(Arrays.<Object>asList("banana", "2")));
        rows.add(new ArrayList<Object>(Arrays.<Object>asList("cherry", "3")));
        JEzTableModel model = new JEzTableModel(rows, Arrays.asList("fruit", "n"));
        table = new JEzTable(model);
        renderer = new MarkingRenderer();
        table.setCellRenderer(renderer);
        // The sorter gets the table so that its markRows can reach the column renderers.
        sorter = new JEzTableRowSorter<JEzTableModel>(table, model);
        table.setRowSorter(sorter);
    }

    @Test
    public void compareModeMarksRowsInsteadOfHidingThem() {
        // regexFilter finds "an" anywhere in a cell, so only banana, model row 1, matches; with
        // nothing sorted, its view row is also 1.
        sorter.setRowFilter(RowFilter.regexFilter("an"), true, true);

        assertEquals(3, table.getRowCount());
        assertEquals(Arrays.asList(1), renderer.rownums);
    }

    @Test
    public void compareModeMarksViewRowsAfterSorting() {
        sorter.setRowFilter(RowFilter.regexFilter("apple"), true, true);
        // Descending by fruit gives cherry, banana, apple, so apple moves from model row 0 to view
        // row 2. Setting the sort keys re-sorts, and the overridden sort() marks the rows again.
        sorter.setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.DESCENDING)));

        assertEquals(Arrays.asList(2), renderer.rownums);
    }

    @Test
    public void normalModeFilters() {
        sorter.setRowFilter(RowFilter.regexFilter("an"), true, true);
        // Switching compare off turns the same filter into hiding, which leaves banana alone, and
        // sends null to the renderer.
        sorter.setRowFilter(RowFilter.regexFilter("an"), true, false);

        assertEquals(1, table.getRowCount());
        assertEquals("banana", table.getValueAt(0, 0));
        assertNull(renderer.rownums);

        // Compare requested but not enabled still hides rows.
        sorter.setRowFilter(RowFilter.regexFilter("an"), false, true);
        assertEquals(1, table.getRowCount());

        sorter.setRowFilter(null, true, false);
        assertEquals(3, table.getRowCount());
    }
}
