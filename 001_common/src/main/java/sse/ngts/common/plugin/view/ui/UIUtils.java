/*
 * Static helpers around one shared Swing Timer that beeps once a second. startBeep and stopBeep
 * only start and stop that timer. The first beep comes one second after startBeep, because the
 * initial delay equals the one-second delay.
 */
package sse.ngts.common.plugin.view.ui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * 界面工具。
 */
public class UIUtils {

    private static final Logger log = Logger.getLogger(UIUtils.class);

    /**
     * 报警：每秒响一声，直到停止报警
     */
    private static final Timer beepTimer = new Timer(1000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Toolkit.getDefaultToolkit().beep();
        }
    });

    private UIUtils() {
    }

    /**
     * 开始报警。
     */
    public static void startBeep() {
        beepTimer.start();
        log.info("beep started");
    }

    /**
     * 停止报警。
     */
    public static void stopBeep() {
        beepTimer.stop();
        log.info("beep stopped");
    }
}
