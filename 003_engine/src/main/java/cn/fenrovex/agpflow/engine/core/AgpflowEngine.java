/*
 * Default engine that wires the workflow services together. configure registers database
 * connections from the WorkflowConfig, gives every CacheManagerAware service the shared cache
 * manager and sets the current app id when none is set. It then passes itself to each IWFService
 * and registers enabled timer jobs, plus history transfer jobs when that is switched on. Each
 * service accessor looks its service up in ServiceContext on first use and keeps it in a field.
 * run wraps an action in start and end API logging, with a generated operation id and the
 * duration.
 */
package cn.fenrovex.agpflow.engine.core;

import cn.fenrovex.agp.platform.core.cache.CacheManagerAware;
import cn.fenrovex.agp.platform.core.cache.ICacheManager;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.core.db.transaction.AgpTransactional;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.IBussDataService;
import cn.fenrovex.agpflow.engine.ICalendarService;
import cn.fenrovex.agpflow.engine.IDefinitionService;
import cn.fenrovex.agpflow.engine.IExecuteService;
import cn.fenrovex.agpflow.engine.IHistoryService;
import cn.fenrovex.agpflow.engine.IInstanceService;
import cn.fenrovex.agpflow.engine.IMessageService;
import cn.fenrovex.agpflow.engine.ISchedulerService;
import cn.fenrovex.agpflow.engine.ITaskService;
import cn.fenrovex.agpflow.engine.IThreePartyService;
import cn.fenrovex.agpflow.engine.IUserService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.cfg.EngineConfiguration;
import cn.fenrovex.agpflow.engine.cfg.WorkflowConfig;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.jobs.AutoTransferHistoryDataJob;
import cn.fenrovex.agpflow.engine.jobs.AutoTransferHistoryDataJobArg;
import cn.fenrovex.agpflow.engine.jobs.WorkFlowJob;
import cn.fenrovex.agpflow.engine.util.AgpLogHelper;
import cn.fenrovex.agpflow.engine.util.DateTimeUtils;

import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.stereotype.Service;

/**
 * 工作流引擎默认实现类。
 * <p>
 * 设计说明：
 * <ol>
 * <li>各子功能模块通过ServiceContext查找
 * <li>子模块通过configService()获得AgpflowEngine对象，用于访问其他模块接口
 * </ol>
 */
@Service("defaultIAgpflowEngine")
@AgpTransactional
public class AgpflowEngine implements IAgpflowEngine {
	/**
	 * Logger named after the runtime class, so subclasses log under their own name.
	 */
	Logger log = LoggerFactory.getLogger(this.getClass());
    // region ------------------------- 基础属性 –------------------------------
    EngineConfiguration configuration;
    // endregion

    // region ------------ 各子模块（服务），通过ServiceContext.findService()查找 --------------
    IDefinitionService definitionService;
    /**
     * These service fields stay null until their accessor first runs; configure itself calls
     * schedulerService, and bussDataService when history transfer is enabled.
     */
    IExecuteService executeService;
    IInstanceService instanceService;
    IHistoryService historyService;
    ITaskService taskService;
    IUserService userService;
    IMessageService messageService;
    ICalendarService calendarService;
    IBussDataService bussDataService;
    ISchedulerService workflowScheduler;
    
	@Override
	public void init(boolean initTimers) {
		try {
			// Timers are not started when ConfigManager.isRelease() is true or when no app id is
			// known.
			if(ConfigManager.isRelease())
				return;
			
			if(StringUtils.isBlank(IThreePartyService.AppId()))
				return;
			
			if(initTimers)
				this.executeService().initTimers();
		}catch(Exception e) {
			// Any failure, including one from initTimers, is only logged, so callers of init never
			// see an exception.
			log.error(e);
		}
	}
    
