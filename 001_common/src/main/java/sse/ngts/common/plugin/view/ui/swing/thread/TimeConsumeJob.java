package sse.ngts.common.plugin.view.ui.swing.thread;

/**
 * 耗时任务，由WaitDialogProgress执行。
 */
public interface TimeConsumeJob {

    /**
     * 在后台线程执行耗时的工作
     * 
     * @return 结果，之后可由WaitDialogProgress.get()取得
     */
    Object doInBackground();

    /**
     * 后台工作结束后在事件线程调用
     */
    void done();
}
