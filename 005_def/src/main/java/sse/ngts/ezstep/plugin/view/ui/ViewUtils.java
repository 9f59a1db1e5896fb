/*
 * Shared Swing helpers for the main window. One re-titles and recolours the main frame according
 * to the environment in EzStepConfig; the other builds the PBU-name combo model that the database
 * dialogs use.
 */
package sse.ngts.ezstep.plugin.view.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.common.plugin.view.ui.EzMainFrame;
import sse.ngts.ezstep.core.config.EzStepConfig;
import sse.ngts.ezstep.core.config.PbuConfigManager;
import sse.ngts.ezstep.core.model.PBU;
import sse.ngts.ezstep.plugin.view.ui.def.MainPanel;

/**
 * 主窗口的界面工具。
 */
public class ViewUtils {

	/**
	 * 测试环境下主窗口的背景色，与生产环境的默认背景色区分
	 */
	public static final Color TEST_ENV_BACKGROUND = new Color(255, 218, 185);

	/**
	 * 按当前环境号刷新主窗口的标题和背景色：标题为软件名称加环境提示，测试环境使用TEST_ENV_BACKGROUND，
	 * 生产环境使用默认的面板背景色。
	 */
	public static void refreshMainFrameBackgroundAndTitle() {
		EzMainFrame frame = UIManager.getInstance().getFrame();
		frame.setTitle(EzStepConfig.getInstance().getAppTitle()
				+ EzStepConfig.getInstance().getTitleAlert());

		// Production takes the look and feel's default panel colour; any other environment gets
		// TEST_ENV_BACKGROUND.
		Color background = EzStepConfig.getInstance().isProdEnv()
				? javax.swing.UIManager.getColor("Panel.background") : TEST_ENV_BACKGROUND;
		Container contentPane = frame.getContentPane();
		contentPane.setBackground(background);
		// The main panel covers the content pane, so it is coloured as well.
		for (Component comp : contentPane.getComponents()) {
			if (comp instanceof MainPanel) {
				((MainPanel) comp).setEnvBackground(background);
			}
		}
		frame.repaint();
	}

	/**
	 * 下拉框列出PbuConfigManager中的PBU名称
	 */
	public static DefaultComboBoxModel createPbuNameModel() {
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		List<PBU> pbus = PbuConfigManager.getInstance().getPbus();
		// A null PBU list gives an empty model, so a combo built on it has no selection.
		if (pbus != null) {
			for (PBU pbu : pbus) {
				model.addElement(pbu.getName());
			}
		}
		return model;
	}
}