    @Override
    public IAgpflowEngine configure(EngineConfiguration config) {
        // 模块配置
        this.configuration = config;

        // 注册数据库连接
        for (WorkflowConfig.DBConfig db : config.getWorkflowConfig().getDbconfigs()) {
            // Each connection entry is serialized to JSON before it is registered with the shared
            // IDBFactory.
            IDBFactory.instance().regiestConnectSetting(SerializeFactory.toJson(db.toConnectStringElement()));
        }

        // 设置缓存
        ICacheManager cacheManager = ICacheManager.instance();
        List<CacheManagerAware> cacheServices = ServiceContext.findList(CacheManagerAware.class);
        for (CacheManagerAware cacheService : cacheServices) {
            cacheService.setCacheManager(cacheManager);
        }

        IThreePartyService threePartyService = ServiceContext.findService(IThreePartyService.class);
        // An app id already set on the third-party service is kept; otherwise the configured appid
        // and brhNo are applied.
        if (threePartyService != null && StringUtils.isEmpty(threePartyService.getCurrentAppId())) {
            threePartyService.setCurrentAppId(config.getWorkflowConfig().getAppid(), config.getWorkflowConfig().getBrhNo());
        }

        // 各服务
        List<IWFService> services = ServiceContext.findList(IWFService.class);
        // Runs after the cache and app id steps, so when a service's init hook runs, cache
        // managers and the app id are already in place.
        for (IWFService service : services) {
            service.configService(this);
        }


        // 注册定时任务
        List<WorkFlowJob> jobs = ServiceContext.findList(WorkFlowJob.class);
        ISchedulerService scheduler = schedulerService();
        // Jobs are registered one by one: a job whose isEnable is false is skipped, and an
        // exception from one registration is logged without stopping the rest.
        for (WorkFlowJob job : jobs) {
            try {
                if (job.isEnable()) scheduler.registerTimer(job);
            } catch (Exception ee) {
                log.error(ee);
            }
        }

        // 注册历史记录处理
        if (isEnableTransferHistoryData()) {
            registAutoTransferHistoryDataJobs();
        }
        return this;
    }

    private  boolean isEnableTransferHistoryData(){
        String enable=ConfigManager.getProperty("flow.historydata.transfer.enable");
        return  Convert.toBoolean(enable);
    }


    /**
     * Creates one AutoTransferHistoryDataJob for each process of the current app that has
     * CanDumpDays, a non-blank whenDump and a history task database id; processes missing any of
     * these are skipped. Unlike the loop in configure, an exception from registration here is not
     * caught, so it stops the remaining processes.
     */
    public void  registAutoTransferHistoryDataJobs() {
        List<ProcessInfo> processInfoList=bussDataService().definitionData().getProcessByAppId(IThreePartyService.AppId());
        for(ProcessInfo  processInfo :processInfoList){
            Integer CanDumpDays=processInfo.getCanDumpDays();
            String  whenDump = processInfo.getWhenDump();
            if(CanDumpDays==null|| StringUtils.isBlank(whenDump)||StringUtils.isBlank(processInfo.getHisTaskDBID()))
              continue;
            int hour= DateTimeUtils.getHours(whenDump);
            int minute= DateTimeUtils.getMinute(whenDump);
            // Cron fields are second, minute, hour, day, month and weekday: if whenDump gives hour
            // 2 and minute 30, the expression is "0 30 2 * * ?", which fires daily at 02:30.
            String cronExpression=String.format("0 %s %s * * ?",minute, hour);
            AutoTransferHistoryDataJobArg jobArg=new AutoTransferHistoryDataJobArg();
            jobArg.setCronExpression(cronExpression);
            jobArg.setProcessId(processInfo.getProcessId());
            AutoTransferHistoryDataJob job = new AutoTransferHistoryDataJob();
            job.setAutoTransferHistoryDataJobArg(jobArg);
            ISchedulerService  scheduler=schedulerService();
            scheduler.registerTimer(job);
        }
    }


    // endregion

    // region ------------------ 服务接口 --------------------

    @Override
    public IDefinitionService definitionService() {
        // The same lazy pattern is used in each accessor below: the first call stores the
        // ServiceContext result and later calls reuse it; a null result is not kept, so the lookup
        // is tried again on the next call.
        if (definitionService == null) {
            definitionService = ServiceContext.findService(IDefinitionService.class);
        }
        return definitionService;
    }

    @Override
    public IExecuteService executeService() {
        if (executeService==null){
            executeService= ServiceContext.findService(IExecuteService.class);
        }
        return executeService;
    }

    @Override
    public ITaskService taskService() {
        if (taskService == null) {
            taskService = ServiceContext.findService(ITaskService.class);
        }
        return taskService;
    }

    @Override
    public IInstanceService instanceService() {
        if (instanceService == null) {
            instanceService = ServiceContext.findService(IInstanceService.class);
        }
        return instanceService;
    }

