/*
 * Builds a small settings panel where the user picks a backend platform and types an environment
 * number, hosted in a JEzDialog. The constructor lays out the widgets and loads the current values
 * from EzStepConfig. showAsDialog creates the dialog on first use, and the dialog's OK button goes
 * through perform to doOk. doOk refuses while any PBU is running, checks the number, rejects an
 * unchanged pair, then writes both values to EzStepConfig. fireEnvNoChg then retitles the dialog,
 * stores the numeric platform in the user context and fires two chain events.
 */
package sse.ngts.ezstep.plugin.view.ui.def;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.common.plugin.view.ui.swing.dialog.JEzDialog;
import sse.ngts.common.plugin.view.ui.swing.dialog.JEzDialogInterface;
import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;
import sse.ngts.common.plugin.view.ui.swing.text.SimpleDocument;
import sse.ngts.ezstep.core.EnvMgr;
import sse.ngts.ezstep.core.UserContext;
import sse.ngts.ezstep.core.chain.EzSTEPEID;
import sse.ngts.ezstep.core.config.EzStepConfig;
import sse.ngts.ezstep.core.config.PbuConfigManager;
import sse.ngts.ezstep.core.model.PBU;

/**
 * 环境号设置对话框。
 *
 */
public class EnvNoCfgDlg extends JEzPanel implements JEzDialogInterface {

	private static final long serialVersionUID = -2671138370632558548L;

	private JLabel jLabelEnv = new JLabel();
	private JTextField jTextFieldEnvNo = new JTextField();
	private JLabel jLabelGuide = new JLabel();
	
	private JPanel jPanelCfg = new JPanel();
	private JLabel jLabelPlatform = new JLabel();
	private JComboBox jComboBoxPlatform = new JComboBox();
	
	/**
	 * Stays null until the first showAsDialog call, and both resetTitle and the Enter-key listener
	 * dereference it, so doOk is only reachable through the shown dialog.
	 */
	private JEzDialog dialog;
		
	public EnvNoCfgDlg() {
		jbInit();
		// Must follow jbInit: setDocument would otherwise swap out the document holding the loaded
		// text, and the combo box would still have an empty model when its selection is set.
		transferData();
	}
	
	public void resetTitle() {
		dialog.setTitle(EzStepConfig.getInstance().getAppTitle()+"配置"+
				EzStepConfig.getInstance().getTitleAlert());
	}
	
