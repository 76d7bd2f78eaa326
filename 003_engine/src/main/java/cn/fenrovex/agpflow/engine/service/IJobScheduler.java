package cn.fenrovex.agpflow.engine.service;

import java.util.Map;

/**
 *  定时任务管理接口类
 */
public interface IJobScheduler {
    /**
     * 创建定时任务
     * @param taskName 任务名称
     */
    void addJob(String taskName, Class jobClass, String scheduleTime, Map<String, Object> jobData);

    /**
     * 创建定时任务
     *
     * @param taskName     任务名称
     * @param taskGroup    任务组名称
     * @param triggerName  触发器名称
     * @param classJob     任务执行类
     * @param scheduleTime 任务执行时间
     */
    void addJob(String taskName, String taskGroup, String triggerName, Class classJob, String scheduleTime, Map<String, Object> jobData);

    /**
     * 删除一个定时任务
     *
     * @param taskName  需要删除的任务名称
     * @param classJob  指定任务类执行的job
     */
    void removeJob(String taskName, Class classJob);
    /**
     * 删除一个定时任务
     *
     * @param taskName    任务名称
     * @param taskGroup   任务组名称
     * @param triggerName 触发器名称
     */
    void removeJob(String taskName, String taskGroup, String triggerName);

    /**
     * 动态修改某个任务的执行时间
     *
     * @param taskName  任务名称
     * @param typeName  任务组名称
     * @param time      时间表达式
     * @param jobData      任务数据模型
     */
    void modifyJobTime(String taskName, String typeName, String triggerName, String time, Map<String, Object> jobData);

}
