/*
 * Holds one workflow instance's header row, mapped to the SYS_WFINSTANCE table, together with
 * transient in-memory lists of the instance's child records: to-do tasks, done tasks, executions,
 * activity instances, return histories, states, transitions and timers. The process definition,
 * instance state and creating user are loaded on first access through the engine from
 * ServiceContext and cached in fields. addOrUppdate and remove keep those lists free of equal
 * duplicates, while saveToInstanceState and removeFromInstanceState forward objects to the cached
 * InstanceState. Integer status and type columns are exposed as enums by ordinal.
 * updateBeforeInsert derives the current activity ID and name columns from the to-do task list, so
 * tasks must be in the list before it runs.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.WorkflowException;
import cn.fenrovex.agpflow.engine.util.ParamUtility;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 过程实例信息
 */
@Table(name = InstanceInfo.DbTableName)
public class InstanceInfo extends PropertyEntity {


	private static final long serialVersionUID = 1L;
	/**
	 * 过程ID
	 */
	@JSONField(name="ProcessId")
	private String processId;

	/**
	 * 流程定义ID
	 */
	@JSONField(name="ProcessDefinitionId")
	private String processDefinitionId;

	/**
	 * 流程实例ID（主键）
	 */
	@Id
	@JSONField(name="InstanceId")
	private String instanceId;

	/**
	 * 过程类型代码
	 */
	@Transient
	@JSONField(name="ProcessTypeId")
	private Integer processTypeId = 0;
	
	/**
	 * 过程代码
	 */
	@Transient
	@JSONField(name="ProcessCode")
	private String processCode;
	
	/**
	 * 过程名称
	 */
	@JSONField(name="ProcessName")
	private String processName;

	/**
	 * 实体ID
	 */
	@JSONField(name="EntityId")
	private String entityId;
	
	
	/**
	 * 实体名称
	 */
	@Transient
	@JSONField(name="EntityName")
	private String entityName;
	
	/**
	 * 实体记录标识（主键）
	 */
	@JSONField(name="RecordId")
	private String recordId;
	
	/**
	 * 流程实例代号
	 */
	@JSONField(name="InstanceCode")
	private String instanceCode;
	
	/**
	 * 流程实例名称
	 */
	@JSONField(name="InstanceName")
	private String instanceName;
	
	/**
	 * 流程实例状态
	 */
	@JSONField(name="StatusId")
	private Integer statusId = 0;
	
	/**
	 * 实例启动类型
	 */
	@Transient
	@JSONField(name="StartType")
	private Integer startType = 0;
	
	/**
	 * 记录最后使用的标识
	 */
	@Transient
	@JSONField(name="InstanceSeed")
	private Integer instanceSeed = 0;

	/**
	 * 当前环节ID列表（以间隔符分相连分隔）
	 */
	@Transient
	@JSONField(name="ActivityIds")
	private String activityIds;

	/**
	 * 当前环节名称列表（以间隔符分相连分隔）
	 */
	@Transient
	@JSONField(name="ActivityNames")
	private String activityNames;

	/**
	 * 启动人ID
	 */
	@JSONField(name="CreatedBy")
	private String createdBy;

	/**
	 * 启动时间
	 */
	@JSONField(name="CreatedOn")
	private Date createdOn;
	
	/**
	 * 完成人ID
	 */
	@Transient
	@JSONField(name="CompletedBy")
	private String completedBy;

	/**
	 * 完成时间
	 */
	@JSONField(name="CompletedOn")
	private Date completedOn;

	/**
	 * 挂起人ID
	 */
	@Transient
	@JSONField(name="SuspendedBy")
	private String suspendedBy;

	/**
	 * 挂起时间
	 */
	@Transient
	@JSONField(name="SuspendedOn")
	private Date suspendedOn;
	
	/**
	 * 恢复人ID
	 */
	@Transient
	@JSONField(name="ResumedBy")
	private String resumedBy;
	
