/*
 * Turns stored workflow definition rows (nodes, flow lines, dealers, event dealers) into in-memory
 * ProcessDefinition and Graph objects, and copies definition versions and their activities into
 * the instance tables. getProcessDefinitionByDefinitionId builds transitions with
 * flowLineToTransition and activities with transToActivity. transToActivity resolves SQL ids
 * through getSql, builds participants from node dealers, and turns delay-activity timing fields
 * into seven-field cron strings (second, minute, hour, day of month, month, day of week, year).
 * Built definitions and graphs go into static concurrent maps shared by all instances, and are
 * read back from them only when ConfigManager reports release mode. The sync methods compare
 * InnerVersion values and rewrite activities only when a version row is new or older.
 */
package cn.fenrovex.agpflow.engine.core;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.datasource.SysUISql;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.IDefinitionService;
import cn.fenrovex.agpflow.engine.IThreePartyService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.entity.ActivityInfo;
import cn.fenrovex.agpflow.engine.entity.ConfigSequenceInfo;
import cn.fenrovex.agpflow.engine.entity.DefinitionVersionInfo;
import cn.fenrovex.agpflow.engine.entity.DelayIntervalUnit;
import cn.fenrovex.agpflow.engine.entity.EventDealer;
import cn.fenrovex.agpflow.engine.entity.FlowLineInfo;
import cn.fenrovex.agpflow.engine.entity.NodeDealer;
import cn.fenrovex.agpflow.engine.entity.NodeInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessDefinitionInfo;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.ActivityNodeType;
import cn.fenrovex.agpflow.engine.entity.process.ActivityType;
import cn.fenrovex.agpflow.engine.entity.process.Argument;
import cn.fenrovex.agpflow.engine.entity.process.DealerType;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantInfo;
import cn.fenrovex.agpflow.engine.entity.process.ParticipantType;
import cn.fenrovex.agpflow.engine.entity.process.ProcessDefinition;
import cn.fenrovex.agpflow.engine.entity.process.TaskSplitSetting;
import cn.fenrovex.agpflow.engine.entity.process.TransitionInfo;
import cn.fenrovex.agpflow.engine.model.AllProcessInfo;
import cn.fenrovex.agpflow.engine.model.Graph;
import cn.fenrovex.agpflow.engine.model.SmtpConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * Registered under the bean name defaultIDefinitionService and implements IDefinitionService; the
 * engine, the third-party service and the app settings are looked up on each call instead of being
 * held in fields.
 */
