/*
 * Stores one copy-to notice sent to a user about a workflow step, as a row of SYS_WFTASKCOPY. A
 * row holds the process, business entity and record, instance and branch, activity, title,
 * content, recipient and read state. setInstance and setActivity fill the descriptive fields from
 * an instance and a process definition activity. The id, title, content, user, execution ids, guid
 * and dates go through the plain setters. IsRead starts false and ReadOn stays null until set; the
 * public fields, getters and setters all reach the same storage.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agpflow.engine.entity.process.Activity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Carries both the Entity and Table annotations. TaskCopyId, the Id field, has no initializer, so
 * it stays null until setTaskCopyId or a direct assignment gives it a value.
 */
@Entity
@Table(name = "SYS_WFTASKCOPY")
public class TaskCopyInfo extends PropertyEntity {

	private static final long serialVersionUID = 1L;

	/** 任务编号; 主键 PK; */
	@Id
	public String TaskCopyId;

	/** 流程Id */
	public String ProcessId;

	/** 流程代码 */
	public String ProcessCode;

	/** 流程名称 */
	public String ProcessName;

	/** 业务实体编号 */
	public String EntityId;

	/** 业务实体名称 */
	public String EntityName;

	/**
	 * 实体记录Id
	 */
	public String RecordId;

	/**
	 * 流程实例Id
	 */
	public String InstanceId;

	/**
	 * 流程实例代码
	 */
	public String InstanceCode;

	/**
	 * 流程实例名称
	 */
	public String InstanceName;

	/**
	 * 分支Id
	 */
	public String ExecutionId;

	/**
	 * 流程实例分支
	 */
	public String InstanceExecutionId;

	/**
	 * 节点GUID
	 */
	public String ActivityGuid;

	/**
	 * 活动编号
	 */
	public String ActivityId;

	/**
	 * 活动名称
	 */
	public String ActivityName;

	/**
	 * 标题
	 */
	public String Title;

	/**
	 * 内容
	 */
	public String Content;

	/**
	 * 抄送人Id
	 */
	public String UserId;

	/**
	 * 是否阅读
	 */
	public Boolean IsRead = false;

	/**
	 * 抄送时间
	 */
	public Date CreatedOn;

	/**
	 * 阅读时间
	 */
	public Date ReadOn;

	/** 数据库表名 */
	public static final String DbTableName = "SYS_WFTASKCOPY";

	/** 资源实体Id */
	public static final String DbResId = "SYS_WFTaskCopy";

	/** 任务编号; 主键 PK */
	public static final String _TaskCopyId = "TASKCOPYID";

	/** 流程Id */
	public static final String _ProcessId = "PROCESSID";

	/** 流程代码 */
	public static final String _ProcessCode = "PROCESSCODE";

	/** 流程名称 */
	public static final String _ProcessName = "PROCESSNAME";

	/** 业务实体编号 */
	public static final String _EntityId = "ENTITYID";

	/** 业务实体名称 */
	public static final String _EntityName = "ENTITYNAME";

	/**
	 * 实体记录Id
	 */
	public static final String _RecordId = "RECORDID";

	/**
	 * 流程实例Id
	 */
	public static final String _InstanceId = "INSTANCEID";

	/**
	 * 流程实例代码
	 */
	public static final String _InstanceCode = "INSTANCECODE";

	/**
	 * 流程实例名称
	 */
	public static final String _InstanceName = "INSTANCENAME";

	/**
	 * 分支Id
	 */
	public static final String _ExecutionId = "EXECUTIONID";

	/**
	 * 流程实例分支
	 */
	public static final String _InstanceExecutionId = "INSTANCEEXECUTIONID";

	/**
	 * 节点GUID
	 */
	public static final String _ActivityGuid = "ACTIVITYGUID";

	/** 活动编号 */
	public static final String _ActivityId = "ACTIVITYID";

	/** 活动名称 */
	public static final String _ActivityName = "ACTIVITYNAME";

	/**
	 * 标题
	 */
	public static final String _Title = "TITLE";

	/**
	 * 内容
	 */
	public static final String _Content = "CONTENT";

	/**
	 * 抄送人Id
	 */
	public static final String _UserId = "USERID";

	/**
	 * 是否阅读
	 */
	public static final String _IsRead = "ISREAD";

	/**
	 * 抄送时间
	 */
	public static final String _CreatedOn = "CREATEDON";

	/**
	 * 阅读时间
	 */
	public static final String _ReadOn = "READON";