	/**
	 * 恢复时间
	 */
	@Transient
	@JSONField(name="ResumedOn")
	private Date resumedOn;
	
	/**
	 * 父过程ID
	 */
	@Transient
	@JSONField(name="ParentProcessId")
	private String parentProcessId;

	/**
	 * 父实例ID
	 */
	@Transient
	@JSONField(name="ParentInstanceId")
	private String parentInstanceId;

	/**
	 * 父环节实例ID
	 */
	@Transient
	@JSONField(name="ParentActivityInstanceId")
	private String parentActivityInstanceId;
	
	
	public static final String DbTableName = "SYS_WFINSTANCE";
	public static final String DbResId = "SYS_WFInstance";
	public static final String  _InstanceId = "INSTANCEID";
	public static final String  _ProcessId = "PROCESSID";
	public static final String _ProcessDefinitionId = "PROCESSDEFINITIONID";
	public static final String  _ProcessTypeId = "PROCESSTYPEID";
	public static final String  _ProcessCode = "PROCESSCODE";
	public static final String _ProcessName = "PROCESSNAME";
	public static final String _EntityId = "ENTITYID";
	public static final String  _EntityName = "ENTITYNAME";
	public static final String  _RecordId = "RECORDID";
	public static final String _InstanceCode = "INSTANCECODE";
	public static final String _InstanceName = "INSTANCENAME";
	public static final String _StatusId = "STATUSID";
	public static final String  _StartType = "STARTTYPE";
	public static final String  _InstanceSeed = "INSTANCESEED";
	public static final String  _ActivityIds = "ACTIVITYIDS";
	public static final String  _ActivityNames = "ACTIVITYNAMES";
	public static final String  _CreatedBy = "CREATEDBY";
	public static final String  _CreatedOn = "CREATEDON";
	public static final String  _CompletedBy = "COMPLETEDBY";
	public static final String  _CompletedOn = "COMPLETEDON";
	public static final String  _SuspendedBy = "SUSPENDEDBY";
	public static final String  _SuspendedOn = "SUSPENDEDON";
	public static final String  _ResumedBy = "RESUMEDBY";
	public static final String  _ResumedOn = "RESUMEDON";
	/**
	 * 是否锁定
	 */
	public static final String  _IsLocked = "ISLOCKED";
	/**
	 * 锁定时间
	 */
	public static final String  _LockedTime = "LOCKEDTIME";
	/**
	 * 锁定人
	 */
	public static final String  _LockedBy = "LOCKEDBY";
	/**
	 * 锁定进程标识
	 */
	public static final String  _LockedContextId = "LOCKEDCONTEXTID";

	/**
	 * 版本 
	 */
	public static final String  _DataVersion = "DATAVERSION";
	/**
	 * 外部 ID
	 */
	public static final String  _OuterId = "OUTERID";
	
	
	/**
	 * Cache filled by getInstanceState on first use and replaced by setInstanceState;
	 * serialize=false keeps it out of JSON.
	 */
	@Transient
	@JSONField(serialize=false)
	private InstanceState instanceState;
	
	/**
	 * Cache for the starting user, loaded by getCreatedByUser from createdBy on first use.
	 */
	@Transient
	@JSONField(serialize=false)
	private UserInfo createdByUser;
	
	/**
	 * Single cache shared by getProcessInfo, setProcessInfo, getProcess and setProcess;
	 * setProcessId does not clear it, so changing processId keeps the old definition until it is
	 * replaced.
	 */
	@Transient
	@JSONField(serialize=false)
	private ProcessInfo process;
	
	/**
	 * 获取引擎
	 */
	@JSONField(serialize=false)
	public IAgpflowEngine getEngine() {
		// Looked up statically on every call, so entity instances carry no engine reference and
		// every lazy loader below goes through the engine current at call time.
		return ServiceContext.getEngine();
	}
	
