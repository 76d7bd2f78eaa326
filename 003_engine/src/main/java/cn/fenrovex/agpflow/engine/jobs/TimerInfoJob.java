package cn.fenrovex.agpflow.engine.jobs;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agpflow.engine.IThreePartyService;
import cn.fenrovex.agpflow.engine.entity.InstanceState;
import cn.fenrovex.agpflow.engine.entity.InstanceStatus;
import cn.fenrovex.agpflow.engine.entity.TimerInfo;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Runs a single activity timer taken from the job data. It overrides execute, so the per-app loop
 * of WorkFlowJob and doAction are not used.
 */
public class TimerInfoJob extends WorkFlowJob {
    public void execute( JobExecutionContext ctx ) throws JobExecutionException {
        TimerInfo timerInfo = getAndCheckTimerInfo( ctx );
        if( timerInfo == null ) return;
        try {
            // The second argument labels the run with the timer id. Any failure is caught below
            // and logged, so it never reaches Quartz.
            getEngine().run( p ->{
                try {
                    getEngine().executeService().executeActivityTimer( timerInfo );
                } catch (Exception e) {
                    // Rethrows as the unchecked AppException so the lambda body declares no
                    // checked exception.
                    throw new AppException(e);
                }
            }, "执行定时任务:" + timerInfo.getTimerId() );
        } catch( Exception e ) {
            logger.error(e);
        }
    }

    /**
     * Returns null when the timer should not fire now. Missing, non-executable or orphaned timers
     * are also unregistered; timers of suspended instances stay registered.
     */
    protected TimerInfo getAndCheckTimerInfo( JobExecutionContext context ){
        TimerInfo timerInfo = (TimerInfo)context.getMergedJobDataMap().get( "timer" );
        if( timerInfo == null ) return null;
        if( timerInfo.getCanExecute() == false ) {
            unRegisterTimer( timerInfo );
            return null;
        }

        // The app context is set before the instance lookup below, which goes through the same
        // bussDataService.
        IThreePartyService.instance().setCurrentAppId( timerInfo.getAppId(),timerInfo.getBrhno() );
        if(timerInfo.getCfigId()!=null)
            IThreePartyService.instance().setCurrentCfigId( timerInfo.getCfigId() );
        getEngine().bussDataService().setCurrentAppId( timerInfo.getAppId(), IThreePartyService.BrhNo() );

        InstanceState instanceState = null;
        try{
            instanceState = getInstanceState( timerInfo );
        }catch (Exception ex){
            // A lookup failure is treated like a missing instance: the timer is unregistered
            // below.
            ex.printStackTrace();
        };
        if( instanceState == null ) {
            unRegisterTimer( timerInfo );
            return null;
        }
        // Suspended instance: skip this firing but keep the timer so it can fire after the
        // instance resumes.
        if( instanceState.getInstanceInfo().getInstanceStatus() == InstanceStatus.Suspend ) return null;
        return timerInfo;
    }

    protected InstanceState getInstanceState( TimerInfo timerInfo ) throws Exception {
        return getEngine().bussDataService().instanceData().getInstanceStateByInstanceId( timerInfo.getInstanceId(), timerInfo.getProcessId() );
    }

    protected void unRegisterTimer( TimerInfo timerInfo ) {
        if( timerInfo != null ) {
            logger.warn( "Activity timer[{0}] is not found, so remove the timer", timerInfo.getTimerId() );
            getSchedulerService().unRegisterTimer( timerInfo );
        }
    }

    @Override
    public String getCornExpression() {
        // No cron of its own; these jobs are scheduled per timer.
        return null;
    }

    @Override
    protected void doAction(JobExecutionContext context) throws Exception {

    }
}