	/**
	 * 设置流程实例
	 */
	public void setInstance(InstanceInfo instance) {
		// Copies eight values from the instance. InstanceName, ExecutionId and InstanceExecutionId
		// are not touched, so a copy filled only by this method leaves them null.
		this.ProcessId = instance.getProcessId();
		this.ProcessCode = instance.getProcessCode();
		this.ProcessName = instance.getProcessName();
		this.EntityId = instance.getEntityId();
		this.EntityName = instance.getEntityName();
		this.RecordId = instance.getRecordId();
		this.InstanceId = instance.getInstanceId();
		this.InstanceCode = instance.getInstanceCode();
	}

	/**
	 * 设置当前活动
	 */
	public void setActivity(Activity activity) {
		// Reads ActivityName as a public field of Activity rather than through getActivityName,
		// which StateInfo uses, and leaves ActivityGuid as it was.
		this.ActivityId = activity.ActivityId;
		this.ActivityName = activity.ActivityName;
	}

	/**
	 * The getters return the stored fields as they are. getIsRead gives false for a new object but
	 * can return null after setIsRead(null).
	 */
	public String getTaskCopyId() {
		return this.TaskCopyId;
	}

	public String getProcessId() {
		return this.ProcessId;
	}

	public String getProcessCode() {
		return this.ProcessCode;
	}

	public String getProcessName() {
		return this.ProcessName;
	}

	public String getEntityId() {
		return this.EntityId;
	}

	public String getEntityName() {
		return this.EntityName;
	}

	public String getRecordId() {
		return this.RecordId;
	}

	public String getInstanceId() {
		return this.InstanceId;
	}

	public String getInstanceCode() {
		return this.InstanceCode;
	}

	public String getInstanceName() {
		return this.InstanceName;
	}

	public String getExecutionId() {
		return this.ExecutionId;
	}

	public String getInstanceExecutionId() {
		return this.InstanceExecutionId;
	}

	public String getActivityGuid() {
		return this.ActivityGuid;
	}

	public String getActivityId() {
		return this.ActivityId;
	}

	public String getActivityName() {
		return this.ActivityName;
	}

	public String getTitle() {
		return this.Title;
	}

	public String getContent() {
		return this.Content;
	}

	public String getUserId() {
		return this.UserId;
	}

	public Boolean getIsRead() {
		return this.IsRead;
	}

	public Date getCreatedOn() {
		return this.CreatedOn;
	}

	public Date getReadOn() {
		return this.ReadOn;
	}

	/**
	 * These setters assign without any check, so null and empty strings are stored as given.
	 */
	public void setTaskCopyId(String TaskCopyId) {
		this.TaskCopyId = TaskCopyId;
	}

	public void setProcessId(String ProcessId) {
		this.ProcessId = ProcessId;
	}

	public void setProcessCode(String ProcessCode) {
		this.ProcessCode = ProcessCode;
	}

	public void setProcessName(String ProcessName) {
		this.ProcessName = ProcessName;
	}

	public void setEntityId(String EntityId) {
		this.EntityId = EntityId;
	}

	public void setEntityName(String EntityName) {
		this.EntityName = EntityName;
	}

	public void setRecordId(String RecordId) {
		this.RecordId = RecordId;
	}

	public void setInstanceId(String InstanceId) {
		this.InstanceId = InstanceId;
	}

	public void setInstanceCode(String InstanceCode) {
		this.InstanceCode = InstanceCode;
	}

	public void setInstanceName(String InstanceName) {
		this.InstanceName = InstanceName;
	}

	public void setExecutionId(String ExecutionId) {
		this.ExecutionId = ExecutionId;
	}

	public void setInstanceExecutionId(String InstanceExecutionId) {
		this.InstanceExecutionId = InstanceExecutionId;
	}

	public void setActivityGuid(String ActivityGuid) {
		this.ActivityGuid = ActivityGuid;
	}

	public void setActivityId(String ActivityId) {
		this.ActivityId = ActivityId;
	}

	public void setActivityName(String ActivityName) {
		this.ActivityName = ActivityName;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public void setContent(String Content) {
		this.Content = Content;
	}

	public void setUserId(String UserId) {
		this.UserId = UserId;
	}

	/**
	 * Leaves ReadOn untouched; the read time is set on its own through setReadOn.
	 */
	public void setIsRead(Boolean IsRead) {
		this.IsRead = IsRead;
	}

	/**
	 * CreatedOn has no default here, unlike in StateInfo and StateTransitionInfo, so it stays null
	 * until set.
	 */
	public void setCreatedOn(Date CreatedOn) {
		this.CreatedOn = CreatedOn;
	}

	public void setReadOn(Date ReadOn) {
		this.ReadOn = ReadOn;
	}

}
