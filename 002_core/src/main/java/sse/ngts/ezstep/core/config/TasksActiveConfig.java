/*
 * Holds the settings for tasks that start automatically: a daily clear-up with an enable flag and
 * a start hour and minute, and PBU start/stop with an enable flag and start and stop times. init()
 * loads cfg/TasksActive.json through CoreUtils into one static TasksActiveBean. The static getters
 * return its two sections, and callers edit them through their setters. dump() writes the whole
 * bean back as pretty-printed UTF-8 JSON. init() must succeed before either static getter is used,
 * because they read the bean without a null check.
 */
package sse.ngts.ezstep.core.config;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

import sse.ngts.ezstep.core.util.CoreUtils;

/**
 * 任务自动启动设置类
 */
public class TasksActiveConfig {
    private static final Logger log = Logger.getLogger(TasksActiveConfig.class);

    private static TasksActiveConfig instance = null;

    public static final String DIR_NAME = "cfg";

    public static final String FILE_NAME = "TasksActive.json";

    /**
     * Json配置对应的实体类对象
     */
    private static TasksActiveBean tasksActiveBean;

    private TasksActiveConfig() {

    }

    public static TasksActiveConfig getInstance() {
        if (null == instance) {
            instance = new TasksActiveConfig();
        }
        return instance;
    }

    public void init() throws Exception {
        String filePath = DIR_NAME + File.separator + FILE_NAME;
        // Any failure while loading is passed to the caller as an exception and leaves
        // tasksActiveBean as it was.
        tasksActiveBean = CoreUtils.loadJsonFile(filePath, TasksActiveBean.class);
    }

    /**
     * 持久化本类数据到JSON数据文件
     */
    public void dump() {
        // Serializes the current bean, including edits made through the section setters, before
        // any file is touched.
        String contentStr = CoreUtils.toPrettyFormat(tasksActiveBean);
        BufferedOutputStream outputStream = null;
        try {
            byte[] content = contentStr.getBytes("utf-8");
            File dir = new File(DIR_NAME);
            // Creates cfg and the file if they are missing, so dump() also works on a fresh
            // install.
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
            String filePath = DIR_NAME + File.separator + FILE_NAME;
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates any existing file, so the file ends up holding only the
            // newly serialized JSON.
            outputStream = new BufferedOutputStream(new FileOutputStream(filePath));
            outputStream.write(content);
            outputStream.flush();
            log.debug("dump to file " + filePath);
        } catch (IOException e) {
            // I/O errors are logged and not rethrown, so the caller cannot tell whether the save
            // succeeded.
            log.error("dump to file " + DIR_NAME + File.separator + FILE_NAME + " error", e);
        } finally {
            try {
                if (null != outputStream)
                    outputStream.close();
            } catch (IOException e) {
                log.error("dump to file " + DIR_NAME + File.separator + FILE_NAME + " error", e);
            }
        }
    }

    public static DailyClearBean getDailyClearBean() {
        // Throws NullPointerException if init() has not loaded the bean; it returns the shared
        // object, so changes to it are seen by dump().
        return tasksActiveBean.dailyClear;
    }

    public static PbuStartStopBean getPbuStartStopBean() {
        return tasksActiveBean.pbuStartStop;
    }

    /**
     * Root object for the JSON file. Its private fields have no accessors, and the enclosing class
     * reads them directly, which Java allows for nested classes.
     */
    public static class TasksActiveBean {
        private DailyClearBean dailyClear;

        private PbuStartStopBean pbuStartStop;
    }

    /**
     * Hours and minutes are kept as strings exactly as stored in the JSON; nothing here checks
     * their ranges.
     */
    public static class PbuStartStopBean {
        /**
         * 是否启用定时启停：true - 启用，false - 禁用
         */
        private boolean timingEnable;

        /**
         * 启动时间段：小时
         */
        private String startHour;

        /**
         * 启动时间段：分钟
         */
        private String startMinute;

        /**
         * 停止时间段：小时
         */
        private String stopHour;

        /**
         * 停止时间段：分钟
         */
        private String stopMinute;

        public boolean isTimingEnable() {
            return timingEnable;
        }

        public String getStartHour() {
            return startHour;
        }

        public String getStartMinute() {
            return startMinute;
        }

        public String getStopHour() {
            return stopHour;
        }

        public String getStopMinute() {
            return stopMinute;
        }

        public void setTimingEnable(boolean timingEnable) {
            this.timingEnable = timingEnable;
        }

        public void setStartHour(String startHour) {
            this.startHour = startHour;
        }

        public void setStartMinute(String startMinute) {
            this.startMinute = startMinute;
        }

        public void setStopHour(String stopHour) {
            this.stopHour = stopHour;
        }

        public void setStopMinute(String stopMinute) {
            this.stopMinute = stopMinute;
        }
    }

    /**
     * Same layout as the start half of PbuStartStopBean, with only a start time and no stop time.
     */
    public static class DailyClearBean {
        /**
         * 是否启用定时清理：true - 启用，false - 禁用
         */
        private boolean timingEnable;

        /**
         * 启动时间段：小时
         */
        private String startHour;

        /**
         * 启动时间段：分钟
         */
        private String startMinute;

        public boolean isTimingEnable() {
            return timingEnable;
        }

        public String getStartHour() {
            return startHour;
        }

        public String getStartMinute() {
            return startMinute;
        }

        public void setTimingEnable(boolean timingEnable) {
            this.timingEnable = timingEnable;
        }

        public void setStartHour(String startHour) {
            this.startHour = startHour;
        }

        public void setStartMinute(String startMinute) {
            this.startMinute = startMinute;
        }
    }

}
