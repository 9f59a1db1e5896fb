package sse.ngts.common.plugin.view.ui;

/**
 * 界面工具。
 */
public class UIUtils {

    private UIUtils() {
    }

    /**
     * 停止报警。这些源码中没有发出报警声的部分，所以没有要停止的声音。
     */
    public static void stopBeep() {
    }
}
