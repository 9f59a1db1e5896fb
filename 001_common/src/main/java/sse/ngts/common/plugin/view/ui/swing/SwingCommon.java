/*
 * Static Swing helpers. getParentWindow returns the argument itself when it is a window, which
 * getWindowAncestor alone would not do; otherwise it returns the enclosing window or null.
 * showPopupMenu opens a menu at the event's coordinates, relative to the component that received
 * the event.
 */
package sse.ngts.common.plugin.view.ui.swing;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Swing公共方法。
 */
public class SwingCommon {

    private SwingCommon() {
    }

    /**
     * 获取组件所在的窗口
     * 
     * @param component 组件
     * @return 组件本身（若它是窗口）或它所在的窗口，不在窗口中时为null
     */
    public static Window getParentWindow(Component component) {
        if (component instanceof Window) {
            return (Window) component;
        }
        return SwingUtilities.getWindowAncestor(component);
    }

    /**
     * 在鼠标位置弹出菜单
     * 
     * @param popup 菜单
     * @param e 鼠标事件
     */
    public static void showPopupMenu(JPopupMenu popup, MouseEvent e) {
        popup.show(e.getComponent(), e.getX(), e.getY());
    }
}
