/*
 * Declares timer registration and removal, either by TimerInfo (with a context when registering)
 * or by WorkFlowJob.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agpflow.engine.entity.TimerInfo;
import cn.fenrovex.agpflow.engine.jobs.WorkFlowJob;

public interface ISchedulerService {
    void registerTimer(WorkflowContext context, TimerInfo timerInfo);

    void unRegisterTimer(TimerInfo timerInfo);

    void registerTimer(WorkFlowJob job);

    void unRegisterTimer(WorkFlowJob job);
}
