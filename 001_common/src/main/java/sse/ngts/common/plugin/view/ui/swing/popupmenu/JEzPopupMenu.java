/*
 * Empty JPopupMenu subclass serving as a common base type for popup menus.
 */
package sse.ngts.common.plugin.view.ui.swing.popupmenu;

import javax.swing.JPopupMenu;

/**
 * 右键菜单的基类。
 */
public class JEzPopupMenu extends JPopupMenu {

    private static final long serialVersionUID = 6101863527461725390L;
}
