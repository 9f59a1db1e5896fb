/*
 * Keeps one Quartz scheduler and turns register and remove events into daily cron jobs that start
 * stopped PBUs, stop running PBUs, or trigger the end-of-day clear. Each register event reads the
 * current TasksActiveConfig bean and replaces any earlier job and trigger under the same key, so
 * re-registering moves the time. When a job fires, it runs on a scheduler thread and only sends
 * chain events. PbuHandlerImpl, when registered, handles those events, so the database work
 * happens through the same path as a manual start or stop.
 */
package sse.ngts.ezstep.plugin.app;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.framework.chain.SimpleHandler;
import sse.ngts.ezstep.core.EzSTEPCoreConstant;
import sse.ngts.ezstep.core.chain.EzSTEPEID;
import sse.ngts.ezstep.core.config.PbuConfigManager;
import sse.ngts.ezstep.core.config.TasksActiveConfig;
import sse.ngts.ezstep.core.config.TasksActiveConfig.DailyClearBean;
import sse.ngts.ezstep.core.config.TasksActiveConfig.PbuStartStopBean;
import sse.ngts.ezstep.core.model.PBU;

/**
 * 定时任务处理器：持有Quartz调度器，按注册、删除Job事件安排PBU定时启动、定时停止及日终清理。
 * 各Job每天在TasksActiveConfig配置的时、分执行；再次注册时换用新的时间。
 */
public class QuartzHandlerImpl extends SimpleHandler {
    private static final Logger log = Logger.getLogger(QuartzHandlerImpl.class);

    /**
     * All three keys live in the default group. Each trigger takes the same name as its job, so a
     * job never has more than one trigger here.
     */
    static final JobKey LOGIN_JOB = new JobKey("PbuLoginJob");

    static final JobKey LOGOUT_JOB = new JobKey("PbuLogoutJob");

    static final JobKey DAILY_CLEAR_JOB = new JobKey("DailyClearJob");

    /**
     * Package-private so the test can inspect triggers on the same scheduler.
     */
    final Scheduler scheduler;

    public QuartzHandlerImpl() throws SchedulerException {
        scheduler = StdSchedulerFactory.getDefaultScheduler();
        // The scheduler is started at construction, so a job fires at its time as soon as it is
        // scheduled, with no separate start call.
        scheduler.start();
    }

    @Override
    public boolean processEvent(Event event) throws Exception {
        switch (event.getId()) {
        case EzSTEPEID.EID_REGISTER_PBU_LOGIN_JOB: {
            // The bean is read when the event arrives, not cached. After setStartMinute("10") the
            // next register event reschedules to 09:10.
            PbuStartStopBean startStop = TasksActiveConfig.getPbuStartStopBean();
            schedule(LOGIN_JOB, PbuLoginJob.class, startStop.getStartHour(), startStop.getStartMinute());
            break;
        }
        case EzSTEPEID.EID_REGISTER_PBU_LOGOUT_JOB: {
            PbuStartStopBean startStop = TasksActiveConfig.getPbuStartStopBean();
            schedule(LOGOUT_JOB, PbuLogoutJob.class, startStop.getStopHour(), startStop.getStopMinute());
            break;
        }
        case EzSTEPEID.EID_REGISTER_DAILY_CLEAR_JOB: {
            DailyClearBean dailyClear = TasksActiveConfig.getDailyClearBean();
            schedule(DAILY_CLEAR_JOB, DailyClearJob.class, dailyClear.getStartHour(), dailyClear.getStartMinute());
            break;
        }
        // A single remove event drops both the login and the logout job. There is no event to
        // remove only one of them.
        case EzSTEPEID.EID_REMOVE_PBU_LOGIN_LOGOUT_JOB:
            remove(LOGIN_JOB);
            remove(LOGOUT_JOB);
            break;
        case EzSTEPEID.EID_REMOVE_DAILY_CLEAR_JOB:
            remove(DAILY_CLEAR_JOB);
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * 每天hour:minute执行该Job；已有的Job及其触发器被替换
     */
    private void schedule(JobKey key, Class<? extends Job> jobClass, String hour, String minute)
            throws SchedulerException {
        // For example, hour "09" and minute "05" parse to 9 and 5 and give the cron expression "0
        // 5 9 ? * *". Passing true as replace overwrites an existing job and trigger with the same
        // key instead of failing. A non-numeric hour or minute throws NumberFormatException before
        // anything is scheduled.
        scheduler.scheduleJob(JobBuilder.newJob(jobClass).withIdentity(key).build(),
                Collections.singleton(TriggerBuilder.newTrigger().withIdentity(key.getName())
                        .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(Integer.parseInt(hour),
                                Integer.parseInt(minute))).build()), true);
        log.info(key.getName() + " scheduled daily at " + hour + ":" + minute);
    }

    private void remove(JobKey key) throws SchedulerException {
        // deleteJob also removes the job's triggers and returns false when no such job exists, so
        // removing an unscheduled job is a silent no-op.
        if (scheduler.deleteJob(key)) {
            log.info(key.getName() + " removed");
        }
    }

    /**
     * 对状态为status的每个PBU发出事件，同菜单的批量启动、停止：先取当前配置，事件数据为"pbu"、"operationType"、"trigger"
     */
    private static void firePbuEvents(JobExecutionContext context, int eventId, PBU.Status status) {
        for (PBU pbu : PbuConfigManager.getInstance().getPbus()) {
            // The status filter makes the login job touch only STOP PBUs and the logout job only
            // RUN PBUs. A PBU in INIT is skipped by both.
            if (pbu.getStatus() != status) {
                continue;
            }
            pbu.setPbuConfig(PbuConfigManager.getInstance().getPbuConfig(pbu.getName()));
            // Gives text such as "10001000001 PbuLoginJob", taken from the job key name. It is
            // logged and sent as the event text.
            String txt = pbu.getName() + " " + context.getJobDetail().getKey().getName();
            log.info(txt);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("pbu", pbu);
            map.put("operationType", EzSTEPCoreConstant.OPERATION_TYPE_QUARTZ);
            // The "trigger" entry holds the Job instance itself, not a Quartz Trigger.
            map.put("trigger", context.getJobInstance());
            ChainServiceImpl.getInstance().getChain().fireEvent(new SimpleEvent(eventId, map, pbu.getName(), txt));
        }
    }

    /**
     * 定时启动：启动每个停止的PBU
     */
    public static class PbuLoginJob implements Job {
        /**
         * Quartz creates a new instance through the implicit public no-arg constructor and runs it
         * on a worker thread, so the chain event and its handlers run on that thread.
         */
        public void execute(JobExecutionContext context) {
            firePbuEvents(context, EzSTEPEID.EID_USER_LOGIN, PBU.Status.STOP);
        }
    }

    /**
     * 定时停止：停止每个运行的PBU
     */
    public static class PbuLogoutJob implements Job {
        public void execute(JobExecutionContext context) {
            firePbuEvents(context, EzSTEPEID.EID_USER_LOGOUT, PBU.Status.RUN);
        }
    }

    /**
     * 日终清理：发出日终初始化事件(200000021)
     */
    public static class DailyClearJob implements Job {
        public void execute(JobExecutionContext context) {
            log.info("DailyClearJob fired");
            // No owner is given. The daily clear case in PbuHandlerImpl walks all configured PBUs
            // instead.
            ChainServiceImpl.getInstance().getChain().fireEvent(
                    new SimpleEvent(EzSTEPEID.EID_PBU_DAILY_CLEAR, null, null, null));
        }
    }
}