@Service("defaultIDefinitionService")
public class DefinitionService extends BaseService implements
        IDefinitionService {
    /**
     * 流程定义缓存
     */
    private static final Map<String, ProcessDefinition> processDenifinitionMap = new ConcurrentHashMap<String, ProcessDefinition>();
    /**
     * Chart cache keyed by processId + "_" + definitionId. Like the definition cache above, it is
     * static, so every instance shares it, and it is written on every build, even when release
     * mode is off.
     */
    private static final Map<String, Graph> graphMap = new ConcurrentHashMap<String, Graph>();
    /**
     * Looks the service up through ServiceContext on every call, so a service registered later is
     * still picked up.
     */
    private IThreePartyService getThreePartyService(){
    	return ServiceContext.findService(IThreePartyService.class);
    }
    /**
     * Can return null; getSettingValue checks for that before reading a setting.
     */
    private IThreePartyService.IAppSetting getAppSetting(){
    	IThreePartyService.IAppSetting setting = getThreePartyService().getAppSetting();
    	return setting;
    }

    @Override
    public void configService(IAgpflowEngine engine) {

    }


    @Override
    public String getSettingValue(String settingName) {
        // When the third-party service provides no setting object, the result is null instead of
        // an exception.
        IThreePartyService.IAppSetting setting = this.getAppSetting();
        if (setting != null) {
        	return getAppSetting().getSettingValue(settingName);
        }
        return null;
    }

	@Override
    public void syncAllProcessDefinition() throws Exception {
    	// Processes are synced one after another. An exception from one process propagates and
    	// stops the loop, so the remaining processes are not synced in that call.
    	List<ProcessInfo> lstProcess = getEngine().bussDataService().definitionData().getAllProcesses(); 
    	for(ProcessInfo pi : lstProcess) {
    		syncProcessDefinition(pi);
    	}
    }

	/**
	 * Syncs the main definition first and then the latest one. When both ids are the same, the
	 * second call finds the stored InnerVersion already equal and writes nothing more.
	 */
	private void syncProcessDefinition(ProcessInfo p) throws Exception {
		if(p == null) return;
		if(!StringUtils.isEmpty(p.getMainDefinitionId())) {
			ProcessDefinitionInfo mainDefInfo = getProcessDefinitionInfoById(p.getMainDefinitionId());
			writeDefinitionToInstanceDatabase(p, mainDefInfo);
		}
    	if(!StringUtils.isEmpty(p.getLatestDefinitionId())) {
    		ProcessDefinitionInfo latestInfo = getProcessDefinitionInfoById(p.getLatestDefinitionId());
			writeDefinitionToInstanceDatabase(p, latestInfo);
    	}
	}
	
	/**
	 * Upserts the version row and rewrites activities only when the row is new or older. For
	 * example, stored InnerVersion 3 with definition version 5 updates the row to 5 and rewrites
	 * every activity; with 5 and 5, nothing is written. A null process or definition info is
	 * ignored.
	 */
	private void writeDefinitionToInstanceDatabase(ProcessInfo processInfo, ProcessDefinitionInfo definitionInfo) throws Exception {
		if(processInfo == null || definitionInfo == null) return;
		boolean needUpdate = false;
		DefinitionVersionInfo versionInfo = getEngine().bussDataService().definitionData().getDefinitionVersionById(definitionInfo.getProcessDefinitionId());
		if(versionInfo == null) {
			versionInfo = new DefinitionVersionInfo();
			versionInfo.ProcessDefinitionId = definitionInfo.getProcessDefinitionId();
			versionInfo.ProcessId = definitionInfo.getProcessId();
			versionInfo.InnerVersion = definitionInfo.getInnerVersion();
			getEngine().bussDataService().definitionData().insertDefinitionVersion(versionInfo);
			needUpdate = true;
		} else if(versionInfo.InnerVersion < definitionInfo.getInnerVersion()) {
			versionInfo.InnerVersion = definitionInfo.getInnerVersion();
			getEngine().bussDataService().definitionData().updateDefinitionVersion(versionInfo);
			needUpdate = true;
		}
		
		if(needUpdate) {
			// In release mode this may return the cached definition instead of reading the rows
			// again.
			ProcessDefinition definition = getProcessDefinitionByDefinitionId(definitionInfo.getProcessDefinitionId());
			if(definition == null) return;
			for(Activity activity: definition.Activities) {
				// ProcessId and ProcessDefinitionId are set from the definition info after
				// construction, so every stored activity is tied to this definition.
				ActivityInfo activityInfo = new ActivityInfo(activity);
				activityInfo.ProcessId = definitionInfo.getProcessId();
				activityInfo.ProcessDefinitionId = definitionInfo.getProcessDefinitionId();
				// ActivityGuid holds the node id (see transToActivity), so that id decides between
				// insert and update.
				ActivityInfo activityInDb = getEngine().bussDataService().definitionData().getActivityById(activityInfo.ActivityGuid);
				if(activityInDb == null) {
					getEngine().bussDataService().definitionData().insertActivity(activityInfo);
				}else {
					getEngine().bussDataService().definitionData().updateActivity(activityInfo);
				}
				
			}
		}
	}
	
    @Override
    public void syncProcessDefinition(String flowId) throws Exception {
    	// An unknown flowId ends as a no-op, because the private overload returns on a null
    	// process.
    	ProcessInfo pi = getProcessById(flowId);
    	syncProcessDefinition(pi);
    }

    @Override
    public ProcessInfo getProcessById(String processId) {
    	return getEngine().bussDataService().definitionData().getProcessById(processId);
    }

    @Override
    public ProcessDefinitionInfo getProcessDefinitionInfoById(String processDefinitionId) {
        return getEngine().bussDataService().definitionData().getProcessDefinitionInfoById(processDefinitionId);
    }

    @Override
    public SmtpConfig getSmtpConfig() {
    	return SmtpConfig.newInstance(getAppSetting());
    }
    
    @Override
    public AllProcessInfo getAllProcess(String appId) {
    	// Only a null appId short-circuits; an empty string still goes to the three queries.
    	if(appId == null)
    		return new AllProcessInfo();
    	
    	List<ConfigSequenceInfo> csis = getEngine().bussDataService().definitionData().getConfigSequencesByAppId(appId);
    	List<ProcessDefinitionInfo> pdis = getEngine().bussDataService().definitionData().getProcessDefinitionsByAppId(appId);
    	List<ProcessInfo> pis = getEngine().bussDataService().definitionData().getProcessByAppId(appId);
    	AllProcessInfo allProcessInfo = new AllProcessInfo();
    	// Each record is stored as its JSON text through SerializeFactory.toJson(t, false), not as
    	// an object. A null result list is skipped and leaves its collection empty.
    	if(csis != null)
    		for(ConfigSequenceInfo t : csis)
    			allProcessInfo.getConfigSequenceInfos().add(SerializeFactory.toJson(t, false));
    	if(pdis != null)
    		for(ProcessDefinitionInfo t : pdis)
    			allProcessInfo.getProcessDefinitionInfos().add(SerializeFactory.toJson(t, false));
    	if(pis != null)
    		for(ProcessInfo t : pis)
    			allProcessInfo.getProcessInfos().add(SerializeFactory.toJson(t, false));
    	
    	return allProcessInfo;
    }
    
    /**
     * Resolves an SQL id to SQL text through SysUISql. It returns null for a blank id, a missing
     * entry or null text. A trailing ';' is trimmed, so "select 1;" becomes "select 1", which the
     * dynamic-group split in preparePaticipantInfoArgs relies on.
     */
    private String getSql(String sqlId){
    	String sqlstr = null;
    	if(StringUtils.isNotBlank(sqlId)){
            SysUISql sql = SysUISql.getSysUISql(sqlId, true);
            if(sql !=null){
                sqlstr =  sql.getSqlstr();
                if(sqlstr !=null){
                    sqlstr = StringUtils.trimEnd(sqlstr, ';');
                }
            }
    	}
        return sqlstr;
    }

    @Override
    protected IAgpflowEngine getEngine() {
        return ServiceContext.getEngine(false);
    }

    @Override
    public ProcessDefinition getProcessDefinitionByDefinitionId(String definitionId) throws Exception {
        // The cache is consulted only in release mode. Outside it, each call rebuilds the
        // definition from the database but still stores the result.
        if(ConfigManager.isRelease() && processDenifinitionMap.containsKey(definitionId)) {
        	return processDenifinitionMap.get(definitionId);
        }
    	// Three separate reads by definition id; each list is used only when it is not null.
    	List<FlowLineInfo> flowLines = getEngine().bussDataService().definitionData().getFlowLineInfosByDefinitionId(definitionId);
    	List<NodeInfo> nodeInfos = getEngine().bussDataService().definitionData().getNodeInfosByDefinitionId(definitionId);
    	List<EventDealer> eventDealers = getEngine().bussDataService().definitionData().getEventDealersByDefinitionId(definitionId);
        ProcessDefinition definition = new ProcessDefinition();
        if(flowLines != null) {
        	for(FlowLineInfo flowLine: flowLines) {
        		TransitionInfo transInfo = flowLineToTransition(flowLine);
        		definition.Transitions.add(transInfo);
        	}
        }
        if(nodeInfos != null) {
        	for(NodeInfo nodeInfo:nodeInfos) {
        		Activity activity = transToActivity(nodeInfo);
        		definition.Activities.add(activity);
        	}
        }
        // Definition-level event dealers are assigned exactly as returned, null included;
        // per-activity dealers are loaded separately in transToActivity.
        definition.EventDealers = eventDealers;
        // Two concurrent builds of the same id both run to completion, and the later put replaces
        // the earlier entry.
        processDenifinitionMap.put(definitionId, definition);
        return definition;
    }
    
    /**
     * Maps one flow line to a transition. The line id serves as both TransitionCode and ShapeId.
     * The otherwise, not-need-wait and label flags become booleans through Convert.toBoolean.
     * CanPassSql holds the resolved SQL text, not the id.
     */
    private TransitionInfo flowLineToTransition(FlowLineInfo flowLine) {
    	TransitionInfo transInfo = new TransitionInfo();
		transInfo.TransitionId = flowLine.getFlowLineId();
		transInfo.TransitionCode = flowLine.getLineId();
		transInfo.DisplayOrder = flowLine.getLineOrder();
		transInfo.IsNonConditionTransition = Convert.toBoolean(flowLine.getIsOtherwise());
		transInfo.FromActivityId = flowLine.getFromActivityId();
		transInfo.ToActivityId = flowLine.getToActivityId();
		transInfo.CanPassSql = getSql(flowLine.getCanPassSqlId());
		transInfo.CanIgnore = Convert.toBoolean(flowLine.getNotNeedWait());
		transInfo.ShapeId = flowLine.getLineId();
		transInfo.ShowConnectionText = Convert.toBoolean(flowLine.getAskLabel());
		return transInfo;
    }
    
    /**
     * Builds one activity from a node. The node id becomes ActivityGuid, and the designer activity
     * id fills both ShapeId and ActivityId. Participants and event dealers are queried per node,
     * so building a definition runs extra database reads for every node.
     */
    private Activity transToActivity(NodeInfo nodeInfo) throws Exception {
    	Activity activity = new Activity();
    	activity.ActivityGuid = nodeInfo.getNodeId();
        activity.ShapeId = nodeInfo.getActivityId();
        activity.ActivityId = nodeInfo.getActivityId();
        activity.ActivityName = nodeInfo.getActivityName();
        activity.ActivityType = ActivityType.valueOf(nodeInfo.getTypeId());
        activity.ActivityNodeType = ActivityNodeType.valueOf(nodeInfo.getNodeTypeId());
        activity.FormId = nodeInfo.getActinsId();
        activity.WorkItemTitleSql = nodeInfo.getTaskTitle();
        activity.IsAutoSubmit = Convert.toBoolean(nodeInfo.getAutoCommit());
        // Condition fields are resolved to SQL text with getSql and are null when the id is blank
        // or unknown.
        activity.AutoSubmitCondition = getSql(nodeInfo.getAutoCommitIfId());
        
        activity.Description = nodeInfo.getActivityRemark();
        activity.Participants = getActivityParticipantInfos(nodeInfo.getNodeId());
        activity.CancelActivityCondition = getSql(nodeInfo.getCanCelIfId());
        activity.CancelActivityIds = nodeInfo.getCancelActivityId();
        activity.CompensateTaskDescription = null;
        // The delay fields are filled only for DelayActivity; other activity types keep whatever
        // Activity assigns by default.
        if (activity.ActivityType == ActivityType.DelayActivity) {
            activity.DelayCheckExpression = getDelayCheckExcpression(nodeInfo);
            activity.DelayEndCondition = getSql(nodeInfo.getAutoEndIfId());
            activity.DelayLoop = Convert.toBoolean(nodeInfo.getAutoGenerate());
            activity.DelaySplitSql = getSql(nodeInfo.getAutoTaskSplitId());
        }
        activity.EnableExpired =Convert.toBoolean(nodeInfo.getWarnDelay());
        // DueDaySql takes the stored time-limit id directly; getSql is not applied to it.
        activity.DueDaySql = nodeInfo.getTimeLimitSqlId();
        activity.WhenWarning = nodeInfo.getWhenWarning();
        activity.IsExpiredGoOn = Convert.toBoolean(nodeInfo.getAutoGoAfterDelay());
        // Events, the expiry and compensate flags, and the notify SQL are explicitly left null
        // here.
        activity.Events = null;
        activity.IsEnableCancelTask = Convert.toBoolean(nodeInfo.getCancelAfterCommit());
        activity.IsEnableTaskExpiredProcess = null;
        activity.IsGenerateCompensateTask = null;
        activity.JoinMergeId = nodeInfo.getSrcActivityId();
        activity.NotGenerateDuplicateTask = Convert.toBoolean(nodeInfo.getNoRepeatTask());
        activity.NotifyAttachSql = null;
        activity.NotifySql = null;
        activity.SubProcessId = nodeInfo.getSubProcessId();
        activity.EnterActivityId = nodeInfo.getEnterActivityId();
        activity.EnterType = nodeInfo.getEnterType();
        activity.WebUIType = nodeInfo.getWebUITYPE();
        activity.MobUIType = nodeInfo.getMobUITYPE();
        activity.JudgeType = nodeInfo.getJudgeType();
        activity.JudgeId = nodeInfo.getJudgeId();
        activity.JudgeObjId = nodeInfo.getJudgeObjId();
        // Accepts a percentage or a fraction: "60%" gives 60 / 100.0 = 0.6, and "0.6" gives 0.6. A
        // blank value leaves AidSignRate untouched.
        String aidSignRate = nodeInfo.getAIDSIGNRATE();
        if(StringUtils.isNotBlank(aidSignRate)){
            aidSignRate = aidSignRate.trim();
            if(aidSignRate.endsWith("%")){
                activity.AidSignRate = Convert.toDouble(aidSignRate.replace("%", ""))/100.0;
            } else {
                activity.AidSignRate = Convert.toDouble(aidSignRate);
            }
        }
        // A null value leaves CanSeeSignRem as is; any positive number means true, and zero or a
        // negative number means false.
        if(nodeInfo.getCANSEESIGNREM()!=null){
            activity.CanSeeSignRem = nodeInfo.getCANSEESIGNREM() > 0;
        }

        // The split on task end carries only an enable flag and a condition.
        TaskSplitSetting endSplitSetting = new TaskSplitSetting();
        endSplitSetting.setIsEnableSplit(Convert.toBoolean(nodeInfo.getCommitSplit()));
        endSplitSetting.setSplitCondition(this.getSql(nodeInfo.getCommitSplitIfId()));
        activity.TaskEndSplitSetting = endSplitSetting;

        // The split on task start also carries a split SQL, resolved through getSql like the
        // condition.
        TaskSplitSetting startSplitSetting = new TaskSplitSetting();
        startSplitSetting.setIsEnableSplit(Convert.toBoolean(nodeInfo.getCreatSplit()));
        startSplitSetting.setSplitCondition(this.getSql(nodeInfo.getCreatSplitIfId()));
        startSplitSetting.setSplitSql(this.getSql(nodeInfo.getCreatSplitSqlId()));
        activity.TaskStartSplitSetting = startSplitSetting;
        activity.EventDealers = getActivityEvents(nodeInfo.getDefinitionId(),nodeInfo.getNodeId());
        return activity;
    }

    // 获取延迟执行时间表达式
    private String getDelayCheckExcpression(NodeInfo nodeInfo) {
        // Converts the stored integer unit to DelayIntervalUnit and passes it on with the
        // interval, time and date option.
        Integer intervalUnit = nodeInfo.getIntervalUnit();
        Integer execInterval = nodeInfo.getExecInterval();
        String execDateOpt = nodeInfo.getExecDateOpt();
        String execTime = nodeInfo.getExecTime();
        DelayIntervalUnit intervalU = DelayIntervalUnit.valueOf(intervalUnit);
        return getDelayCheckExcpression(intervalU,execInterval,execTime,execDateOpt);
    }

    // 获取延迟执行时间表达式
    private String getDelayCheckExcpression(DelayIntervalUnit intervalUnit,Integer execInterval,String execTime,String execDateOpt) {
        // Builds the seven-field cron string for a delay activity. parseTime supplies the first
        // three fields, and the remaining fields depend on the unit, using ?, L, W and # for day
        // rules.
        String cronTime = null;
        // A null interval or one below 1 is treated as 1.
        if (execInterval == null || execInterval < 1) {
            execInterval = 1;
        }
        // t is the step text: "*" for an interval of 1, otherwise "/N", so 5 gives "/5". It fills
        // the field of the chosen unit.
        String t = (execInterval == 1 ? "*" : "/" + (execInterval));
        switch (intervalUnit) {
            // A single point in time. With time 08:30:00 and a blank date, parseTime gives "0 30
            // 8" and parseDate gives "* * ? *", so the result is "0 30 8 * * ? *".
            case None:
                // 日期时间
                cronTime = parseTime(execTime);
                // cron指定日期表达式
                return String.format("%s %s", cronTime, parseDate(execDateOpt));
            // With an interval of 10 this gives "/10 * * * * ? *", ignoring the time and date
            // options.
            case Second:
                // 秒
                return String.format("%s * * * * ? *", t);
            case Minute:
                // 分钟
                return String.format("0 %s * * * ? *", t);
            case Hour:
                // 小时
                return String.format("0 0 %s * * ? *", t);
            // The step goes in the day-of-month field. With interval 2 and time 08:30:00 the
            // result is "0 30 8 /2 * ? *".
            case Day:
                // 每天
                cronTime = parseTime(execTime);
                // 需要解析cron日表达式
                return String.format("%s %s * ? *", cronTime, t);
            case Week:
                // 每周
                // 需要解析cron周表达式
                cronTime = parseTime(execTime);
                // execDateOpt is inserted as given into the day-of-week field, with no check of
                // its format.
                return String.format("%s ? * %s *", cronTime, execDateOpt);
            case Month:
                // 每月
                // 需要解析cron月表达式
                cronTime = parseTime(execTime);
                // execDateOpt must be numeric here; a null or non-numeric value makes
                // Integer.parseInt throw NumberFormatException.
                int d = Integer.parseInt(execDateOpt);
                // 月度支持特殊处理
                if (d >= 1 && d <= 31) {
                    return String.format("%s %s %s ? *", cronTime, execDateOpt, t);
                }
                // Any value outside 1 to 31 (for example 0, or 32 to 37) is treated as a special
                // month rule. With a blank time and interval 1, "15" instead gives "0 0 0 15 * ?
                // *".
                return parseDayByMonth(cronTime, execDateOpt, t);
            case Year:
                // 每年
                // 需要解析cron年表达式
                cronTime = parseTime(execTime);
                // The step goes in the year field. For "0315" with a blank time and interval 1,
                // cronDay is "15 3" and the result is "0 0 0 15 3 ? *".
                String cronDay = parseDateByYear(execDateOpt);
                return String.format("%s %s ? %s", cronTime, cronDay, t);
            // Units not listed above give a null expression.
            default:
                return null;

        }
    }

    // 解析cron月表达式
    private String parseDayByMonth(String cronTime, String execDateOpt, String t) {
        // Maps the month codes to cron day rules. 0 gives L, 32 gives 1W, 33 gives LW, 34 and 35
        // give 2#1 and 6#1 in day of week, and 36 and 37 give 2L and 6L. For the weekday rules,
        // day of month becomes ? and the step moves into the month field. Example: "33" with a
        // blank time and interval 1 gives "0 0 0 LW * ? *".
        if ("0".equals(execDateOpt)) {
            // 月底
            return String.format("%s L %s ? *", cronTime, t);
        } else if ("32".equals(execDateOpt)) {
            // 月头
            return String.format("%s 1W %s ? *", cronTime, t);
        } else if ("33".equals(execDateOpt)) {
            // 月底
            return String.format("%s LW %s ? *", cronTime, t);
        } else if ("34".equals(execDateOpt)) {
            // 月头的第一个周一
            return String.format("%s ? %s 2#1 *", cronTime, t);
        } else if ("35".equals(execDateOpt)) {
            // 月头的第一个周五
            return String.format("%s ? %s 6#1 *", cronTime, t);
        } else if ("36".equals(execDateOpt)) {
            // 月尾的最后一个周一
            return String.format("%s ? %s 2L *", cronTime, t);
        } else if ("37".equals(execDateOpt)) {
            // 月尾的最后一个周五
            return String.format("%s ? %s 6L *", cronTime, t);
        }
        // Any other code, such as a negative number or anything from 38 up, gives null.
        return null;
    }

    // 解析cron年日期
    private String parseDateByYear(String execDay) {
        // Returns "day month" for the day-of-month and month fields. A blank value means 1 January
        // ("1 1"), 0100 means the first weekday of January and 1232 the last weekday of December.
        if (StringUtils.isBlank(execDay)) {
            // 缺省日期，1月1日
            return "1 1";
        }
        if ("0100".equals(execDay)) {
            // 年头。1月的第一个工作日
            return "1W 1";
        } else if ("1232".equals(execDay)) {
            // 年尾。12月的最后一个工作日
            return "LW 12";
        } else {
            // SimpleDateFormat is lenient by default, so "0315" gives "15 3", while an
            // out-of-range value such as "0230" rolls over to 2 March and gives "2 3".
            SimpleDateFormat sft = new SimpleDateFormat("MMdd");
            try {
                Date d = sft.parse(execDay);
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                // Calendar月份从0开始，cron月份从1开始
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);
                // 转换为cron表达式（年的日期）
                return String.format("%s %s", day, month);
            } catch (ParseException ex) {
                // Text that does not parse as MMdd is reported as an AppException carrying the bad
                // value.
                throw new AppException("等待活动执行日期解析错误！执行日期为:" + execDay);
            }
        }
    }

    // 解析cron全日期
    private String parseDate(String execDay) {
        // Returns the day-of-month, month, day-of-week and year fields. A blank value matches
        // every day, and a yyyy-MM-dd value is pinned to that day, month and year, with ? in day
        // of week.
        if (StringUtils.isBlank(execDay)) {
            // 默认为每天
            return "* * ? *";
        }
        SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sft.parse(execDay);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int year = c.get(Calendar.YEAR);
            // Calendar月份从0开始，cron月份从1开始
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            // 转换为cron表达式
            return String.format("%s %s ? %s", day, month, year);
        } catch (ParseException ex) {
            // A value that is not in yyyy-MM-dd form becomes an AppException with the raw text.
            throw new AppException("等待活动执行日期解析错误！执行日期为:" + execDay);
        }
    }

    // 解析cron时间点
    private String parseTime(String execTime) {
        // Returns the cron seconds, minutes and hours fields, in that order. A blank value means
        // midnight ("0 0 0"), and "08:30:05" gives "5 30 8".
        if (StringUtils.isBlank(execTime)) {
            // 默认执行时间为0点
            return "0 0 0";
        }
        SimpleDateFormat sft = new SimpleDateFormat("HH:mm:ss");
        try {
            Date date = sft.parse(execTime);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            int second = c.get(Calendar.SECOND);
            // 转换为cron表达式（时、分、秒）
            return String.format("%s %s %s", second, minute, hour);
        } catch (ParseException ex) {
            // Text that does not match HH:mm:ss becomes an AppException naming the value.
            throw new AppException("等待活动执行时间解析错误！执行时间为:" + execTime);
        }
    }

    // 活动事件处理人
    private List<EventDealer> getActivityEvents(String definitionId,String nodeId) throws Exception {
        // The list is returned as the data layer gives it, null included, and is stored on the
        // activity.
        List<EventDealer> eventDealers = getEngine().bussDataService().definitionData().getEventDealersByFlowNodeId(definitionId,nodeId);
        return eventDealers;
    }
    
    /**
     * Returns an empty list, not null, when the node has no dealers. The dealer name fills both
     * Category and DisplayName, and ConditionSql keeps the range-condition id as stored.
     * getDealMothod must not be null, because toString is called on it.
     */
    private List<ParticipantInfo> getActivityParticipantInfos(String nodeId) throws Exception {
    	List<ParticipantInfo> Participants = new ArrayList<ParticipantInfo>();
    	List<NodeDealer> nodeDealers = getEngine().bussDataService().definitionData().getNodeDealersByNodeId(nodeId);
    	if(nodeDealers != null) {
    		for(NodeDealer nodeDealer:nodeDealers) {
    			ParticipantInfo participant = new ParticipantInfo();
    			participant.Category = nodeDealer.getDealerName();
    			participant.ConditionSql = nodeDealer.getDealRangeIfId();
    			participant.DisplayName = nodeDealer.getDealerName();
    			participant.ParticipantId = nodeDealer.getNodeDealerId();
    			participant.participantType = getParticipantTypeByDealerType(nodeDealer.getDealerType());
    			participant.CodeId = getCodeId(nodeDealer.getDealerType());
    			participant.RecordId = nodeDealer.getDealerIds();
    			participant.UserTypeId = nodeDealer.getDealMothod().toString();
    			preparePaticipantInfoArgs(participant,nodeDealer);
    			Participants.add(participant);
    		}
    	}
    	return Participants;
    }
    
    // 构造参与者参数
    private void preparePaticipantInfoArgs(ParticipantInfo participant,NodeDealer nodeDealer) {
        // 按SQL方案
    	DealerType type = DealerType.valueOf(nodeDealer.getDealerType());
        // Only two dealer types get arguments. Sql adds one "Sql" argument, whose value may be
        // null if the id does not resolve. DynamicGroup needs "groupSql;userSql": "select a;select
        // b;" is trimmed by getSql and splits into exactly two parts. Any other part count, such
        // as a ';' inside either statement, or an unresolved id, throws WorkflowException. Other
        // types add nothing.
        switch (type) {
            case Sql:
                String sql = getSql(nodeDealer.getDealerIds());
                Argument arg = new Argument("Sql", sql);
                participant.Args.add(arg);
                break;
            case DynamicGroup: // 动态组
                String sqlg = getSql(nodeDealer.getDealerIds());
                // 组Sql;用户Sql
                if (sqlg == null)
                    throw new WorkflowException("动态组SQL未找到！SQLId: " + nodeDealer.getDealerIds());
                String[] sqlgs = sqlg.split(";");
                if (sqlgs.length != 2)
                    throw new WorkflowException("动态组SQL配置错误！SQL: " + sqlg);
                Argument argg = new Argument("GroupSql", sqlgs[0]);
                participant.Args.add(argg);
                Argument argu = new Argument("UserSql", sqlgs[1]);
                participant.Args.add(argu);
                break;
            default:
                break;
        }
    }
    
    /**
     * Sql maps to 1, DynamicGroup to 16 and Startor to 2; every other dealer type maps to 0.
     */
    private Integer getCodeId(Integer dealerType) {
    	DealerType type = DealerType.valueOf(dealerType);
    	switch(type) {
		case Sql: return 1;
		case DynamicGroup: return 16;
		case Startor: return 2;
		default: return 0;
    	}
    }

    // 根据处理人类型，转换为参与者类型
    private ParticipantType getParticipantTypeByDealerType(Integer dealerType) {
    	// Only Role, Department and User map to a type other than ByCode; Sql, DynamicGroup,
    	// Startor and any unlisted type all give ByCode.
    	DealerType type = DealerType.valueOf(dealerType);
        switch (type) {
        	case Sql:
        		return ParticipantType.ByCode;
            case DynamicGroup: // 动态组
                return ParticipantType.ByCode;
            case Startor:
                return ParticipantType.ByCode;
            case Role:
                return ParticipantType.ByRole;
            case Department:
                return ParticipantType.ByOrganization;
            case User:
                return ParticipantType.ByWorkOrder;
            default:
                return ParticipantType.ByCode;
        }
    }

	@Override
    public Graph GetProcessDefinitionChart(String processId,String definitionId) throws Exception {
		// For process P1 and definition D1 the key is "P1_D1". The cache is read only in release
		// mode but is written on every build.
		String key = processId + "_" + definitionId;
		if(ConfigManager.isRelease() && graphMap.containsKey(key))
			return graphMap.get(key);
		Graph graph = new Graph();
		List<FlowLineInfo> flowLines = getEngine().bussDataService().definitionData().getFlowLineInfosByDefinitionId(definitionId);
    	List<NodeInfo> nodeInfos = getEngine().bussDataService().definitionData().getNodeInfosByDefinitionId(definitionId);
    	// Unlike getProcessDefinitionByDefinitionId, this loop and the one below have no null
    	// checks, so both lists must be non-null.
    	for(NodeInfo item : nodeInfos){
    		Graph.Shape s = new Graph.Shape();
    		s.GID =  item.getNodeId();
            s.UID = item.getActivityId();
            s.Text = item.getActivityName();
            // ShapeType is the enum constant's toString of the node's type id, not the raw number.
            s.ShapeType = ActivityType.valueOf(item.getTypeId()).toString();
            s.X = item.getShapeX();
            s.Y = item.getShapeY();
            s.Width = item .getShapeWidth();
            s.Height =item.getShapeHeight();
            s.ShapeColor = item.getShapeColor();
            s.ShapeBgColor = item.getShapeBgColor();
            
    		graph.Shapes.add(s);
    	}
    	for(FlowLineInfo item : flowLines){
    		Graph.Connection conn = new Graph.Connection();
    		conn.GID = item.getFlowLineId();
    		conn.UID = item.getLineId();
            conn.Text = item.getLineName();
            conn.ShowLabel = Convert.toBoolean(item.getAskLabel());
            conn.SourceId = item.getFromActivityId();
            conn.TargetId =item.getToActivityId();
            conn.SourcePortId =item.getShapeFromPort();
            conn.TargetPortId = item.getShapeToPort();
            conn.ShapeColor = item.getShapeColor();
            // getNotNeedWait must be non-null here. A value of 1 draws a dashed line; any other
            // value leaves LineStyle unset.
            if(item.getNotNeedWait().intValue()==1){
                conn.LineStyle ="Dash";
            }
    		graph.Connections.add(conn);
    	}
    	// The graph is cached under the combined key, even when release mode is off.
    	graphMap.put(key, graph);
        return graph;
    }


}
