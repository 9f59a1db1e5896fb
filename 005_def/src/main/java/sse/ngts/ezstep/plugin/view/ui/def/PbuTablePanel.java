/*
 * Shows every PBU known to PbuConfigManager as a table row with a check box, status lamp, name and
 * status text, and each row is backed by the PBU object itself. Rows are refreshed in place by
 * matching PBU, and unmatched PBUs are appended; this class removes no rows. The check state lives
 * on the PBU through setChecked, so clicks on the check column and select-all both change the
 * model and then redraw the affected rows. A handler registered at construction refreshes the rows
 * on the Swing thread when lamp, trader-status or environment-number events arrive, and starts
 * beeping on a beep event.
 */
package sse.ngts.ezstep.plugin.view.ui.def;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleHandler;
import sse.ngts.common.core.plugin.PluginManager;
import sse.ngts.common.plugin.view.ui.UIUtils;
import sse.ngts.common.plugin.view.ui.swing.table.AbstractModelTablePanel;
import sse.ngts.common.plugin.view.ui.swing.table.ModelTableModel;
import sse.ngts.ezstep.core.chain.EzSTEPEID;
import sse.ngts.ezstep.core.config.PbuConfigManager;
import sse.ngts.ezstep.core.model.PBU;

/**
 * PBU列表：勾选、状态灯、PBU名称、状态。点击勾选列切换PBU的勾选状态；PBU的状态灯、状态或环境号变化时刷新各行。
 */
public class PbuTablePanel extends AbstractModelTablePanel<PBU> {

	private static final long serialVersionUID = -5186386870370446925L;

	/**
	 * The four column arrays are parallel: index i of each gives the header, code, class and width
	 * of column i. convertModelToRow must add its values in the same order.
	 */
	private static final String[] COLUMN_NAMES = { "选择", "状态灯", "PBU", "状态" };

	private static final String[] COLUMN_CODES = { "checked", "lamp", "name", "status" };

	private static final Class[] COLUMN_CLASSES = { Boolean.class, Icon.class, String.class,
			String.class };

	private static final int[] COLUMN_WIDTHS = { 40, 60, 150, 100 };

	/**
	 * 勾选列的序号
	 */
	private static final int CHECK_COLUMN = 0;

	private JPanel filterPanel;

	public PbuTablePanel() {
		initTable(true);
		filterPanel = getFilterPanel();
		add(filterPanel, BorderLayout.NORTH);
		refreshPbuRows();
		// Each panel builds its own handler instance, and that handler's refreshPbuRows call acts
		// on this panel's table.
		PluginManager.getInstance().getHandlerMgr().registerHandler("PbuTable-Handler",
				new PbuTableHandler());
	}

	/**
	 * 按PbuConfigManager中的PBU刷新各行，表格中没有的PBU加在末尾
	 */
	public void refreshPbuRows() {
		List<PBU> pbus = PbuConfigManager.getInstance().getPbus();
		if (pbus == null) {
			return;
		}
		for (PBU pbu : pbus) {
			// updateRow returning false means no row holds this PBU yet, and only then is the PBU
			// appended. On the first load both test PBUs go through addRow, in PbuConfigManager
			// order.
			if (!updateRow(pbu)) {
				addRow(pbu);
			}
		}
	}

	/**
	 * 全选或取消全选
	 * 
	 * @param checked
	 *            true 全选，false 取消全选
	 */
	public void changeAllPbuCheckStatus(boolean checked) {
		List<PBU> pbus = getAllRowsModels();
		if (pbus == null) {
			return;
		}
		for (PBU pbu : pbus) {
			pbu.setChecked(checked);
		}
		// One batch update after all the flags have changed, rather than a redraw for each PBU.
		updateRow(pbus);
	}

	/**
	 * @return 勾选的PBU，按表格中的顺序；没有勾选时为空列表
	 */
	public List<PBU> getAllCheckedPbus() {
		List<PBU> checked = new ArrayList<PBU>();
		List<PBU> pbus = getAllRowsModels();
		if (pbus == null) {
			return checked;
		}
		for (PBU pbu : pbus) {
			if (pbu.getChecked()) {
				checked.add(pbu);
			}
		}
		return checked;
	}

	/**
	 * 设置过滤栏及表格空白处的背景色
	 */
	public void setEnvBackground(Color background) {
		setBackground(background);
		filterPanel.setBackground(background);
		// The viewport colour fills the area below the last row when the table is shorter than the
		// scroll pane.
		getScrollPane().getViewport().setBackground(background);
	}

	/**
	 * 点击勾选列切换该行PBU的勾选状态
	 */
	@Override
	protected void singleLeftMouseClicked(MouseEvent e) {
		int row = getTable().rowAtPoint(e.getPoint());
		int column = getTable().columnAtPoint(e.getPoint());
		// A negative index means the click missed every row or column. convertColumnIndexToModel
		// maps the view column to the model column, so only the check column toggles.
		if (row < 0 || column < 0 || getTable().convertColumnIndexToModel(column) != CHECK_COLUMN) {
			return;
		}
		PBU pbu = getRowObjectModel(row);
		pbu.setChecked(!pbu.getChecked());
		updateRow(pbu);
	}

	/**
	 * 状态灯列显示灯的图标，状态列显示状态文字
	 */
	@Override
	protected ModelTableModel<PBU> constructModelTableModel() {
		return new ModelTableModel<PBU>(new ArrayList<PBU>(), Arrays.asList(COLUMN_NAMES),
				Arrays.asList(COLUMN_CODES), Arrays.asList(COLUMN_CLASSES)) {

			private static final long serialVersionUID = 7204880731262513571L;

			@Override
			public List<Object> convertModelToRow(PBU pbu) {
				if (pbu == null) {
					return null;
				}
				List<Object> row = new ArrayList<Object>();
				row.add(pbu.getChecked());
				// The lamp level and status are turned into an icon and display text here. The PBU
				// itself is appended after the four column values.
				row.add(PBU.getWarningLevelLamp(pbu.getLamp()));
				row.add(pbu.getName());
				row.add(PBU.getStateTxt(pbu.getStatus()));
				row.add(pbu);
				return row;
			}
		};
	}

	@Override
	protected String[] getColumnsNames() {
		return COLUMN_NAMES;
	}

	@Override
	protected String[] getColumnsCodes() {
		return COLUMN_CODES;
	}

	@Override
	protected int[] getColumnWidths() {
		return COLUMN_WIDTHS;
	}

	@Override
	protected Class[] getColumnClasses() {
		return COLUMN_CLASSES;
	}

	/**
	 * 状态灯变化(200001124)、交易员状态变化(200000014)、环境号变化(200001125)时，在Swing线程中刷新各行；
	 * 报警事件(200001118)时开始报警，直到“停止报警”。
	 */
	private class PbuTableHandler extends SimpleHandler {

		@Override
		public boolean processEvent(Event event) throws Exception {
			switch (event.getId()) {
			case EzSTEPEID.EID_LAMP_CHG:
			case EzSTEPEID.EID_UPD_TRADER_STATUS:
			case EzSTEPEID.EID_ENVNO_CHG:
				// Events may arrive off the Swing thread, so the table update is deferred with
				// invokeLater. PbuTablePanelTest waits for it by queuing an empty invokeAndWait.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						refreshPbuRows();
					}
				});
				break;
			case EzSTEPEID.EID_UI_BEEP:
				UIUtils.startBeep();
				break;
			default:
				break;
			}
			// Returns true for every event id, including the ones it ignores.
			return true;
		}
	}
}
