/*
 * Dialog panel that empties interface tables. The chosen PBU's request/response and execution
 * report tables are emptied through its own connection, and the public data and external reference
 * tables through the shared public connection. A combo listener keeps the PBU table labels in step
 * with the selection, while transferData decides once whether the public boxes show. doOk builds
 * two parallel lists, entity classes and table names, in box order, asks for confirmation, opens
 * only the connections those tables need, and truncates in list order, recording each emptied
 * table for the final message.
 */
package sse.ngts.ezstep.plugin.view.ui.def;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

import sse.ngts.common.core.model.Entity;
import sse.ngts.common.core.util.ValidityUtil;
import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.common.plugin.view.ui.swing.dialog.JEzDialog;
import sse.ngts.common.plugin.view.ui.swing.dialog.JEzDialogInterface;
import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;
import sse.ngts.ezstep.core.config.EzStepConfig;
import sse.ngts.ezstep.core.config.PbuConfigManager;
import sse.ngts.ezstep.core.model.BrokerDbConn;
import sse.ngts.ezstep.core.model.PBU;
import sse.ngts.ezstep.plugin.view.ui.ViewUtils;
import sse.ngts.ezstep.core.model.entity.ExecReport;
import sse.ngts.ezstep.core.model.entity.ExternalRefData;
import sse.ngts.ezstep.core.model.entity.PubData;
import sse.ngts.ezstep.core.model.entity.ReqResp;
import sse.ngts.ezstep.plugin.database.jdbc.JDBCPersistence;

/**
 * 清理接口表数据对话框：选择PBU及其申报响应表、成交回报表，以及（配置了[PubTable]时）公共数据表、外部参考数据表，
 * 确认后清空勾选的表。
 *
 */
public class DBTruncatePanel extends JEzPanel implements JEzDialogInterface {

	private static final long serialVersionUID = -6012913516245718334L;

	private static final Logger log = Logger.getLogger(DBTruncatePanel.class);

	private JPanel jPanelCfg = new JPanel();
	private JLabel jLabelPbu = new JLabel();
	JComboBox jComboBoxPbu = new JComboBox();
	JCheckBox jCheckBoxReqResp = new JCheckBox();
	JCheckBox jCheckBoxExecReport = new JCheckBox();
	JCheckBox jCheckBoxPubData = new JCheckBox();
	JCheckBox jCheckBoxExternalRefData = new JCheckBox();

	/**
	 * Built on the first showAsDialog and kept, so ticks and the selection carry over between
	 * openings.
	 */
	private JEzDialog dialog;

	/**
	 * Layout comes first so the listener is in place; transferData then fills the combo and the
	 * labels.
	 */
	public DBTruncatePanel() {
		jbInit();
		transferData();
	}