	@Transient
	@JSONField(serialize=false)
	public ProcessInfo getProcessInfo() {
		// Only a non-null result is kept; if the lookup returns null, the next call queries again.
		if(process==null)
		{
			process = getEngine().bussDataService().definitionData().getProcessById(getProcessId());
		}
		return process;
	}
	public void setProcessInfo(ProcessInfo value) {
		this.process=value;
	}

	
	@Transient
	@JSONField(serialize=false)
	public InstanceState getInstanceState() throws Exception
	{
		if(instanceState == null)
		{
			// Looked up by both instanceId and processId; any exception from the data service
			// propagates to the caller, and saveToInstanceState, removeFromInstanceState,
			// addOrUppdate and remove all depend on this call.
			instanceState= getEngine().bussDataService().instanceData().getInstanceStateByInstanceId(getInstanceId(), getProcessId());
		}
		return instanceState;
	}
	
	@Transient
	@JSONField(serialize=false)
	public List<TaskInfo> getToDoTaskInfos() {
		// Returns the live list, the same object as getTaskInfos, so callers that modify it change
		// the instance's state directly.
		return taskInfos;
	}
	
	/**
	 * 添加、更新状态
	 */
	public void addOrUppdate(Object obj)
	{
		// Dispatch uses exact class equality, so a subclass of any listed type falls through to
		// the unknown-type branch; a null obj throws NullPointerException here. Duplicates are
		// judged by each entity's equals through contains.
		Class c = obj.getClass();
		if(c.equals(TaskInfo.class))
		{
			if(!taskInfos.contains(obj))
			{
				taskInfos.add((TaskInfo)obj);
			}
		}else if (c.equals(TaskDoneInfo.class)) {
			if(!taskDoneInfos.contains(obj))
			{
				taskDoneInfos.add((TaskDoneInfo)obj);
			}
		}else if (c.equals(ExecutionInfo.class)) {		
			if(!executionInfos.contains(obj))
			{
				executionInfos.add((ExecutionInfo)obj);
			}
		}
		else if (c.equals(ActivityInstanceInfo.class)) {
			if(!activityInstanceInfos.contains(obj))
			{
				activityInstanceInfos.add((ActivityInstanceInfo)obj);
			}
		}
		else if (c.equals(ReturnHistoryInfo.class)) {
			if(!returnHistorys.contains(obj))
			{
				returnHistorys.add((ReturnHistoryInfo)obj);
			}
		}else if (c.equals(StateInfo.class)) {
			if(!stateInfos.contains(obj))
			{
				stateInfos.add((StateInfo)obj);
			}
		}else if (c.equals(StateTransitionInfo.class)) {
			if(!stateTransitions.contains(obj))
			{
				stateTransitions.add((StateTransitionInfo)obj);
			}
		}
		else if (c.equals(TimerInfo.class)) {
			if(!timerInfos.contains(obj))
			{
				// Adding a timer also sets the instance state's outer ID to "1", the same marker
				// that remove sets while timers remain; a failure to load the state is printed and
				// swallowed, and the timer stays in the list.
				timerInfos.add((TimerInfo)obj);
				try {
					this.getInstanceState().setOuterId("1");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else {
			// The exception is only built and printed, never thrown, so the caller carries on as
			// if the object had been stored.
			new Exception("未知类型："+obj).printStackTrace();
		}
	}
	/**
	 * 删除
	 */
	public void remove(Object obj)
	{
		// Uses the same exact-class dispatch as addOrUppdate; removing an object that is not in
		// its list leaves the list unchanged.
		Class c = obj.getClass();
		if(c.equals(TaskInfo.class))
		{				
			taskInfos.remove(obj);			
		}else if (c.equals(TaskDoneInfo.class)) {			
			taskDoneInfos.remove((TaskDoneInfo)obj);
		}else if (c.equals(ExecutionInfo.class)) {					
			executionInfos.remove((ExecutionInfo)obj);		
		}
		else if (c.equals(ActivityInstanceInfo.class)) {			
			activityInstanceInfos.remove((ActivityInstanceInfo)obj);
		}
		else if (c.equals(ReturnHistoryInfo.class)) {			
			returnHistorys.remove((ReturnHistoryInfo)obj);
		}else if (c.equals(StateInfo.class)) {
			stateInfos.remove((StateInfo)obj);
		}else if (c.equals(StateTransitionInfo.class)) {			
			stateTransitions.remove((StateTransitionInfo)obj);
		}
		else if (c.equals(TimerInfo.class)) {			
			timerInfos.remove((TimerInfo)obj);
			try {
				// After the equals-based removal, one more timer whose ID matches ignoring case is
				// also removed. For example, with timers t1, T1 and t2, removing t1 also drops T1,
				// leaving t2, so the outer ID stays "1".
				TimerInfo ti = CollectionUtil.findOne(timerInfos, t->t.getTimerId().equalsIgnoreCase(((TimerInfo)obj).getTimerId()));
				if(ti!=null)
				{
					timerInfos.remove(ti);
				}
				// The outer ID follows the remaining timer count: "1" while any timer is left,
				// null once the list is empty.
				getInstanceState().setOuterId(timerInfos.size()>0?"1":null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			new Exception("未知类型："+obj).printStackTrace();
		}
	}
	@Transient
	@JSONField(serialize=false)
	public UserInfo getCreatedByUser() {
		// Lookup by createdBy; a null result is not cached, so each call retries.
		if(createdByUser == null)
		{
			createdByUser = getEngine().bussDataService().managerData().getUserById(getCreatedBy());
		}
		return createdByUser;
	}

	@Transient
	@JSONField(serialize=false)
	public ProcessType getProcessType() { 
		// ProcessType.valueOf receives the stored Integer; setProcessType stores ordinal(), so
		// reordering ProcessType constants changes the meaning of stored values.
		return ProcessType.valueOf(this.getProcessTypeId()); 
	}
	public void setProcessType(ProcessType v) {
		 this.setProcessTypeId ( v.ordinal());
	}

	@Transient
	@JSONField(serialize=false)
	public InstanceStatus getInstanceStatus() {
		// statusId holds the InstanceStatus ordinal written by setInstanceStatus; checkRunning and
		// isEnd both branch on this conversion.
		return InstanceStatus.valueOf(this.getStatusId());
	}
	public void setInstanceStatus(InstanceStatus v) { 
		 this.setStatusId(v.ordinal());  
	}

	@Transient
	@JSONField(serialize=false)
	public InstanceStartType getInstanceStartType() {
		// startType holds the InstanceStartType ordinal; with ManualStart declared first, the
		// default 0 reads back as ManualStart.
		return InstanceStartType.valueOf(this.getStartType());
	}
	public void setInstanceStartType(InstanceStartType v) {
		this.setStartType( v.ordinal());
	}
	
	@Transient
	@JSONField(serialize=false)
	public String getStartUserName()
	{
		// Returns an empty string rather than null when no user is found, so parameter maps built
		// from it get "" instead of null.
		return getCreatedByUser()!=null?getCreatedByUser().getDisplayName():"";
	}
	
	


	/**
	 * Cache of the record tokens; getRecordTokens overwrites it on every call, while getRecordData
	 * returns it as is.
	 */
	@Transient
	@JSONField(name="RecordTokens")
    private RecordData recordData;
	/**
	 * Each child list starts empty so that addOrUppdate, remove and updateBeforeInsert can work
	 * without null checks; the JSONField names set the keys used when the instance is serialized.
	 */
	@Transient
	@JSONField(name="ToDoTasks")
    private List<TaskInfo> taskInfos = new ArrayList<TaskInfo>();
    
	@Transient
	@JSONField(name="DoneTasks")
    private List<TaskDoneInfo> taskDoneInfos = new ArrayList<TaskDoneInfo>();
    
	@Transient
	@JSONField(name="Executions")
    private List<ExecutionInfo> executionInfos = new ArrayList<ExecutionInfo>();
    
	@Transient
	@JSONField(name="ActInstances")
    private List<ActivityInstanceInfo> activityInstanceInfos = new ArrayList<ActivityInstanceInfo>();

	@Transient
	@JSONField(name="ReturnHistorys")
    private List<ReturnHistoryInfo> returnHistorys = new ArrayList<ReturnHistoryInfo>();
   
	@Transient
	@JSONField(name="States")
    private List<StateInfo> stateInfos = new ArrayList<StateInfo>();

	@Transient
	@JSONField(name="Transitions")
    private List<StateTransitionInfo> stateTransitions = new ArrayList<StateTransitionInfo>();
    
	@Transient
	@JSONField(name="Timers")
    private List<TimerInfo> timerInfos = new ArrayList<TimerInfo>();
        
	
	public void initialData()
	{
		
	}
	
	/**
	 * 产生下一个编号
	 * @return Integer
	 */
	public Integer nextId()
	{
		// Pre-increments the seed, so starting from the default 0 the first call returns 1 and the
		// next 2; a null seed set through setInstanceSeed throws on unboxing.
		instanceSeed++;
		return instanceSeed;
	}
	
	public void removeFromInstanceState(Object obj)  throws Exception
	{
	    // Loads the instance state first if needed; exceptions from that lookup or from the
	    // removal propagate.
	    getInstanceState().remove(obj);
	}
	
	public void saveToInstanceState(Object obj)  throws Exception
	{
		// Like removeFromInstanceState, goes through getInstanceState, so the first call may
		// trigger the data-service lookup.
		getInstanceState().save(obj);
	}
	
	
	
	public void setEntityId(String entityId) {
		 
		this.entityId = entityId;
	}
	
	public void setRecordId(String recordId) {
		 
		this.recordId = recordId;
	}

    @Transient
    @JSONField(serialize=false)
    public RecordData getRecordTokens() {
        try {
        	// Fetches fresh tokens from the instance service on every call; if that throws, the
        	// exception is printed and the previously cached recordData, possibly null, is
        	// returned.
        	recordData = getEngine().instanceService().getRecordTokens(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
        return recordData;
    }
    
    public void checkRunning() {
    	// Only Suspend, Terminate, Complete and Cancel block processing; any other status leaves
    	// msg empty and the method returns normally. For Suspend the thrown message is "流程被挂起,
    	// 不能处理".
    	String msg="";
    	InstanceStatus status = getInstanceStatus();
    	if (status==InstanceStatus.Suspend)
        {
            msg= "流程被挂起";
        }
        else if (status==InstanceStatus.Terminate)
        {
            msg="流程已经中止";
        }
        else if (status==InstanceStatus.Complete)
        {
            msg= "流程已经完成";
        }
        else if (status==InstanceStatus.Cancel)
        {
            msg= "流程已经作废";
        }
    	
    	if(!StringUtils.isEmpty(msg))
    	{
    		msg+=", 不能处理";
    		throw new WorkflowException(msg);
    	}
	}
    /**
     * Order matters: the task is linked to this instance before being saved into the instance
     * state and then inserted through the task service; if the save throws, no insert happens. The
     * task is not added to the to-do list here.
     */
    public void addToDoTask(WorkflowContext context, TaskInfo task) throws Exception
    {
    	task.setInstance(this);
    	saveToInstanceState(task);
    	getEngine().taskService().insertTaskWithUser(context, task);
    }
    
    public void prepareInstanceParams(Map<String, String>paramList)
    {
    	// A null map makes the method a no-op; otherwise statusId and createdOn must be non-null,
    	// because toString is called on both below.
    	if(paramList == null) return ;
    	
    	// RecordId is passed as an ordinary parameter and as a workflow parameter, and again as
    	// RECORDID below, so lookups under either spelling find it.
    	ParamUtility.addParam(paramList, "RecordId", recordId);
        
    	ParamUtility.addWorkflowParam(paramList, "INSTANCEID", instanceId);
    	ParamUtility.addWorkflowParam(paramList, "PROCESSID", processId);
    	ParamUtility.addWorkflowParam(paramList, "PROCESSCODE", processCode);
    	ParamUtility.addWorkflowParam(paramList, "PROCESSNAME", processName);
    	ParamUtility.addWorkflowParam(paramList, "ENTITYID", entityId);
    	ParamUtility.addWorkflowParam(paramList, "INSTANCECODE", instanceCode);
    	ParamUtility.addWorkflowParam(paramList, "INSTANCENAME", instanceName);
    	ParamUtility.addWorkflowParam(paramList, "RecordId", recordId);
    	ParamUtility.addWorkflowParam(paramList, "StartUserId", createdBy);  
    	// getStartUserName may trigger a user lookup the first time it is called.
    	ParamUtility.addWorkflowParam(paramList, "StartUserName", getStartUserName());  
    	ParamUtility.addWorkflowParam(paramList, "ACTIVITYIDS", activityIds);
    	ParamUtility.addWorkflowParam(paramList, "ACTIVITYNAMES", activityNames);
    	ParamUtility.addWorkflowParam(paramList, "STATUSID", statusId.toString());
    	
    	
    	// The PAM_ and SYSDATE parameters duplicate values already added as workflow parameters,
    	// under a second naming scheme; SYSDATE takes createdOn, not the current time.
    	ParamUtility.addParam(paramList, "PAM_WFINSTSTATUS", statusId.toString());
        ParamUtility.addParam(paramList, "PAM_WFINSID", instanceId);
        ParamUtility.addParam(paramList, "RECORDID", recordId);
        
        ParamUtility.addParam(paramList, "PAM_WFINSTCREATEUSER", createdBy);
        ParamUtility.addParam(paramList, "PAM_WFINSTCREATEUSER_T", getStartUserName());
        ParamUtility.addParam(paramList, "PAM_WFINSTCREATEDATE", createdOn.toString());
        ParamUtility.addParam(paramList, "SYSDATE", createdOn.toString());
    }
    
    
    public void clearRecordTokens() throws Exception
    {
        // The local tokens are cleared first, then the cached record data for this entityId and
        // recordId is removed through the engine; an exception from the cache service propagates.
        if (recordData != null) recordData.clear();

        getEngine().bussDataService().cacheDataService().instanceData().removeRecordData(entityId, recordId);
    }
    
    
    
    /**
     * Builds activityIds and activityNames from the to-do tasks in list order, keeping only the
     * first task per activity ID. Tasks (A1, Review), (A1, Review), (B2, Approve) give ids "A1,B2"
     * and names "Review, Approve"; an empty list gives "" for both.
     */
    public void updateBeforeInsert()
    {
    	InstanceInfo instance = this;
    	
    	List<TaskInfo> lst = instance.getToDoTaskInfos();
        String ids = "";
        String names = "";
        boolean isFirst = true;

        List<String> existIds = new ArrayList<String>();
        for (TaskInfo item : lst)
        {
            // 多人执行同一环节时只有一个环节编号和名称
            if (existIds.contains(item.getActivityId())) continue;
            existIds.add(item.getActivityId());

            if (!isFirst)
            {
                ids += ",";
                // IDs are joined with "," but names with ", ", so the two columns use different
                // separators.
                names += ", ";
            }

            ids += item.getActivityId();
            names += item.getActivityName();
            isFirst = false;
        }

        instance.setActivityIds(ids);
        instance.setActivityNames(names);
    }
    
    
    /**
     * Complete, Terminate and Cancel count as ended; Suspend does not, although checkRunning still
     * rejects it.
     */
    public boolean isEnd() { return this.getInstanceStatus()==InstanceStatus.Complete || this.getInstanceStatus()==InstanceStatus.Terminate || this.getInstanceStatus()==InstanceStatus.Cancel; };
    /**
     * Sets status, completion time and completing user in memory only; nothing is saved here.
     */
    public void end(String user)
    {
    	this.setInstanceStatus(InstanceStatus.Complete);
    	this.setCompletedOn(GeneralUtil.Now());
    	this.setCompletedBy(user);
    }
    
	/**
	 * 过程ID
	 */
	public String getProcessId() {
		return processId;
	}

	/**
	 * 流程定义ID
	 */
	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	/**
	 * 流程实例ID（主键）
	 */
	public String getInstanceId() {
		return instanceId;
	}

	/**
	 * 过程类型代码
	 */
	public Integer getProcessTypeId() {
		return processTypeId;
	}

	
	/**
	 * 过程代码
	 */
	public String getProcessCode() {
		return processCode;
	}

	
	/**
	 * 过程名称
	 */
	public String getProcessName() {
		return processName;
	}

	/**
	 * 实体ID
	 */
	public String getEntityId() {
		return entityId;
	}
	
	/**
	 * 实体名称
	 */
	public String getEntityName() {
		return entityName;
	}
	/**
	 * 实体记录标识（主键）
	 */
	public String getRecordId() {
		return recordId;
	}

	/**
	 * 流程实例代号
	 */
	public String getInstanceCode() {
		return instanceCode;
	}

	/**
	 * 流程实例名称
	 */
	public String getInstanceName() {
		return instanceName;
	}

	/**
	 * 流程实例状态
	 */
	public Integer getStatusId() {
		return statusId;
	}

	
	/**
	 * 实例启动类型
	 */
	public Integer getStartType() {
		return startType;
	}

	/**
	 * 记录最后使用的标识
	 */
	public Integer getInstanceSeed() {
		return instanceSeed;
	}

	/**
	 * 当前环节ID列表（以间隔符分相连分隔）
	 */
	public String getActivityIds() {
		return activityIds;
	}

	/**
	 * 当前环节名称列表（以间隔符分相连分隔）
	 */
	public String getActivityNames() {
		return activityNames;
	}

	/**
	 * 启动人ID
	 */
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * 启动时间
	 */
	public Date getCreatedOn() {
		return createdOn;
	}
	/**
	 * 完成人ID
	 */
	public String getCompletedBy() {
		return completedBy;
	}

	/**
	 * 完成时间
	 */
	public Date getCompletedOn() {
		return completedOn;
	}

	/**
	 * 挂起人ID
	 */
	public String getSuspendedBy() {
		return suspendedBy;
	}

	/**
	 * 挂起时间
	 */
	public Date getSuspendedOn() {
		return suspendedOn;
	}

	public String getResumedBy() {
		return resumedBy;
	}

	public Date getResumedOn() {
		return resumedOn;
	}

	/**
	 * 父过程定义的ID
	 */
	public String getParentProcessId() {
		return parentProcessId;
	}

	
	/**
	 * 父过程实例的ID
	 */
	public String getParentInstanceId() {
		return parentInstanceId;
	}

	/**
	 * 父过程环节实例的ID
	 */
	public String getParentActivityInstanceId() {
		return parentActivityInstanceId;
	}

	/**
	 * Returns the cached field without loading it, unlike getProcessInfo, so it can be null before
	 * the first getProcessInfo call.
	 */
	public ProcessInfo getProcess() {
		return process;
	}


	/**
	 * Returns the cached tokens without refreshing them, unlike getRecordTokens.
	 */
	public RecordData getRecordData() {
		return recordData;
	}

	public List<TaskInfo> getTaskInfos() {
		return taskInfos;
	}
	public List<TaskDoneInfo> getTaskDoneInfos() {
		return taskDoneInfos;
	}
	public List<ExecutionInfo> getExecutionInfos() {
		return executionInfos;
	}
	public List<ActivityInstanceInfo> getActivityInstanceInfos() {
		return activityInstanceInfos;
	}
	
	public List<ReturnHistoryInfo> getReturnHistorys() {
		return returnHistorys;
	}
	
	public List<StateInfo> getStateInfos() {
		return stateInfos;
	}
	
	public List<StateTransitionInfo> getStateTransitions() {
		return stateTransitions;
	}
	public List<TimerInfo> getTimerInfos() {
		return timerInfos;
	}
	
	

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public void setProcessTypeId(Integer processTypeId) {
		this.processTypeId = processTypeId;
	}

	public void setProcessCode(String processCode) {
		this.processCode = processCode;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public void setInstanceCode(String instanceCode) {
		this.instanceCode = instanceCode;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public void setStatusId(Integer statusId) {
		this.statusId = statusId;
	}

	public void setStartType(Integer startType) {
		this.startType = startType;
	}

	public void setInstanceSeed(Integer instanceSeed) {
		this.instanceSeed = instanceSeed;
	}

	public void setActivityIds(String activityIds) {
		this.activityIds = activityIds;
	}

	public void setActivityNames(String activityNames) {
		this.activityNames = activityNames;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public void setCompletedBy(String completedBy) {
		this.completedBy = completedBy;
	}

	public void setCompletedOn(Date completedOn) {
		this.completedOn = completedOn;
	}

	public void setSuspendedBy(String suspendedBy) {
		this.suspendedBy = suspendedBy;
	}

	public void setSuspendedOn(Date suspendedOn) {
		this.suspendedOn = suspendedOn;
	}

	public void setResumedBy(String resumedBy) {
		this.resumedBy = resumedBy;
	}

	public void setResumedOn(Date resumedOn) {
		this.resumedOn = resumedOn;
	}

	public void setParentProcessId(String parentProcessId) {
		this.parentProcessId = parentProcessId;
	}

	public void setParentInstanceId(String parentInstanceId) {
		this.parentInstanceId = parentInstanceId;
	}

	public void setParentActivityInstanceId(String parentActivityInstanceId) {
		this.parentActivityInstanceId = parentActivityInstanceId;
	}

	/**
	 * Replaces the cached state directly, so getInstanceState skips the data-service lookup for
	 * this object.
	 */
	public void setInstanceState(InstanceState instanceState) {
		this.instanceState = instanceState;
	}

	public void setCreatedByUser(UserInfo createdByUser) {
		this.createdByUser = createdByUser;
	}

	public void setProcess(ProcessInfo process) {
		this.process = process;
	}

	public void setRecordData(RecordData recordData) {
		this.recordData = recordData;
	}

	/**
	 * The list setters replace the live lists; passing null makes addOrUppdate, remove and
	 * updateBeforeInsert throw NullPointerException for that type.
	 */
	public void setTaskInfos(List<TaskInfo> taskInfos) {
		this.taskInfos = taskInfos;
	}

	public void setTaskDoneInfos(List<TaskDoneInfo> taskDoneInfos) {
		this.taskDoneInfos = taskDoneInfos;
	}

	public void setExecutionInfos(List<ExecutionInfo> executionInfos) {
		this.executionInfos = executionInfos;
	}

	public void setActivityInstanceInfos(List<ActivityInstanceInfo> activityInstanceInfos) {
		this.activityInstanceInfos = activityInstanceInfos;
	}

	public void setReturnHistorys(List<ReturnHistoryInfo> returnHistorys) {
		this.returnHistorys = returnHistorys;
	}

	public void setStateInfos(List<StateInfo> stateInfos) {
		this.stateInfos = stateInfos;
	}

	public void setStateTransitions(List<StateTransitionInfo> stateTransitions) {
		this.stateTransitions = stateTransitions;
	}

	public void setTimerInfos(List<TimerInfo> timerInfos) {
		this.timerInfos = timerInfos;
	}

   
}
