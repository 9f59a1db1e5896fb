/*
 * Empty JPanel subclass serving as a common base type for panels.
 */
package sse.ngts.common.plugin.view.ui.swing.pane;

import javax.swing.JPanel;

/**
 * 面板的基类。
 */
public class JEzPanel extends JPanel {

    private static final long serialVersionUID = -7817432930582127305L;
}
