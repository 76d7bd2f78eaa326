/*
 * Quartz job that triggers the engine's automatic email sending. WorkFlowJob.execute calls
 * doAction for each selected app id, and doAction runs safeAutoStart. safeAutoStart runs the
 * engine call synchronously through a FutureTask kept in the shared volatile task field. The
 * schedule and the enable flag come from configuration keys built from the class's simple name.
 */
package cn.fenrovex.agpflow.engine.jobs;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agpflow.engine.ServiceContext;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
public class SendEmailJob extends WorkFlowJob {

    Logger log = LoggerFactory.getLogger(this.getClass());

    volatile FutureTask<Object> task = null;
    /**
     * Creates the task only while the field is null; while it is set, other calls skip creation and
     * only wait on the same task. The field is cleared after each run so the next firing starts anew.
     */
    private void safeAutoStart() {
        if (task == null){
            try
            {
                Callable<Object> online=new Callable<Object>() {
                    public Object call() throws Exception {
                        ServiceContext.getEngine().executeService().autoSendEmail();
                        return "success";
                    }
                };
                task=new FutureTask<Object>(online);
                // FutureTask.run executes the callable on the calling thread and stores any
                // exception instead of throwing it, so a failure in autoSendEmail surfaces at get
                // below.
                task.run();
            }
            catch (Exception e)
            {
                log.error("流程发送邮件服务执行异常", e);
            }

        }
        try {
            // The task has already finished by this point, so this returns at once; an
            // ExecutionException that wraps an email failure is caught and logged here.
            task.get();
        }catch (Exception ex){
            log.error("流程发送邮件服务执行异常", ex);
        }finally {
            task = null;
        }
    }

    public void execute(JobExecutionContext context) throws JobExecutionException {
        super.execute(context);
    }

    public String getCornExpression() {
        String cron= ConfigManager.getProperty("quartz."+this.getClass().getSimpleName()+".Cron");
        // With no configured value, this Quartz expression fires at second 30 of every minute.
        return cron==null?"30 0/1 * * * ?":cron;
    }

    public boolean isEnable(){
        String bool=ConfigManager.getProperty("quartz."+this.getClass().getSimpleName()+".Enable");
        return Convert.toBoolean(bool);
    }

    @Override
    protected void doAction(JobExecutionContext context) throws Exception {
        safeAutoStart();
    }
}
