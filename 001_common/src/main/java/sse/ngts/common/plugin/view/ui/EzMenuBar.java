/*
 * Builds the menu bar in its constructor: a System menu with a settings item that opens the
 * ConfigManager dialog over the owner frame, a separator and Exit, followed by an empty View menu.
 * Plugins reach the two menus through their getters or append whole menus with addUserDefinedMenu.
 * exit is shared by the Exit item and, through EzMainFrame, the window's close box; it ends the
 * JVM only on a Yes answer.
 */
package sse.ngts.common.plugin.view.ui;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import sse.ngts.common.plugin.config.ConfigManager;

/**
 * 主窗口菜单栏：“系统”菜单（参数设置、退出），“视图”菜单，以及插件加入的菜单。
 */
public class EzMenuBar extends JMenuBar {

    private static final long serialVersionUID = -6470381580152264217L;

    private static final Logger log = Logger.getLogger(EzMenuBar.class);

    private Frame owner;

    private JMenu systemMenu = new JMenu("系统");

    private JMenu viewMenu = new JMenu("视图");

    public EzMenuBar(Frame owner) {
        this.owner = owner;

        JMenuItem configItem = new JMenuItem("参数设置");
        configItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ConfigManager.getInstance().showConfigDialog(EzMenuBar.this.owner);
            }
        });

        JMenuItem exitItem = new JMenuItem("退出");
        exitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exit();
            }
        });

        systemMenu.add(configItem);
        systemMenu.addSeparator();
        systemMenu.add(exitItem);

        add(systemMenu);
        add(viewMenu);
    }

    /**
     * 确认后退出程序
     */
    public void exit() {
        // Any answer but Yes, including closing the confirm box, leaves the program running.
        int result = JOptionPane.showConfirmDialog(owner, "确认要退出吗？", "提示",
                JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            log.info("exit by user");
            System.exit(0);
        }
    }

    public JMenu getSystemMenu() {
        return systemMenu;
    }

    public JMenu getViewMenu() {
        return viewMenu;
    }

    /**
     * 在菜单栏末尾加入插件自己的菜单
     * 
     * @param menu 待加入的菜单
     */
    public void addUserDefinedMenu(JMenu menu) {
        add(menu);
        // The bar may already be on screen, so it is laid out again for the new menu to appear.
        revalidate();
    }
}
