/*
 * Covers PbuTablePanel using the two PBUs from DefTestSupport. The tests check select-all and
 * unselect-all, clicks that land inside or outside the check column, the row refresh after a
 * status change raised through the event chain, and row selection while a filter hides one PBU.
 * Clicks are dispatched as synthetic mouse events on the Swing thread.
 */
package sse.ngts.ezstep.plugin.view.ui.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import sse.ngts.common.plugin.view.ui.swing.UIConstant;
import sse.ngts.common.plugin.view.ui.swing.table.JEzTableRowSorter;
import sse.ngts.ezstep.core.config.PbuConfigManager;
import sse.ngts.ezstep.core.model.PBU;

public class PbuTablePanelTest {

	@BeforeClass
	public static void setUp() throws Exception {
		DefTestSupport.loadPbus();
	}

	@Test
	public void selectAllThenUnselectAll() {
		PbuTablePanel panel = new MainPanel().getPbuTablePanel();
		panel.changeAllPbuCheckStatus(true);
		assertEquals(PbuConfigManager.getInstance().getPbus(), panel.getAllCheckedPbus());
		// Row 1 holds PBU2, because rows follow PbuConfigManager order, and column 0 is the check
		// column.
		assertEquals(Boolean.TRUE, panel.getTable().getValueAt(1, 0));

		panel.changeAllPbuCheckStatus(false);
		assertTrue(panel.getAllCheckedPbus().isEmpty());
		assertEquals(Boolean.FALSE, panel.getTable().getValueAt(1, 0));
	}

	@Test
	public void clickTogglesOnlyInTheCheckColumn() throws Exception {
		final PbuTablePanel panel = new PbuTablePanel();
		panel.changeAllPbuCheckStatus(false);
		final JTable table = panel.getTable();
		// y falls just inside the second row. nameX lands 2 pixels into the third column, the
		// name, past the check and lamp columns.
		int y = table.getRowHeight() + 2; // second row
		final int nameX = table.getColumnModel().getColumn(0).getWidth()
				+ table.getColumnModel().getColumn(1).getWidth() + 2;
		click(table, nameX, y);
		assertTrue(panel.getAllCheckedPbus().isEmpty());

		// x = 2 is inside column 0, so this click toggles PBU2 only.
		click(table, 2, y);
		assertEquals(Arrays.asList(PbuConfigManager.getInstance().getPbu(DefTestSupport.PBU2)),
				panel.getAllCheckedPbus());
		assertEquals(Boolean.TRUE, table.getValueAt(1, 0));
	}

	@Test
	public void lampEventRefreshesRow() throws Exception {
		PbuTablePanel panel = new PbuTablePanel();
		PBU pbu = PbuConfigManager.getInstance().getPbu(DefTestSupport.PBU1);
		try {
			// setStatus changes the lamp, which fires 200001124 on the chain.
			pbu.setStatus(PBU.Status.RUN);
			// The empty task queued with invokeAndWait returns only after the refresh queued
			// earlier with invokeLater has run.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			assertSame(UIConstant.ICON_GREEN, panel.getTable().getValueAt(0, 1));
			assertEquals("运行", panel.getTable().getValueAt(0, 3));
		} finally {
			// The status is set back so later tests see PBU1 stopped again.
			pbu.setStatus(PBU.Status.STOP);
		}
	}

	@Test
	public void selectionOfAFilteredTable() {
		PbuTablePanel panel = new PbuTablePanel();
		JEzTableRowSorter sorter = (JEzTableRowSorter) panel.getTable().getRowSorter();
		sorter.setRowFilter(RowFilter.regexFilter(DefTestSupport.PBU2), false, false);
		PbuConfigManager mgr = PbuConfigManager.getInstance();

		// -1 means the filtered-out PBU has no visible row. PBU2 is the only visible row, so it
		// becomes view row 0.
		assertEquals(-1, panel.setRowSelection(mgr.getPbu(DefTestSupport.PBU1)));
		assertEquals(0, panel.setRowSelection(mgr.getPbu(DefTestSupport.PBU2)));
		assertEquals(0, panel.getTable().getSelectedRow());
	}

	/**
	 * Sends a single left click and returns only after it has been dispatched on the Swing thread.
	 */
	private static void click(final JTable table, final int x, final int y) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
						System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}
}
