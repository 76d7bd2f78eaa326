/*
 * Edge of a process graph that leads from FromActivityId to ToActivityId, with display attributes,
 * an optional Criteria and ignore settings. Its fields are public and also exposed through getters
 * and setters. ProcessDefinition filters and orders these edges by their ids, the
 * IsNonConditionTransition flag and DisplayOrder. The serialization hooks forward to Criteria only
 * when one is set.
 */
package cn.fenrovex.agpflow.engine.entity.process;

public class TransitionInfo {
	public String TransitionId;
	public String TransitionCode;
	public String TransitionName;
	public String Description;
	public Boolean ShowConnectionText;
	/**
	 * ProcessDefinition orders outgoing transitions by this value; as an Integer it may be null.
	 */
	public Integer DisplayOrder;
	/**
	 * Decides which outgoing list a transition joins in ProcessDefinition. A true value, read
	 * through Convert.toBoolean, puts it in the unconditional list; otherwise it goes to the
	 * conditional or self-condition lists.
	 */
	public Boolean IsNonConditionTransition;
	public String ShapeId;
	/**
	 * Both ids must match Activity ids for lookups to find them; when the two are equal the
	 * transition is a self-loop, which the outgoing conditional and unconditional queries exclude.
	 */
	public String FromActivityId;
	public String ToActivityId;
	/**
	 * This field has the same name as its type, so inside the method bodies Criteria refers to
	 * this field, and the calls below are instance calls on it.
	 */
	public Criteria Criteria;
	// 是否可以忽略该迁移
	public Boolean CanIgnore;
	// 可以忽略迁移的sql
	public String CanPassSql;

	/**
	 * 预序列化处理
	 */
	public void beforeSerialize() {
		// Transitions without a condition skip the hook.
		if (Criteria != null)
			Criteria.beforeSerialize();
	}

	/**
	 * 反序列化后处理
	 */
	public void afterDeserialize() {
		if (Criteria != null)
			Criteria.afterDeserialize();
	}

	public String getTransitionId() {
		return TransitionId;
	}

	public String getTransitionCode() {
		return TransitionCode;
	}

	public String getTransitionName() {
		return TransitionName;
	}

	public String getDescription() {
		return Description;
	}

	public Boolean getShowConnectionText() {
		return ShowConnectionText;
	}

	public Integer getDisplayOrder() {
		return DisplayOrder;
	}

	public Boolean getIsNonConditionTransition() {
		return IsNonConditionTransition;
	}

	public String getShapeId() {
		return ShapeId;
	}

	public String getFromActivityId() {
		return FromActivityId;
	}

	public String getToActivityId() {
		return ToActivityId;
	}

	public Criteria getCriteria() {
		return Criteria;
	}

	public Boolean getCanIgnore() {
		return CanIgnore;
	}

	public String getCanPassSql() {
		return CanPassSql;
	}

	public void setTransitionId(String TransitionId) {
		this.TransitionId = TransitionId;
	}

	public void setTransitionCode(String TransitionCode) {
		this.TransitionCode = TransitionCode;
	}

	public void setTransitionName(String TransitionName) {
		this.TransitionName = TransitionName;
	}

	public void setDescription(String Description) {
		this.Description = Description;
	}

	public void setShowConnectionText(Boolean ShowConnectionText) {
		this.ShowConnectionText = ShowConnectionText;
	}

	public void setDisplayOrder(Integer DisplayOrder) {
		this.DisplayOrder = DisplayOrder;
	}

	public void setIsNonConditionTransition(Boolean IsNonConditionTransition) {
		this.IsNonConditionTransition = IsNonConditionTransition;
	}

	public void setShapeId(String ShapeId) {
		this.ShapeId = ShapeId;
	}

	public void setFromActivityId(String FromActivityId) {
		this.FromActivityId = FromActivityId;
	}

	public void setToActivityId(String ToActivityId) {
		this.ToActivityId = ToActivityId;
	}

	public void setCriteria(Criteria Criteria) {
		this.Criteria = Criteria;
	}

	public void setCanIgnore(Boolean CanIgnore) {
		this.CanIgnore = CanIgnore;
	}

	public void setCanPassSql(String CanPassSql) {
		this.CanPassSql = CanPassSql;
	}

}
