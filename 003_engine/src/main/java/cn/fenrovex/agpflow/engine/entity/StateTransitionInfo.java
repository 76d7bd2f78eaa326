/*
 * Records one move between two workflow states as a row of SYS_WFSTATETRANSITION. Each side of the
 * move holds a copy of a StateInfo's id, activity id, name, type and guid, taken by setFromState
 * and setToState. The instance id, execution id and sequence number are set separately through
 * their own setters. A new object carries a generated id and the creation time from its field
 * initializers, and the string constants name the table columns.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.GeneralUtil;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The id initializer calls GeneralUtil.UUID() for every new object, so a fresh transition already
 * has a key before anything else is set.
 */
@Table(name = "SYS_WFSTATETRANSITION")
public class StateTransitionInfo extends PropertyEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 编号
	 */
	@Id
	@JSONField(name = "StateTransitionId")
	private String stateTransitionId = GeneralUtil.UUID();

	/**
	 * 流程实例Id
	 */
	@JSONField(name = "InstanceId")
	private String instanceId;

	/**
	 * 流程分支Id
	 */
	@JSONField(name = "ExecutionId")
	private String executionId;

	/**
	 * 起始流程状态Id
	 */
	@JSONField(name = "FromStateId")
	private String fromStateId;

	/**
	 * 起始活动编号
	 */
	@JSONField(name = "FromActivityId")
	private String fromActivityId;

	/**
	 * 起始活动名称
	 */
	@JSONField(name = "FromActivityName")
	private String fromActivityName;

	/**
	 * 起始活动类型
	 */
	@JSONField(name = "FromActivityTypeId")
	private Integer fromActivityTypeId;

	/**
	 * Copied from the source state's activityGuid. That value is null when the state was filled
	 * only through StateInfo.setActivity(Activity) or setContext, since neither sets the guid.
	 */
	@JSONField(name = "FromActivityGuid")
	private String fromActivityGuid;

	/**
	 * 目标流程状态Id
	 */
	@JSONField(name = "ToStateId")
	private String toStateId;

	/**
	 * 目标活动编号
	 */
	@JSONField(name = "ToActivityId")
	private String toActivityId;

	/**
	 * 目标活动名称
	 */
	@JSONField(name = "ToActivityName")
	private String toActivityName;

	/**
	 * 目标活动类型
	 */
	@JSONField(name = "ToActivityTypeId")
	private Integer toActivityTypeId;

	/**
	 * 目标活动Guid
	 */
	@JSONField(name = "ToActivityGuid")
	private String toActivityGuid;

	/**
	 * 序号
	 */
	@JSONField(name = "SeqNumber")
	private Integer seqNumber;

	/**
	 * Taken when the object is constructed, not when it is saved. setCreatedOn can replace it, for
	 * example when the fields are filled from an existing row.
	 */
	@JSONField(name = "CreatedOn")
	private Date createdOn = GeneralUtil.Now();

	/**
	 * 数据库表名
	 */
	public static final String DbTableName = "SYS_WFSTATETRANSITION";

	/**
	 * 资源实体Id
	 */
	public static final String DbResId = "SYS_WFStateTransition";

	/**
	 * 编号
	 */
	public static final String _StateTransitionId = "STATETRANSITIONID";

	/**
	 * 流程实例Id
	 */
	public static final String _InstanceId = "INSTANCEID";

	/**
	 * 流程分支Id
	 */
	public static final String _ExecutionId = "EXECUTIONID";

	/**
	 * 起始流程状态Id
	 */
	public static final String _FromStateId = "FROMSTATEID";

	/**
	 * 起始活动Guid
	 */
	public static final String _FromActivityGuid = "FROMACTIVITYGUID";

	/**
	 * 起始活动编号
	 */
	public static final String _FromActivityId = "FROMACTIVITYID";

	/**
	 * 起始活动名称
	 */
	public static final String _FromActivityName = "FROMACTIVITYNAME";

	/**
	 * 起始活动类型
	 */
	public static final String _FromActivityTypeId = "FROMACTIVITYTYPEID";

	/**
	 * 目标流程状态Id
	 */
	public static final String _ToStateId = "TOSTATEID";

	/**
	 * 目标活动Guid
	 */
	public static final String _ToActivityGuid = "TOACTIVITYGUID";

	/**
	 * 目标活动编号
	 */
	public static final String _ToActivityId = "TOACTIVITYID";

	/**
	 * 目标活动名称
	 */
	public static final String _ToActivityName = "TOACTIVITYNAME";

	/**
	 * 目标活动类型
	 */
	public static final String _ToActivityTypeId = "TOACTIVITYTYPEID";

	/**
	 * 序号
	 */
	public static final String _SeqNumber = "SEQNUMBER";

	public static final String _CreatedOn = "CREATEDON";

	/**
	 * 设置起始状态
	 * @param state
	 */
	public void setFromState(StateInfo state) {
		// Copies five values from the source state at call time, so later changes to that
		// StateInfo are not reflected here. The type id is copied as an Integer, so a state whose
		// type was never set passes on its default 0.
		this.fromStateId = state.getStateId();
		this.fromActivityGuid = state.getActivityGuid();
		this.fromActivityId = state.getActivityId();
		this.fromActivityName = state.getActivityName();
		this.fromActivityTypeId = state.getActivityTypeId();
	}

	/**
	 * 设置目标状态
	 * @param state
	 */
	public void setToState(StateInfo state) {
		// Mirrors setFromState for the target side. Neither method touches instanceId, executionId
		// or seqNumber, which stay null until their setters are called.
		this.toStateId = state.getStateId();
		this.toActivityGuid = state.getActivityGuid();
		this.toActivityId = state.getActivityId();
		this.toActivityName = state.getActivityName();
		this.toActivityTypeId = state.getActivityTypeId();
	}


	/**
	 * The getters return the stored fields unchanged. seqNumber has no initializer, so it reads
	 * null until setSeqNumber is called, unlike in StateInfo, where it starts at 0.
	 */
	public String getStateTransitionId() {
		return this.stateTransitionId;
	}

	public String getInstanceId() {
		return this.instanceId;
	}

	public String getExecutionId() {
		return this.executionId;
	}

	public String getFromStateId() {
		return this.fromStateId;
	}

	public String getFromActivityId() {
		return this.fromActivityId;
	}

	public String getFromActivityName() {
		return this.fromActivityName;
	}

	public Integer getFromActivityTypeId() {
		return this.fromActivityTypeId;
	}

	public String getFromActivityGuid() {
		return this.fromActivityGuid;
	}

	public String getToStateId() {
		return this.toStateId;
	}

	public String getToActivityId() {
		return this.toActivityId;
	}

	public String getToActivityName() {
		return this.toActivityName;
	}

	public Integer getToActivityTypeId() {
		return this.toActivityTypeId;
	}

	public String getToActivityGuid() {
		return this.toActivityGuid;
	}

	public Integer getSeqNumber() {
		return this.seqNumber;
	}

	public Date getCreatedOn() {
		return this.createdOn;
	}



	/**
	 * Replaces the generated UUID. Like every setter here, it takes any value, null included,
	 * without checks.
	 */
	public void setStateTransitionId(String stateTransitionId)
	{
		this.stateTransitionId = stateTransitionId;
	}

	public void setInstanceId(String instanceId)
	{
		this.instanceId = instanceId;
	}

	public void setExecutionId(String executionId)
	{
		this.executionId = executionId;
	}

	public void setFromStateId(String fromStateId)
	{
		this.fromStateId = fromStateId;
	}

	public void setFromActivityId(String fromActivityId)
	{
		this.fromActivityId = fromActivityId;
	}

	public void setFromActivityName(String fromActivityName)
	{
		this.fromActivityName = fromActivityName;
	}

	public void setFromActivityTypeId(Integer fromActivityTypeId)
	{
		this.fromActivityTypeId = fromActivityTypeId;
	}

	public void setFromActivityGuid(String fromActivityGuid)
	{
		this.fromActivityGuid = fromActivityGuid;
	}

	public void setToStateId(String toStateId)
	{
		this.toStateId = toStateId;
	}

	public void setToActivityId(String toActivityId)
	{
		this.toActivityId = toActivityId;
	}

	public void setToActivityName(String toActivityName)
	{
		this.toActivityName = toActivityName;
	}

	public void setToActivityTypeId(Integer toActivityTypeId)
	{
		this.toActivityTypeId = toActivityTypeId;
	}

	public void setToActivityGuid(String toActivityGuid)
	{
		this.toActivityGuid = toActivityGuid;
	}

	public void setSeqNumber(Integer seqNumber)
	{
		this.seqNumber = seqNumber;
	}

	public void setCreatedOn(Date createdOn)
	{
		this.createdOn = createdOn;
	}

}