	private void jbInit() {
		jLabelPbu.setText("PBU：");
		// The table names on the PBU's check boxes follow the chosen PBU.
		jComboBoxPbu.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Runs for both the deselect and the select event of one change. Each run reads
				// the current selection, so the labels end up showing the new PBU's tables.
				showPbuTables();
			}
		});

		jPanelCfg.setBorder(new TitledBorder("清理接口表数据"));
		jPanelCfg.setLayout(new GridBagLayout());
		jPanelCfg.add(jLabelPbu, 	new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		jPanelCfg.add(jComboBoxPbu, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		jPanelCfg.add(jCheckBoxReqResp, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		jPanelCfg.add(jCheckBoxExecReport, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		jPanelCfg.add(jCheckBoxPubData, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		jPanelCfg.add(jCheckBoxExternalRefData, new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		setLayout(new GridBagLayout());
		add(jPanelCfg, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * 下拉框列出PBU名称；公共数据表只在配置了[PubTable]时显示，外部参考数据表还须配置了表名。
	 */
	private void transferData() {
		jComboBoxPbu.setModel(ViewUtils.createPbuNameModel());
		// Called directly so the labels show the tables of the initially selected PBU without
		// relying on the listener.
		showPbuTables();

		BrokerDbConn pubConn = PbuConfigManager.getInstance().getPubDataDbConnection();
		if (pubConn != null) {
			jCheckBoxPubData.setText("公共数据表 " + pubConn.getPubDataTable());
			jCheckBoxExternalRefData.setText("外部参考数据表 " + pubConn.getExternalRefDataTable());
		}
		// doOk reads isVisible, so a hidden box is never truncated even if it is ticked.
		jCheckBoxPubData.setVisible(pubConn != null);
		jCheckBoxExternalRefData.setVisible(pubConn != null
				&& ValidityUtil.isValid(pubConn.getExternalRefDataTable()));
	}

	private void showPbuTables() {
		PBU pbu = getSelectedPbu();
		// With no PBU selected, the labels keep their previous text.
		if (pbu == null) {
			return;
		}
		BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
		jCheckBoxReqResp.setText("申报响应表 " + bdc.getReqRespTable());
		jCheckBoxExecReport.setText("成交回报表 " + bdc.getExecReportTable());
	}

	private PBU getSelectedPbu() {
		return PbuConfigManager.getInstance().getPbu((String) jComboBoxPbu.getSelectedItem());
	}

	/**
	 * Checks run in order: a PBU, at least one ticked table, then the user's confirmation. The
	 * tables are emptied in the order shown; the first failure stops and is reported with the
	 * tables emptied before it.
	 */
	public boolean doOk() {
		PBU pbu = getSelectedPbu();
		if (pbu == null) {
			showMessage("请选择PBU", "错误", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
		BrokerDbConn pubConn = PbuConfigManager.getInstance().getPubDataDbConnection();
		List<Class<? extends Entity>> entityClasses = new ArrayList<Class<? extends Entity>>();
		List<String> tables = new ArrayList<String>();
		if (jCheckBoxReqResp.isSelected()) {
			entityClasses.add(ReqResp.class);
			tables.add(bdc.getReqRespTable());
		}
		if (jCheckBoxExecReport.isSelected()) {
			entityClasses.add(ExecReport.class);
			tables.add(bdc.getExecReportTable());
		}
		// Entries before this index are PBU tables and the rest are public. For example, ticking
		// request/response and public data gives [ReqResp, PubData] with 1 here, so both
		// connections are opened.
		int pbuTableCount = entityClasses.size();
		if (jCheckBoxPubData.isVisible() && jCheckBoxPubData.isSelected()) {
			entityClasses.add(PubData.class);
			// These boxes can be visible only if a public connection existed when transferData
			// ran.
			tables.add(pubConn.getPubDataTable());
		}
		if (jCheckBoxExternalRefData.isVisible() && jCheckBoxExternalRefData.isSelected()) {
			entityClasses.add(ExternalRefData.class);
			tables.add(pubConn.getExternalRefDataTable());
		}
		// With nothing ticked, the warning comes before any confirmation or connection.
		if (entityClasses.size() == 0) {
			showMessage("请勾选需要清理的表", "提示", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (!confirm("确认要清空以下表的数据么？\n" + String.join(", ", tables), "清理确认")) {
			return false;
		}

		// A name is added only after its truncate returns, so on failure this lists exactly the
		// tables already emptied.
		List<String> emptied = new ArrayList<String>();
		try {
			JDBCPersistence persistence = JDBCPersistence.getInstance();
			// The PBU's own connection for its tables, the shared connection for the public ones.
			if (pbuTableCount > 0) {
				persistence.connect(pbu);
			}
			// The shared connection is opened only when at least one public table is listed.
			if (entityClasses.size() > pbuTableCount) {
				persistence.connect();
			}
			for (int i = 0; i < entityClasses.size(); i++) {
				// Index i pairs each class with its table name, because both lists were filled in
				// the same order.
				persistence.truncate(pbu, entityClasses.get(i));
				emptied.add(tables.get(i));
				log.info(pbu.getName() + " manually truncate table " + tables.get(i));
			}
		} catch (Throwable t) {
			// For example, if request/response is emptied and execution report then fails, the
			// message shows the error and the first table, and any later tables are left as they
			// were.
			log.error(pbu.getName() + " truncate tables failed", t);
			String msg = "清理失败：" + t.getMessage();
			if (emptied.size() > 0) {
				msg = msg + "\n已清空：" + String.join(", ", emptied);
			}
			showMessage(msg, "错误", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		showMessage("已清空：" + String.join(", ", emptied), "提示", JOptionPane.INFORMATION_MESSAGE);
		return true;
	}

	/**
	 * 显示提示框
	 */
	protected void showMessage(String message, String title, int messageType) {
		JOptionPane.showMessageDialog(this, message, title, messageType);
	}

	/**
	 * 显示确认框
	 * 
	 * @return 选择“是”时为true
	 */
	protected boolean confirm(String message, String title) {
		// Closing the box instead of answering also yields false.
		return JOptionPane.showConfirmDialog(this, message, title,
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/**
	 * Only JEzDialog.OK is checked; every other button returns true without validation.
	 */
	public boolean perform(int nResourceID) {
		switch (nResourceID) {
		case JEzDialog.OK:
			return doOk();
		default:
			return true;
		}
	}

	public void showAsDialog() {
		// Reopening refreshes neither the PBU list nor the visibility of the public boxes, since
		// transferData runs only in the constructor.
		if (dialog == null) {
			dialog = new JEzDialog(
					UIManager.getInstance().getFrame(), this, this, 10,
					EzStepConfig.getInstance().getAppTitle()+"清理接口表数据");
			dialog.setSize(new Dimension(360, 280));
			dialog.centerDialog();
		}
		dialog.setVisible(true);
	}

}