	private void jbInit() {
		
		// 环境号文本框
		SimpleDocument envDoc = new SimpleDocument();
		envDoc.setMaxLength(2);
		jTextFieldEnvNo.setDocument(envDoc);
		
		// Enter in the field clicks the same button that perform routes to doOk (JEzDialog.OK).
		// The listener only fires once the dialog is shown, so dialog is set by then.
		jTextFieldEnvNo.addKeyListener(new KeyAdapter() {
			
			public void keyTyped(KeyEvent e) {
				if (e.getKeyChar() == KeyEvent.VK_ENTER) {
					dialog.getButtonInstance(JEzDialog.OK).doClick();
				}
			}
		});
		
		jLabelPlatform.setText("后台平台");
		// transferData selects the configured platform from these three entries. If the configured
		// value is not one of them, the non-editable combo box ignores it and keeps "ATP", the
		// first item.
		jComboBoxPlatform.setModel(new DefaultComboBoxModel(new String[]{"ATP","DTP","ITP"}));
				
		jLabelEnv.setText("后台环境号：");
		jLabelGuide.setText("<html>如果您需要连接生产环境，请设置生产环境的平台及环境号<br>" +
				"如果您进行测试，则请设置上交所所通知的测试平台及环境号<br></html>");
		
		TitledBorder envTitleBdr = new TitledBorder("环境号");
		jPanelCfg.setBorder(envTitleBdr);
		
		jPanelCfg.setLayout(new GridBagLayout());
		jPanelCfg.add(jLabelPlatform, 	new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		jPanelCfg.add(jComboBoxPlatform, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		jPanelCfg.add(jLabelEnv, 		new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		jPanelCfg.add(jTextFieldEnvNo, 	new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		
		// The guide text spans both columns under the two label and input rows.
		jPanelCfg.add(jLabelGuide, 		new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		setLayout(new GridBagLayout());
		add(jPanelCfg, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0));
		
	}
		
	public boolean doOk() {
		// A null list skips this check. Otherwise a single PBU in RUN status is enough to block
		// the change.
		List<PBU> pbus = PbuConfigManager.getInstance().getPbus();
		if ( pbus != null ) {
			for ( PBU pbu : pbus ) {
				if ( pbu.getStatus() == PBU.Status.RUN ) {
					JOptionPane.showConfirmDialog(
		                 this, "请在停止所有交易员之后再修改EzSTEP配置", "错误",
		                 JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		String envNoStr = jTextFieldEnvNo.getText();
		if (! validateEnvNo(envNoStr)) {
			return false;
		}
		String platform = (String)jComboBoxPlatform.getSelectedItem();
		// This is an exact string comparison against the stored values, so "07" against a stored
		// "7" counts as a change and is saved.
		if ( EzStepConfig.getInstance().getEnvNo().equals(envNoStr) &&
				EzStepConfig.getInstance().getPlatform().equals(platform) ) {
			JOptionPane.showConfirmDialog(
					UIManager.getInstance().getFrame(), "后台平台和环境号未发生变化", "错误",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// 设置到配置类
		EzStepConfig.getInstance().setEnvNo(envNoStr);
		EzStepConfig.getInstance().setPlatform(platform);
		fireEnvNoChg(platform);
		return true;
	}
	
	/**
	 * Static and self-reporting: it shows its own error box and returns false, so callers only
	 * need to check the result.
	 */
	public static boolean validateEnvNo(String envNoStr) {
		try {
			// Integer.valueOf throws for empty or non-numeric text. Negative values are turned
			// into the same exception so they share one error box, while 0 and above pass.
			int envNo = Integer.valueOf(envNoStr);
			if (envNo<0) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException nfe) {
			JOptionPane.showConfirmDialog(
					UIManager.getInstance().getFrame(), "环境号必须为正整数", "错误",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * Runs only after the new values are saved. The order matters: title first, then the user
	 * context, then the two events.
	 */
	private void fireEnvNoChg(String platform) {	
		//更换窗口主面板框体标题
		resetTitle();
		
		//获取详细的平台标识
		int intPlatform = UserContext.convertPlatform(platform);
		// The int form is stored in the user context before the event fires, so handlers of event
		// 1 can read it from either place.
		EnvMgr.getInstance().getUserContext().setPlatform(intPlatform);
		//更换用户操作对象里的平台属性
    	Event event = new SimpleEvent(1, intPlatform, null, null);
    	ChainServiceImpl.getInstance().getChain().fireEvent(event);
    	
    	//更换pbu配置表格列内容
    	Event e = new SimpleEvent(EzSTEPEID.EID_ENVNO_CHG, null, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(e);
	}
	
	private void transferData() {
		// Concatenating with "" turns whatever getEnvNo returns into the field's text.
		jTextFieldEnvNo.setText(""+EzStepConfig.getInstance().getEnvNo());
		jComboBoxPlatform.setSelectedItem(EzStepConfig.getInstance().getPlatform());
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
		// The dialog is built once per panel instance. Each click on the menu item creates a new
		// panel, so each click also builds a new dialog.
		if (dialog == null) {
			dialog = new JEzDialog(
					UIManager.getInstance().getFrame(), this, this, 10,
					EzStepConfig.getInstance().getAppTitle()+"环境配置");
			dialog.setSize(new Dimension(360, 250));
			dialog.centerDialog();
		}
		// Focus is requested on the number field before the dialog is shown, so typing and Enter
		// go there.
		jTextFieldEnvNo.requestFocus();
		dialog.setVisible(true);
	}

}
