/*
 * Edits two scheduled tasks held in TasksActiveConfig. The daily clear has an enable flag and a
 * start time; PBU start/stop has an enable flag, a start time and a stop time. The constructor
 * lays out the fields and copies the current bean values into them. On OK, doOk validates all six
 * hour and minute fields, writes them back to the beans as two-digit text, dumps the configuration
 * and then fires chain events that register or remove the matching jobs. fireScheduleEvents is
 * static, so it sends the same events from the current configuration without needing a dialog.
 */
package sse.ngts.ezstep.plugin.view.ui.def;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.common.plugin.view.ui.swing.dialog.JEzDialog;
import sse.ngts.common.plugin.view.ui.swing.dialog.JEzDialogInterface;
import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;
import sse.ngts.common.plugin.view.ui.swing.text.SimpleDocument;
import sse.ngts.ezstep.core.chain.EzSTEPEID;
import sse.ngts.ezstep.core.config.EzStepConfig;
import sse.ngts.ezstep.core.config.TasksActiveConfig;
import sse.ngts.ezstep.core.config.TasksActiveConfig.DailyClearBean;
import sse.ngts.ezstep.core.config.TasksActiveConfig.PbuStartStopBean;

/**
 * 定时任务配置对话框：日终清理的启动时间，PBU定时启停的启动、停止时间。
 *
 */
public class QuartzCfgDlg extends JEzPanel implements JEzDialogInterface {

	private static final long serialVersionUID = -4312390525163052245L;

	private static final Logger log = Logger.getLogger(QuartzCfgDlg.class);

	private JPanel jPanelDailyClear = new JPanel();
	/**
	 * The check boxes and time fields are package-private, and QuartzCfgDlgTest edits them
	 * directly.
	 */
	JCheckBox jCheckBoxClearEnable = new JCheckBox("启用定时清理");
	private JLabel jLabelClearStart = new JLabel("启动时间：");
	JTextField jTextFieldClearHour = new JTextField();
	JTextField jTextFieldClearMinute = new JTextField();

	private JPanel jPanelStartStop = new JPanel();
	JCheckBox jCheckBoxStartStopEnable = new JCheckBox("启用定时启停");
	private JLabel jLabelStart = new JLabel("启动时间：");
	JTextField jTextFieldStartHour = new JTextField();
	JTextField jTextFieldStartMinute = new JTextField();
	private JLabel jLabelStop = new JLabel("停止时间：");
	JTextField jTextFieldStopHour = new JTextField();
	JTextField jTextFieldStopMinute = new JTextField();

	private JEzDialog dialog;

	public QuartzCfgDlg() {
		jbInit();
		transferData();
	}

