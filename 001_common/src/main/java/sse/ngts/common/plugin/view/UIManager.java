/*
 * Lazily created singleton that owns the main window. getInstance and getFrame are both
 * synchronized, so concurrent first calls still yield one UIManager and one EzMainFrame; the frame
 * is built on the first getFrame call.
 */
package sse.ngts.common.plugin.view;

import sse.ngts.common.plugin.view.ui.EzMainFrame;

/**
 * 界面管理器，持有程序的主窗口。主窗口在第一次调用getFrame时才创建。
 */
public class UIManager {

    private static UIManager instance = null;

    private EzMainFrame frame = null;

    private UIManager() {
    }

    public static synchronized UIManager getInstance() {
        if (instance == null) {
            instance = new UIManager();
        }
        return instance;
    }

    /**
     * 获取主窗口，第一次调用时创建
     * 
     * @return 主窗口
     */
    public synchronized EzMainFrame getFrame() {
        if (frame == null) {
            frame = new EzMainFrame();
        }
        return frame;
    }
}
