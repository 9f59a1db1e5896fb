/*
 * Main window, 1024 by 768 and centred on the screen, carrying an EzMenuBar. The default close
 * action is disabled and the closing event goes to the menu bar's exit, so clicking the close box
 * asks for the same confirmation as the Exit menu item.
 */
package sse.ngts.common.plugin.view.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * 程序主窗口。关闭窗口与菜单“退出”相同，需要确认。
 */
public class EzMainFrame extends JFrame {

    private static final long serialVersionUID = 2418230127374529214L;

    private EzMenuBar menubar;

    public EzMainFrame() {
        menubar = new EzMenuBar(this);
        setJMenuBar(menubar);
        setSize(1024, 768);
        setLocationRelativeTo(null);
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                menubar.exit();
            }
        });
    }

    /**
     * @return 主窗口的菜单栏
     */
    public EzMenuBar getMenubar() {
        return menubar;
    }
}