    @Override
    public IHistoryService historyService() {
        if (historyService == null) {
            historyService = ServiceContext.findService(IHistoryService.class);
        }
        return historyService;
    }

    @Override
    public IUserService userService() {
        if (userService == null) {
            userService = ServiceContext.findService(IUserService.class);
        }
        return userService;
    }

    @Override
    public IMessageService messageService() {
        if (messageService == null) {
            messageService = ServiceContext.findService(MessageService.class);
        }
        return messageService ;
    }

    @Override
    public ICalendarService calendarService() {
        if (calendarService == null) {
            calendarService = ServiceContext.findService(ICalendarService.class);
        }
        return calendarService;
    }

    @Override
    public IBussDataService bussDataService() {
        if (bussDataService == null) {
            bussDataService = ServiceContext.findService(IBussDataService.class);
        }
        return bussDataService;
    }

    @Override
    public ISchedulerService schedulerService() {
        if (workflowScheduler == null) {
            workflowScheduler = ServiceContext.findService(ISchedulerService.class);
        }
        return workflowScheduler;
    }

    /**
     * Both run overloads only delegate to the matching log method below.
     */
    @Override
    @AgpTransactional
    public void run(Consumer<?> action, String methodName, Object arg) {
        log(action, methodName, arg);
    }

    @Override
    @AgpTransactional
    public <T> T run(Function<?, T> action, String methodName, Object arg) {
        return log(action, methodName, arg);
    }

    /**
     * 运行Consumer，记录日志。
     * @param action 执行函数
     * @param methodName 方法名称
     * @param arg 参数
     */
    public void log(java.util.function.Consumer<?> action, String methodName, Object arg){
        // 开始
        AgpLogHelper.logApi(methodName, null).start().info();
        // Timing starts after the API log entry is opened; the operation id is a fresh UUID that
        // pairs the start and end log lines.
        long start = System.currentTimeMillis();
        String contextId = GeneralUtil.UUID();
        log.info("开始执行操作[%1$s], 操作id:%2$s", methodName, contextId);

        // 执行
        try {
            // The action always receives null as its input.
            action.accept(null);
        } catch (RuntimeException ee) {
            // A RuntimeException closes the API log entry as an error and is rethrown, so the end
            // info line is not written.
            AgpLogHelper.currentLog().end().error(ee);
            throw ee;
        }
        // 结束
        long end = System.currentTimeMillis();
        String dstart = StringUtils.formatDate(new Date(start), "yyyy-MM-dd HH:mm:ss.SSS");
        String dend = StringUtils.formatDate(new Date(end), "yyyy-MM-dd HH:mm:ss.SSS");
        // The duration uses integer division of milliseconds, so 2999 ms logs as 2 seconds and
        // anything under 1000 ms as 0.
        log.info("结束执行操作[%1$s], 操作id:%2$s, %3$s to %4$s, duration %5$s seconds", methodName, contextId, dstart, dend, (end - start) / 1000);
        AgpLogHelper.currentLog().end().info();
    }

    public <T> T log(java.util.function.Function<?, T> action, String methodName, Object arg) {
        // 开始
        AgpLogHelper.logApi(methodName, null).start().info();
        long start = System.currentTimeMillis();
        String contextId = GeneralUtil.UUID();
        log.info("开始[%1$s], 操作id:%2$s", methodName, contextId);

        // 执行
        T result = null;
        try {
            // Same flow as the Consumer version, except that the action's return value is recorded
            // in the result log and returned unchanged, and stays null if the action returns null.
            result = action.apply(null);
        } catch (RuntimeException ee) {
            AgpLogHelper.currentLog().end().error(ee);
            throw ee;
        }

        // 结束
        long end = System.currentTimeMillis();
        String dstart = StringUtils.formatDate(new Date(start), "yyyy-MM-dd HH:mm:ss.SSS");
        String dend = StringUtils.formatDate(new Date(end), "yyyy-MM-dd HH:mm:ss.SSS");
        log.info("结束[%1$s], 操作id:%2$s, %3$s to %4$s, duration %5$s seconds", methodName, contextId, dstart, dend, (end - start) / 1000);
        AgpLogHelper.currentLog().result(result).end().info();
        return result;
    }

    @Override
    public EngineConfiguration getEngineConfiguration() {
        // Null until configure has been called.
        return configuration;
    }

    // endregion
}
