/*
 * Maps a process row: its code, name, owning app and entity, main and latest definition ids, a
 * versioning flag, history-dump settings, and per-process overrides of the run tables. The table
 * getters never return a blank name, because each one checks its raw column and falls back to the
 * engine default, so callers can query the result directly. The done-task getter falls back
 * through getTaskTable rather than to a constant, so it also follows a custom task table.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.StringUtils;

import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 流程，SYS_WFPROCESS 的一行。It names the process's definitions and the tables its run data
 * goes to. A blank table column means the default run table; the done tasks then share the task
 * table, as they do when PAM_SPLITWFTASK is off.
 */
@Table(name = ProcessInfo.DbTableName)
public class ProcessInfo extends PropertyEntity {
	private static final long serialVersionUID = 1L;

	@Id
	private String processId;
	private String processCode;
	private String processName;
	private String appId;
	private String entityId;
	private String mainDefinitionId;
	private String latestDefinitionId;
	/**
	 * Boxed, so an unset value stays null instead of false, and unboxing it without a null check
	 * would throw.
	 */
	private Boolean isEnableVersion;
	/**
	 * These six fields hold raw overrides and may be blank, so read them through the getters
	 * below, which apply the defaults.
	 */
	private String instanceTable;
	private String instanceStateTable;
	private String taskTable;
	private String taskDoneTable;
	private String taskUserTable;
	private String activityInstanceTable;
	/**
	 * 完成后可转存历史的天数；null 表示不转存
	 */
	private Integer canDumpDays;
	/**
	 * 每天转存的时刻，HH:mm
	 */
	private String whenDump;
	/**
	 * 历史数据库Id
	 */
	private String hisTaskDBID;

	public static final String DbTableName = "SYS_WFPROCESS";

	/**
	 * Column names of SYS_WFPROCESS, for callers that query it by field.
	 */
	public static final String _ProcessId = "PROCESSID";
	public static final String _ProcessCode = "PROCESSCODE";
	public static final String _ProcessName = "PROCESSNAME";
	public static final String _AppId = "APPID";
	public static final String _EntityId = "ENTITYID";

	/** 缺省的流程实例表 **/
	public static String getDefaultRunInstanceTable() {
		return InstanceInfo.DbTableName;
	}

	/** 缺省的流程实例状态表 **/
	public static String getDefaultRunInstanceStateTable() {
		return InstanceState._DbTableName;
	}

	public String getProcessId() {
		return processId;
	}

	public String getProcessCode() {
		return processCode;
	}

	public String getProcessName() {
		return processName;
	}

	public String getAppId() {
		return appId;
	}

	public String getEntityId() {
		return entityId;
	}

	public String getMainDefinitionId() {
		return mainDefinitionId;
	}

	public String getLatestDefinitionId() {
		return latestDefinitionId;
	}

	public Boolean getIsEnableVersion() {
		return isEnableVersion;
	}

	public String getInstanceTable() {
		// For example, a null or empty instanceTable gives InstanceInfo.DbTableName, while
		// "T_INST_A" is returned unchanged.
		return StringUtils.isBlank(instanceTable) ? getDefaultRunInstanceTable() : instanceTable;
	}

	public String getInstanceStateTable() {
		return StringUtils.isBlank(instanceStateTable) ? getDefaultRunInstanceStateTable() : instanceStateTable;
	}

	public String getTaskTable() {
		return StringUtils.isBlank(taskTable) ? TaskInfo.DbTableName : taskTable;
	}

	public String getTaskDoneTable() {
		// For example, taskTable "T_TASK_A" with a blank taskDoneTable gives "T_TASK_A", and both
		// blank give TaskInfo.DbTableName. A non-blank taskDoneTable is returned in either case.
		return StringUtils.isBlank(taskDoneTable) ? getTaskTable() : taskDoneTable;
	}

	public String getTaskUserTable() {
		// Same fallback, but a blank value maps to TaskUserInfo.DbTableName whatever the task
		// table resolves to.
		return StringUtils.isBlank(taskUserTable) ? TaskUserInfo.DbTableName : taskUserTable;
	}

	public String getActivityInstanceTable() {
		return StringUtils.isBlank(activityInstanceTable) ? ActivityInstanceInfo.DbTableName : activityInstanceTable;
	}

	public Integer getCanDumpDays() {
		return canDumpDays;
	}

	public String getWhenDump() {
		return whenDump;
	}

	public String getHisTaskDBID() {
		return hisTaskDBID;
	}

	// The setters let the JSON copies of a process (offline model data) be read back.
	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public void setProcessCode(String processCode) {
		this.processCode = processCode;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public void setMainDefinitionId(String mainDefinitionId) {
		this.mainDefinitionId = mainDefinitionId;
	}

	public void setLatestDefinitionId(String latestDefinitionId) {
		this.latestDefinitionId = latestDefinitionId;
	}

	public void setIsEnableVersion(Boolean isEnableVersion) {
		this.isEnableVersion = isEnableVersion;
	}

	public void setInstanceTable(String instanceTable) {
		this.instanceTable = instanceTable;
	}

	public void setInstanceStateTable(String instanceStateTable) {
		this.instanceStateTable = instanceStateTable;
	}

	public void setTaskTable(String taskTable) {
		this.taskTable = taskTable;
	}

	public void setTaskDoneTable(String taskDoneTable) {
		this.taskDoneTable = taskDoneTable;
	}

	public void setTaskUserTable(String taskUserTable) {
		this.taskUserTable = taskUserTable;
	}

	public void setActivityInstanceTable(String activityInstanceTable) {
		this.activityInstanceTable = activityInstanceTable;
	}

	/**
	 * Null, zero or negative day counts are stored as given, with no check here.
	 */
	public void setCanDumpDays(Integer canDumpDays) {
		this.canDumpDays = canDumpDays;
	}

	/**
	 * Stored as plain text; nothing here checks that it follows HH:mm.
	 */
	public void setWhenDump(String whenDump) {
		this.whenDump = whenDump;
	}

	public void setHisTaskDBID(String hisTaskDBID) {
		this.hisTaskDBID = hisTaskDBID;
	}
}
