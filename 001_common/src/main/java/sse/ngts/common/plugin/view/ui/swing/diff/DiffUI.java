/*
 * Two-method contract over the DiffMode enum: one call switches the view, the other reports which
 * mode is showing.
 */
package sse.ngts.common.plugin.view.ui.swing.diff;

/**
 * 比较界面，由使用比较面板的一方实现：在页面列表与某页内容两种视图之间切换。
 */
public interface DiffUI {

    /**
     * 视图：页面列表，或某一页的内容
     */
    enum DiffMode {
        PAGES, CONTENTS
    }

    /**
     * 切换视图
     */
    void setView(DiffMode mode);

    /**
     * @return 当前的视图
     */
    DiffMode getCurrentView();
}
