/*
 * Registers and removes workflow timers as jobs in the IJobScheduler found through ServiceContext.
 * The timer type of a TimerInfo picks its job class, with TimerInfoJob as the default. The timer
 * is stored in the job parameters under the key "timer", and its check expression is the schedule.
 * The WorkFlowJob overloads schedule the job's own class under its job name. Removal has to work
 * out the same name and class that registration used.
 */
package cn.fenrovex.agpflow.engine.core;

import cn.fenrovex.agpflow.engine.ISchedulerService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TimerInfo;
import cn.fenrovex.agpflow.engine.jobs.AutoSubmitTaskJob;
import cn.fenrovex.agpflow.engine.jobs.DelayActivityJob;
import cn.fenrovex.agpflow.engine.jobs.TimerInfoJob;
import cn.fenrovex.agpflow.engine.jobs.WorkFlowJob;
import cn.fenrovex.agpflow.engine.service.IJobScheduler;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * SchedulerService
 *  实现工作流定时器的注册工作
 */
@Service("defaultISchedulerService")
public class SchedulerService extends BaseService implements ISchedulerService
{
    /**
     * Looked up on each call instead of being held in a field.
     */
    private IJobScheduler getQuartzManager(){
       return ServiceContext.findService(IJobScheduler.class);
    }


    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     *  注册定时器
     *
     * @param context 服务上下文
     * @param timer   定时器信息
     */
    @Override
    public void registerTimer(WorkflowContext context, TimerInfo timer) {
        Class jobclass = getJobClass(timer);
        if(jobclass == null) {
            logger.error("\u672a\u77e5TimerType:" + timer.getTimerType());
            return ;
        }
        // The job gets the TimerInfo itself through this map under the key "timer", and the timer
        // id becomes the job name, so unRegisterTimer can find it by that id.
        Map<String, Object> pars = new HashMap<>();
        pars.put("timer",timer);
        getQuartzManager().addJob(timer.getTimerId(),jobclass,
                timer.getCheckExpression(),pars);
    }

    private Class getJobClass(TimerInfo timerInfo)
    {
        Class clazz = TimerInfoJob.class;
        // WaitActivityTimer maps to DelayActivityJob, AutoSubmitTimer maps to AutoSubmitTaskJob,
        // and every other type keeps TimerInfoJob.
        switch (timerInfo.getTimerType())
        {
            case WaitActivityTimer:
                clazz = DelayActivityJob.class;
                break;
            case AutoSubmitTimer:
                clazz = AutoSubmitTaskJob.class;
                break;
            default:
                break;
        }
        return clazz;
    }

    /**
     * 取消定时器
     *
     * @param timer 定时器信息
     */
    @Override
    public void unRegisterTimer(TimerInfo timer) {
       // Works the class out again from the timer type, so the timer must still carry the type it
       // was registered with for removeJob to get the same name and class pair.
       Class jobclass = getJobClass(timer);
        getQuartzManager().removeJob(timer.getTimerId(),jobclass);
    }

    @Override
    public void registerTimer(WorkFlowJob job) {
        // Schedules by the job's runtime class, its name, its getCornExpression value and its
        // params map.
        getQuartzManager().addJob(job.getJobName(),job.getClass(),job.getCornExpression(),job.getParams());
    }

    @Override
    public void unRegisterTimer(WorkFlowJob job) {
        getQuartzManager().removeJob(job.getJobName(),job.getClass());
    }
}
