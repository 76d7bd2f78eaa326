/*
 * Implements IJobScheduler on an injected Quartz Scheduler, where each task is one job plus one
 * cron trigger sharing a group. The short addJob and removeJob forms derive group and trigger name
 * the same way, so removeJob(taskName, class) finds what addJob(taskName, class, ...) created.
 * Every SchedulerException is rethrown as the unchecked AppException.
 */
package cn.fenrovex.agpflow.engine.service.impl;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agpflow.engine.service.IJobScheduler;

import java.util.Map;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.springframework.stereotype.Service;

/**
 * 定时任务管理：IJobScheduler 基于 Quartz 调度器（Spring Boot 自动配置的 Scheduler）。
 * 未给出组名时以任务类名为组，触发器与任务同名。
 */
@Service("defaultIJobScheduler")
public class QuartzManager implements IJobScheduler {
    private final Scheduler scheduler;

    public QuartzManager(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void addJob(String taskName, Class jobClass, String scheduleTime, Map<String, Object> jobData) {
        addJob(taskName, jobClass.getName(), taskName, jobClass, scheduleTime, jobData);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void addJob(String taskName, String taskGroup, String triggerName, Class classJob, String scheduleTime, Map<String, Object> jobData) {
        try {
            JobKey key = JobKey.jobKey(taskName, taskGroup);
            if (scheduler.checkExists(key))
                scheduler.deleteJob(key);
            JobBuilder builder = JobBuilder.newJob((Class<? extends Job>) classJob).withIdentity(key);
            if (jobData != null)
                builder.usingJobData(new JobDataMap(jobData));
            // The old job is already gone by this point, so an invalid cron expression, which
            // fails inside buildTrigger, leaves the task unscheduled.
            scheduler.scheduleJob(builder.build(), buildTrigger(triggerName, taskGroup, scheduleTime));
        } catch (SchedulerException e) {
            throw new AppException(e);
        }
    }

    @Override
    public void removeJob(String taskName, Class classJob) {
        removeJob(taskName, classJob.getName(), taskName);
    }

    @Override
    public void removeJob(String taskName, String taskGroup, String triggerName) {
        try {
            // Both calls return false for a missing key instead of throwing, so removing an
            // unknown task does nothing.
            scheduler.unscheduleJob(TriggerKey.triggerKey(triggerName, taskGroup));
            scheduler.deleteJob(JobKey.jobKey(taskName, taskGroup));
        } catch (SchedulerException e) {
            throw new AppException(e);
        }
    }

    @Override
    public void modifyJobTime(String taskName, String typeName, String triggerName, String time, Map<String, Object> jobData) {
        try {
            // typeName is used as the group; the new trigger keeps its key and is bound to the
            // existing job, and jobData here goes on the trigger rather than on the job.
            TriggerBuilder<? extends Trigger> builder = buildTrigger(triggerName, typeName, time).getTriggerBuilder().forJob(taskName, typeName);
            if (jobData != null)
                builder.usingJobData(new JobDataMap(jobData));
            scheduler.rescheduleJob(TriggerKey.triggerKey(triggerName, typeName), builder.build());
        } catch (SchedulerException e) {
            throw new AppException(e);
        }
    }

    /**
     * Quartz cron with a seconds field, e.g. "0 0/5 * * * ?" fires every five minutes; the trigger
     * starts now.
     */
    private Trigger buildTrigger(String triggerName, String group, String cron) {
        return TriggerBuilder.newTrigger().withIdentity(triggerName, group)
                .withSchedule(CronScheduleBuilder.cronSchedule(cron)).build();
    }
}
