/*
 * Base class for the engine's Quartz jobs, which run one action per configured app id. execute
 * reads the app id setting and the branch number and collects the ids into appIds. It then sets
 * each id as the current app on the business data service and calls the subclass's doAction,
 * logging errors instead of rethrowing them. Subclasses supply doAction and the cron expression
 * and may override isEnable and getParams.
 */
package cn.fenrovex.agpflow.engine.jobs;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.ISchedulerService;
import cn.fenrovex.agpflow.engine.IThreePartyService;
import cn.fenrovex.agpflow.engine.ServiceContext;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public abstract  class WorkFlowJob implements Job {
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    protected IAgpflowEngine getEngine() {
        return ServiceContext.findService(IAgpflowEngine.class );
    }

    protected ISchedulerService getSchedulerService() {
        return ServiceContext.findService( ISchedulerService.class );
    }
    /**
     * Keeps insertion order and lasts as long as the instance, so ids seen in earlier runs are
     * still visited after the setting drops them.
     */
    Set<String> appIds = new LinkedHashSet<>();
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            String appid = IThreePartyService.AppId();
            String brhno = IThreePartyService.BrhNo();
            // A comma list such as "A,,B" adds A and B, skipping empty pieces and ids already
            // held.
            if( appid != null && appid.contains(",") ) {
                String[] ids = appid.split(",");
                for (String id : ids) {
                    if (!StringUtils.isEmpty(id) && !appIds.contains(id))
                        appIds.add(id);
                }
            }
            else if( appid != null && !appIds.contains(appid) )
                appIds.add( appid );

            for( String aid:appIds ){
                // This runs before the enable check, so the current app changes even for ids that
                // are then skipped.
                getEngine().bussDataService().setCurrentAppId(aid, brhno);
                // The id equal to the whole setting always runs, and other ids run only when
                // isEnable is true. With the setting "A", only A is exempt. With "A,B", no id
                // equals the setting, so nothing runs while isEnable is false.
                if(!StringUtils.equals(aid, appid) && !isEnable()) {
                    continue;
                }
                // Errors are caught per id, so one failing app does not stop the remaining ids.
                try {
                    doAction(jobExecutionContext);
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        }
        catch (Exception ee){
            logger.error(ee);
        }
    }

    protected abstract void doAction(JobExecutionContext context) throws Exception;

    public String getJobName(){
        return this.getClass().getSimpleName();
    }

    public boolean isEnable(){
        return false;
    }
    public abstract String getCornExpression();

    public Map<String, Object> getParams(){
        return null;
    }
}
