/*
 * Shows a small dialog in which the user picks one configured PBU from a combo box and, on OK,
 * announces a forced logout of it on the event chain. The constructor lays out the widgets and
 * fills the combo box once. perform sends the OK button to doOk, which looks the chosen name up in
 * PbuConfigManager, logs it and fires one event carrying the PBU, an operation type and this
 * panel. showAsDialog builds the dialog on first use and reuses it afterwards.
 */
package sse.ngts.ezstep.plugin.view.ui.def;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.common.plugin.view.ui.swing.dialog.JEzDialog;
import sse.ngts.common.plugin.view.ui.swing.dialog.JEzDialogInterface;
import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;
import sse.ngts.ezstep.core.chain.EzSTEPEID;
import sse.ngts.ezstep.core.config.EzStepConfig;
import sse.ngts.ezstep.core.config.PbuConfigManager;
import sse.ngts.ezstep.core.model.PBU;
import sse.ngts.ezstep.plugin.view.ui.ViewUtils;

/**
 * 强制注销PBU对话框。
 *
 */
public class ForceLogoutPanel extends JEzPanel implements JEzDialogInterface {

	private static final long serialVersionUID = 3470950186432755417L;

	private static final Logger log = Logger.getLogger(ForceLogoutPanel.class);

	private JPanel jPanelCfg = new JPanel();
	private JLabel jLabelPbu = new JLabel();
	/**
	 * Package-private rather than private, and ForceLogoutPanelTest sets its selection directly.
	 */
	JComboBox jComboBoxPbu = new JComboBox();

	/**
	 * Created lazily by showAsDialog and then kept, so repeated calls show the same window, and
	 * this same panel keeps whatever was last selected.
	 */
	private JEzDialog dialog;

	public ForceLogoutPanel() {
		jbInit();
		transferData();
	}

	private void jbInit() {
		jLabelPbu.setText("PBU：");

		jPanelCfg.setBorder(new TitledBorder("强制注销"));
		jPanelCfg.setLayout(new GridBagLayout());
		jPanelCfg.add(jLabelPbu, 	new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		jPanelCfg.add(jComboBoxPbu, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

		setLayout(new GridBagLayout());
		add(jPanelCfg, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * 下拉框列出PbuConfigManager中的PBU名称
	 */
	private void transferData() {
		// doOk casts the selected item to String and looks it up by name, so the items of this
		// model are used as PBU name strings.
		jComboBoxPbu.setModel(ViewUtils.createPbuNameModel());
	}

	/**
	 * 为选中的PBU发出强制注销事件，事件的owner为PBU名称。
	 */
	public boolean doOk() {
		String name = (String) jComboBoxPbu.getSelectedItem();
		PBU pbu = PbuConfigManager.getInstance().getPbu(name);
		// Any name for which getPbu returns null stops here with an error message, and doOk
		// returns false without firing anything.
		if (pbu == null) {
			showMessage("请选择需要注销的PBU", "错误", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// For PBU 10002000002 the text is "10002000002 manually force logout". It is both logged
		// and passed as the last SimpleEvent argument.
		String txt = pbu.getName() + " manually force logout";
		log.info(txt);
		// The same map keys as the batch start/stop events.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pbu", pbu);
		map.put("operationType", "FORCE");
		map.put("trigger", this);
		// The owner argument is the PBU name. ForceLogoutPanelTest checks getOwner() against the
		// chosen name and checks that the map's "pbu" entry is the very instance PbuConfigManager
		// holds.
		Event event = new SimpleEvent(EzSTEPEID.EID_PBU_FORCE_LOGOUT, map, pbu.getName(), txt);
		// doOk returns true as soon as fireEvent returns.
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
		return true;
	}

	/**
	 * 显示提示框
	 */
	protected void showMessage(String message, String title, int messageType) {
		// Protected so tests can override it and collect the messages instead of opening a modal
		// box.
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
		// Size and centering are applied only when the dialog is created. Later calls just make
		// the existing dialog visible again.
		if (dialog == null) {
			dialog = new JEzDialog(
					UIManager.getInstance().getFrame(), this, this, 10,
					EzStepConfig.getInstance().getAppTitle()+"强制注销PBU");
			dialog.setSize(new Dimension(320, 160));
			dialog.centerDialog();
		}
		dialog.setVisible(true);
	}

}
