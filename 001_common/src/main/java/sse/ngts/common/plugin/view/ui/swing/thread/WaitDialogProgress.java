/*
 * Runs a TimeConsumeJob on a SwingWorker behind a modal wait dialog. startJob builds the dialog
 * unless the environment is headless, starts the worker and then shows the dialog. The worker's
 * done() runs on the event thread: it stores the result, disposes the dialog and calls job.done().
 * get() later returns the stored result.
 */
package sse.ngts.common.plugin.view.ui.swing.thread;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * 在模态等待框后执行耗时任务：doInBackground在后台线程执行，结束后关闭等待框，再在事件线程调用done。
 * 无图形环境时不显示等待框。
 */
public class WaitDialogProgress {

    private static final Logger log = Logger.getLogger(WaitDialogProgress.class);

    /**
     * Written in done() on the event thread and read through get(), possibly from another thread,
     * hence volatile. It holds the result of the last job to finish, and is null before any job
     * ends.
     */
    private volatile Object result = null;

    /**
     * 开始执行任务。在事件线程调用时，等待框关闭（任务结束）后才返回。
     * 
     * @param job 耗时任务
     */
    public void startJob(final TimeConsumeJob job) {
        // A JDialog cannot be created in a headless environment, so this check comes before
        // createDialog.
        final JDialog dialog = GraphicsEnvironment.isHeadless() ? null : createDialog();

        final SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
            @Override
            protected Object doInBackground() throws Exception {
                return job.doInBackground();
            }

            @Override
            protected void done() {
                try {
                    // get() rethrows a doInBackground failure or a cancellation as an exception.
                    // It is logged and the result becomes null, and done() carries on, so the
                    // dialog still closes and job.done() still runs.
                    result = get();
                } catch (Exception e) {
                    log.error("time consume job failed", e);
                    result = null;
                }
                if (dialog != null) {
                    // Disposing ends the modal wait of a startJob caller that is blocked in
                    // setVisible(true).
                    dialog.dispose();
                }
                job.done();
            }
        };
        worker.execute();

        if (dialog == null) {
            // Without a dialog, startJob returns at once, possibly before the job has finished.
            return;
        }
        // done() runs on the event thread too, so once the worker is done the dialog is not
        // shown any more; otherwise done() closes it.
        Runnable show = new Runnable() {
            public void run() {
                if (!worker.isDone()) {
                    dialog.setVisible(true);
                }
            }
        };
        // On the event thread the modal setVisible blocks here, so startJob returns only after
        // done() disposes the dialog. From another thread the show is queued and startJob returns
        // at once, so get() may still be null.
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }

    /**
     * @return 任务doInBackground的结果，任务未结束或失败时为null
     */
    public Object get() {
        return result;
    }

    private JDialog createDialog() {
        JDialog dialog = new JDialog((Frame) null, "提示", true);
        // The close button does nothing, so the dialog goes away only when done() disposes it.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));
        panel.add(new JLabel("正在处理，请稍候..."), BorderLayout.NORTH);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        panel.add(bar, BorderLayout.CENTER);
        dialog.getContentPane().add(panel);
        dialog.pack();
        // With no owner frame and a null location, the dialog is centred on the screen.
        dialog.setLocationRelativeTo(null);
        return dialog;
    }
}