	private void jbInit() {
		jPanelDailyClear.setBorder(new TitledBorder("日终清理"));
		jPanelDailyClear.setLayout(new GridBagLayout());
		// A gridwidth of 4 lets the check box span the label, hour, colon and minute columns of
		// the time rows below it.
		jPanelDailyClear.add(jCheckBoxClearEnable, new GridBagConstraints(0, 0, 4, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// Row 0 holds the check box, so the time rows start at row 1.
		addTimeRow(jPanelDailyClear, 1, jLabelClearStart, jTextFieldClearHour, jTextFieldClearMinute);

		jPanelStartStop.setBorder(new TitledBorder("PBU定时启停"));
		jPanelStartStop.setLayout(new GridBagLayout());
		jPanelStartStop.add(jCheckBoxStartStopEnable, new GridBagConstraints(0, 0, 4, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		addTimeRow(jPanelStartStop, 1, jLabelStart, jTextFieldStartHour, jTextFieldStartMinute);
		addTimeRow(jPanelStartStop, 2, jLabelStop, jTextFieldStopHour, jTextFieldStopMinute);

		setLayout(new GridBagLayout());
		add(jPanelDailyClear, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		add(jPanelStartStop, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * 一行时间：标签、小时、“:”、分钟；时、分各最多两位
	 */
	private void addTimeRow(JPanel panel, int row, JLabel label, JTextField hour, JTextField minute) {
		SimpleDocument hourDoc = new SimpleDocument();
		// The field's document caps the length at two characters. The numeric range is still
		// checked in doOk.
		hourDoc.setMaxLength(2);
		hour.setDocument(hourDoc);
		hour.setPreferredSize(new Dimension(40, 20));
		SimpleDocument minuteDoc = new SimpleDocument();
		minuteDoc.setMaxLength(2);
		minute.setDocument(minuteDoc);
		minute.setPreferredSize(new Dimension(40, 20));

		// Weight 1.0 on the label and minute columns and 0.0 on the hour and colon columns puts
		// all the extra width into the outer columns. This keeps the hour field, the ":" and the
		// minute field side by side.
		panel.add(label, new GridBagConstraints(0, row, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(hour, new GridBagConstraints(1, row, 1, 1, 0.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
		panel.add(new JLabel(":"), new GridBagConstraints(2, row, 1, 1, 0.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
		panel.add(minute, new GridBagConstraints(3, row, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
	}

	private void transferData() {
		// The fields show the beans' text as it is, for example "06" and "00" from the test file.
		// No formatting is applied on load.
		DailyClearBean dailyClear = TasksActiveConfig.getDailyClearBean();
		jCheckBoxClearEnable.setSelected(dailyClear.isTimingEnable());
		jTextFieldClearHour.setText(dailyClear.getStartHour());
		jTextFieldClearMinute.setText(dailyClear.getStartMinute());

		PbuStartStopBean startStop = TasksActiveConfig.getPbuStartStopBean();
		jCheckBoxStartStopEnable.setSelected(startStop.isTimingEnable());
		jTextFieldStartHour.setText(startStop.getStartHour());
		jTextFieldStartMinute.setText(startStop.getStartMinute());
		jTextFieldStopHour.setText(startStop.getStopHour());
		jTextFieldStopMinute.setText(startStop.getStopMinute());
	}

	/**
	 * Every hour must be 0 to 23 and every minute 0 to 59. The first bad field is reported and
	 * nothing is changed; otherwise both beans are set, as two-digit text, written to file, and the
	 * jobs are registered or removed to match.
	 */
	public boolean doOk() {
		// The || chain stops at the first failing check, so only one message appears and focus
		// goes to that field. For example, a start hour of "24" fails the third check after both
		// daily-clear fields have passed.
		if (!validateTime(jTextFieldClearHour, 23, "日终清理启动时间的小时")
				|| !validateTime(jTextFieldClearMinute, 59, "日终清理启动时间的分钟")
				|| !validateTime(jTextFieldStartHour, 23, "PBU定时启动时间的小时")
				|| !validateTime(jTextFieldStartMinute, 59, "PBU定时启动时间的分钟")
				|| !validateTime(jTextFieldStopHour, 23, "PBU定时停止时间的小时")
				|| !validateTime(jTextFieldStopMinute, 59, "PBU定时停止时间的分钟")) {
			return false;
		}

		DailyClearBean dailyClear = TasksActiveConfig.getDailyClearBean();
		dailyClear.setTimingEnable(jCheckBoxClearEnable.isSelected());
		// Parsing again cannot throw here, because validateTime already accepted the same text and
		// nothing changes the text in between.
		dailyClear.setStartHour(toTimeText(jTextFieldClearHour));
		dailyClear.setStartMinute(toTimeText(jTextFieldClearMinute));

		PbuStartStopBean startStop = TasksActiveConfig.getPbuStartStopBean();
		startStop.setTimingEnable(jCheckBoxStartStopEnable.isSelected());
		startStop.setStartHour(toTimeText(jTextFieldStartHour));
		startStop.setStartMinute(toTimeText(jTextFieldStartMinute));
		startStop.setStopHour(toTimeText(jTextFieldStopHour));
		startStop.setStopMinute(toTimeText(jTextFieldStopMinute));

		// Written out before any event fires. If dump throws, no job events are sent.
		TasksActiveConfig.getInstance().dump();
		log.info("tasks active config changed");
		fireScheduleEvents();
		return true;
	}

	/**
	 * 按定时任务配置注册或删除Job：启用定时启停时注册启动、停止Job（已有的换用新的时间），禁用时删除；日终清理同样。
	 */
	public static void fireScheduleEvents() {
		// When start/stop is enabled, the login job is registered before the logout job. When it
		// is disabled, a single event removes both.
		if (TasksActiveConfig.getPbuStartStopBean().isTimingEnable()) {
			fireEvent(EzSTEPEID.EID_REGISTER_PBU_LOGIN_JOB);
			fireEvent(EzSTEPEID.EID_REGISTER_PBU_LOGOUT_JOB);
		} else {
			fireEvent(EzSTEPEID.EID_REMOVE_PBU_LOGIN_LOGOUT_JOB);
		}
		// The daily-clear event always follows the start/stop ones. Enabling only the daily clear
		// therefore gives two events: remove start/stop, then register daily clear.
		fireEvent(TasksActiveConfig.getDailyClearBean().isTimingEnable()
				? EzSTEPEID.EID_REGISTER_DAILY_CLEAR_JOB : EzSTEPEID.EID_REMOVE_DAILY_CLEAR_JOB);
	}

	private static void fireEvent(int eventId) {
		// The events carry only an id, with null data, owner and text, so any handler that needs
		// the times has to get them elsewhere.
		ChainServiceImpl.getInstance().getChain().fireEvent(new SimpleEvent(eventId, null, null, null));
	}

	/**
	 * @return 字段为0到max之间的整数时为true，否则提示并返回false
	 */
	private boolean validateTime(JTextField field, int max, String fieldName) {
		try {
			// trim lets " 7" pass. An empty field makes parseInt throw and is reported just like
			// an out-of-range value such as "-1", or "60" for a minute.
			int value = Integer.parseInt(field.getText().trim());
			if (value < 0 || value > max) {
				// An out-of-range value reuses the NumberFormatException path, so both kinds of
				// bad input show the same message.
				throw new NumberFormatException();
			}
		} catch (NumberFormatException nfe) {
			showMessage(fieldName + "必须为0到" + max + "之间的整数", "错误", JOptionPane.ERROR_MESSAGE);
			field.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * For example "7" becomes "07", the form TasksActive.json uses.
	 */
	private String toTimeText(JTextField field) {
		// By this point values are 0 to 59 at most, so the result is always two digits; "45" stays
		// "45".
		return String.format("%02d", Integer.parseInt(field.getText().trim()));
	}

	/**
	 * 显示提示框
	 */
	protected void showMessage(String message, String title, int messageType) {
		// Protected so tests can override it and record messages instead of opening a modal box.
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
		// transferData runs only in the constructor. Reopening the cached dialog therefore shows
		// the fields as they were last left, without reloading them from TasksActiveConfig.
		if (dialog == null) {
			dialog = new JEzDialog(
					UIManager.getInstance().getFrame(), this, this, 10,
					EzStepConfig.getInstance().getAppTitle()+"定时任务配置");
			dialog.setSize(new Dimension(320, 300));
			dialog.centerDialog();
		}
		dialog.setVisible(true);
	}

}
