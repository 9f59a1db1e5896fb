/*
 * Wraps a single PbuTablePanel that fills the whole area, creating it in the constructor. It
 * passes background colour changes to itself and to that table panel, and getPbuTablePanel hands
 * callers the same instance.
 */
package sse.ngts.ezstep.plugin.view.ui.def;

import java.awt.BorderLayout;
import java.awt.Color;

import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;

/**
 * 主窗口的内容面板：PBU列表。
 */
public class MainPanel extends JEzPanel {

	private static final long serialVersionUID = 3712509862127064913L;

	private PbuTablePanel pbuTablePanel;

	public MainPanel() {
		jbInit();
	}

	private void jbInit() {
		pbuTablePanel = new PbuTablePanel();
		setLayout(new BorderLayout());
		add(pbuTablePanel, BorderLayout.CENTER);
	}

	/**
	 * 设置表示环境（生产/测试）的背景色：本面板、过滤栏及表格空白处
	 */
	public void setEnvBackground(Color background) {
		setBackground(background);
		pbuTablePanel.setEnvBackground(background);
	}

	public PbuTablePanel getPbuTablePanel() {
		return pbuTablePanel;
	}
}
