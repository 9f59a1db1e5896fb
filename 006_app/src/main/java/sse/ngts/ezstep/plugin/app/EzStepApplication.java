/*
 * Boots the desktop application in a fixed order. It loads the configuration singletons, starts
 * the config and parser plugins, registers the PBU handler and prepares the environment. It then
 * builds and shows the main window on the Swing thread. Only when the schedule flag is set does it
 * create the Quartz handler and fire the schedule events. Any exception from these steps leaves
 * start unchanged and reaches the caller, so a bad configuration stops the start before any window
 * is shown.
 */
package sse.ngts.ezstep.plugin.app;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import sse.ngts.common.core.framework.Application;
import sse.ngts.common.core.plugin.PluginManager;
import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.ezstep.core.EnvMgr;
import sse.ngts.ezstep.core.EzSTEPCoreConstant;
import sse.ngts.ezstep.core.config.EzStepConfig;
import sse.ngts.ezstep.core.config.EzStepConfigPlugin;
import sse.ngts.ezstep.core.config.PbuConfigManager;
import sse.ngts.ezstep.core.config.ProdEnvNoConfig;
import sse.ngts.ezstep.core.config.TasksActiveConfig;
import sse.ngts.ezstep.plugin.parser.EzStepParserPlugin;
import sse.ngts.ezstep.plugin.view.ui.ViewUtils;
import sse.ngts.ezstep.plugin.view.ui.def.MainPanel;
import sse.ngts.ezstep.plugin.view.ui.def.MenuManager;
import sse.ngts.ezstep.plugin.view.ui.def.QuartzCfgDlg;

/**
 * 报盘应用程序，由cfg/component.ini的app.class指定，Main启动。
 * 加载配置，启动插件，注册PBU处理器，显示主窗口；启用定时任务时注册定时任务处理器并按配置注册各Job。
 */
public class EzStepApplication implements Application {
    private static final Logger log = Logger.getLogger(EzStepApplication.class);

    @Override
    public void start(String[] args) throws Exception {
        // 配置文件有误时异常抛给Main，由其显示错误对话框
        EzStepConfig.getInstance().init();
        ProdEnvNoConfig.getInstance().init();
        TasksActiveConfig.getInstance().init();
        PbuConfigManager.getInstance().load();

        EzStepConfigPlugin configPlugin = new EzStepConfigPlugin();
        configPlugin.init();
        configPlugin.start();
        EzStepParserPlugin parserPlugin = new EzStepParserPlugin();
        parserPlugin.init();
        parserPlugin.start();
        // Registered before the window and its menus exist, so start and stop events fired from
        // the UI always find a handler on the chain.
        PluginManager.getInstance().getHandlerMgr().registerHandler("PbuPlugin-Handler", new PbuHandlerImpl());

        // EnvMgr发出平台事件(1)，配置处理器据此设置生产环境号
        EnvMgr envMgr = EnvMgr.getInstance();
        // Monitor mode needs an exact, equals-based match of the constant among the arguments. A
        // null or empty args array leaves the default startup mode.
        if (args != null && Arrays.asList(args).contains(EzSTEPCoreConstant.EZSTEP_STARTCMD_MONITOR)) {
            envMgr.getUserContext().setStartupMode(EzSTEPCoreConstant.EZSTEP_STARTMODE_MONITOR);
        }
        envMgr.prepareDirs();
        envMgr.printContextInfo();

        // invokeAndWait blocks start until the frame is visible, so the scheduler below is never
        // set up before the window exists. An exception thrown inside run reaches start wrapped in
        // an InvocationTargetException.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame frame = UIManager.getInstance().getFrame();
                MainPanel mainPanel = new MainPanel();
                frame.getContentPane().add(mainPanel, BorderLayout.CENTER);
                new MenuManager(mainPanel);
                ViewUtils.refreshMainFrameBackgroundAndTitle();
                frame.setVisible(true);
                log.info("main frame shown");
            }
        });
        // 定时任务菜单只在schedule=true时显示，调度器也只在此时启动
        if (EzStepConfig.getInstance().getSchedule()) {
            // The QuartzHandlerImpl constructor creates and starts the scheduler and may throw
            // SchedulerException. The handler is registered before the schedule events are fired.
            PluginManager.getInstance().getHandlerMgr().registerHandler("Quartz-Handler", new QuartzHandlerImpl());
            QuartzCfgDlg.fireScheduleEvents();
        }
    }
}
