/*
 * Dialog panel that inserts a ReqResp row holding only a record number into the chosen PBU's
 * request and response table. The constructor lays out the fields and fills the PBU combo once.
 * showAsDialog builds a JEzDialog on first use and reuses it, and the dialog's OK button reaches
 * doOk through perform. doOk validates the PBU and the number, opens the PBU's connection, inserts
 * the row, and reports success or failure both in a message box and in the log.
 */
package sse.ngts.ezstep.plugin.view.ui.def;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.common.plugin.view.ui.swing.dialog.JEzDialog;
import sse.ngts.common.plugin.view.ui.swing.dialog.JEzDialogInterface;
import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;
import sse.ngts.common.plugin.view.ui.swing.text.SimpleDocument;
import sse.ngts.ezstep.core.config.EzStepConfig;
import sse.ngts.ezstep.core.config.PbuConfigManager;
import sse.ngts.ezstep.core.model.PBU;
import sse.ngts.ezstep.plugin.view.ui.ViewUtils;
import sse.ngts.ezstep.core.model.entity.ReqResp;
import sse.ngts.ezstep.plugin.database.jdbc.JDBCPersistence;

/**
 * 插入空记录对话框：在PBU的申报响应表中插入指定记录号的空记录，用于填补记录号的缺口（见EzSTEPEID.EID_DB_REC_GAP）。
 *
 */
public class DBInsertEmptyRecordPanel extends JEzPanel implements JEzDialogInterface {

	private static final long serialVersionUID = 2690158357205137204L;

	private static final Logger log = Logger.getLogger(DBInsertEmptyRecordPanel.class);

	private JPanel jPanelCfg = new JPanel();
	private JLabel jLabelPbu = new JLabel();
	JComboBox jComboBoxPbu = new JComboBox();
	private JLabel jLabelReqNum = new JLabel();
	JTextField jTextFieldReqNum = new JTextField();

	/**
	 * Created on the first showAsDialog and kept, so later openings show this same panel with its
	 * last entries.
	 */
	private JEzDialog dialog;

	/**
	 * Layout comes first, so the combo exists before transferData gives it the PBU names.
	 */
	public DBInsertEmptyRecordPanel() {
		jbInit();
		transferData();
	}

	private void jbInit() {
		jLabelPbu.setText("PBU：");
		jLabelReqNum.setText("记录号：");

		SimpleDocument reqNumDoc = new SimpleDocument();
		// Nine digits keep every accepted value within int.
		reqNumDoc.setMaxLength(9);
		// The text is still parsed in doOk, which rejects anything that is not a positive int.
		jTextFieldReqNum.setDocument(reqNumDoc);

		jPanelCfg.setBorder(new TitledBorder("插入空记录"));
		jPanelCfg.setLayout(new GridBagLayout());
		jPanelCfg.add(jLabelPbu, 	new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		jPanelCfg.add(jComboBoxPbu, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		jPanelCfg.add(jLabelReqNum, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		jPanelCfg.add(jTextFieldReqNum, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

		setLayout(new GridBagLayout());
		add(jPanelCfg, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * 下拉框列出PbuConfigManager中的PBU名称
	 */
	private void transferData() {
		jComboBoxPbu.setModel(ViewUtils.createPbuNameModel());
	}

	/**
	 * Checks run in order: a PBU, then a positive record number. Each failure returns false
	 * before the database is touched.
	 */
	public boolean doOk() {
		// An empty list leaves no selected item, and any name that finds no PBU is stopped by the
		// check below.
		PBU pbu = PbuConfigManager.getInstance().getPbu((String) jComboBoxPbu.getSelectedItem());
		if (pbu == null) {
			showMessage("请选择PBU", "错误", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int reqNum;
		try {
			// Surrounding spaces are trimmed, so ' 42 ' gives 42. Empty text, letters, 0 and
			// negative numbers all reach the same handler and the same message.
			reqNum = Integer.parseInt(jTextFieldReqNum.getText().trim());
			if (reqNum <= 0) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException nfe) {
			showMessage("记录号必须为正整数", "错误", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Read before the insert and used only for the success message and the log.
		String table = pbu.getPbuConfig().getBrokerConn().getReqRespTable();
		try {
			// The connection is opened first because an insert on an unconnected PBU throws.
			JDBCPersistence.getInstance().connect(pbu);
			// Only the record number is set; every other column of the row stays empty.
			ReqResp reqResp = new ReqResp();
			reqResp.setId(reqNum);
			// A record number already in the table makes the insert throw on its repeated key,
			// which the catch below reports.
			JDBCPersistence.getInstance().insert(pbu, reqResp);
		} catch (Throwable t) {
			log.error(pbu.getName() + " insert empty record " + reqNum + " failed", t);
			showMessage("插入空记录失败：" + t.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Logged only after the insert has returned.
		log.info(pbu.getName() + " manually insert empty record " + reqNum + " into " + table);
		showMessage("已在" + table + "中插入空记录，记录号：" + reqNum, "提示",
				JOptionPane.INFORMATION_MESSAGE);
		return true;
	}

	/**
	 * 显示提示框
	 */
	protected void showMessage(String message, String title, int messageType) {
		JOptionPane.showMessageDialog(this, message, title, messageType);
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
		// The PBU list is not reloaded when the dialog is reopened, since transferData runs only
		// in the constructor.
		if (dialog == null) {
			dialog = new JEzDialog(
					UIManager.getInstance().getFrame(), this, this, 10,
					EzStepConfig.getInstance().getAppTitle()+"插入空记录数据");
			dialog.setSize(new Dimension(320, 180));
			dialog.centerDialog();
		}
		jTextFieldReqNum.requestFocus();
		dialog.setVisible(true);
	}

}
