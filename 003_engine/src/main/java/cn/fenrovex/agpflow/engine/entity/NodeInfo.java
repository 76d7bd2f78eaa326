/*
 * Maps one row of the SYS_WFNODE table onto a PropertyEntity bean, with one private field per
 * column and a plain getter and setter for each. Two members do more than copy a field. getNodeId
 * computes its result from the stored NodeId and brhno through FlowBrhNoHelper.getOriId, and
 * allSqlIds collects nine of the string id fields into one set. Static string constants give the
 * table name and the upper-case names of four columns.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agpflow.engine.repository.impl.FlowBrhNoHelper;

import java.util.Date;
import java.util.Set;

import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The table name is written three times: here and in the constants _OwnerStorageView and
 * DBTableName. All three have to be changed together.
 */
@Table(name = "SYS_WFNODE")
public class NodeInfo extends PropertyEntity {
	/**
	 * Fixed version id for Java serialization; changing it stops instances serialized before the
	 * change from being deserialized.
	 */
	private static final long serialVersionUID = 1L;

	public static final String _OwnerStorageView = "SYS_WFNODE";

	/**
	 * Primary key of the row. The field keeps the raw value given to setNodeId, while getNodeId
	 * hands back a value derived from it and brhno.
	 */
	@Id
	private String NodeId;

	private String ProcessId;
	private String ActivityId;
	private String ActivityName;
	/**
	 * Numeric columns use boxed Integer and Double, so an unset column reads as null rather than
	 * 0. Unboxing such a getter's result into int or double throws NullPointerException.
	 */
	private Integer TypeId;
	private String ActinsId;
	private Integer IsStartNode;
	private Integer WebUITYPE;
	private Integer MobUITYPE;
	private Integer IsRDCard;
	private Integer NeedAttatch;
	private Integer NeedTaskTracer;
	private Integer StdChecker;
	private String ButtonInBelt;
	private Integer NodeTypeId;
	private Integer WebRefBaseCard;
	private Integer MobRefBaseCard;
	private String TaskTitle;
	private Integer NoRepeatTask;
	private Integer AutoCommit;
	/**
	 * One of the nine id fields that allSqlIds reads. The others are TimeLimitSqlId,
	 * CreatSplitIfId, CreatSplitSqlId, CommitSplitIfId, CanCelIfId, AutoEndIfId, AutoTaskSplitId
	 * and JudgeId.
	 */
	private String AutoCommitIfId;
	private Integer WarnDelay;
	private String TimeLimitSqlId;
	private Integer WhenWarning;
	private Integer AutoGoAfterDelay;
	private Integer CreatSplit;
	private String CreatSplitIfId;
	private String CreatSplitSqlId;
	private Integer CommitSplit;
	private String CommitSplitIfId;
	private Integer CancelAfterCommit;
	private String CanCelIfId;
	private String CancelActivityId;
	private Integer IntervalUnit;
	private Integer ExecInterval;
	private String ExecDateOpt;
	private String ExecTime;
	private Integer AutoGenerate;
	private String AutoEndIfId;
	private String AutoTaskSplitId;
	/**
	 * SubProcessId, EnterActivityId, CancelActivityId and JudgeObjId are not in the array built by
	 * allSqlIds, so they never appear in its result.
	 */
	private String SubProcessId;
	private String EnterActivityId;
	private Integer EnterType;
	private String ActivityRemark;
	private String DefinitionId;
	private String SrcActivityId;
	private Integer JudgeType;
	private String JudgeId;
	private String JudgeObjId;
	private String AppId;
	/**
	 * Held as a mutable java.util.Date reference. The getter and setter pass the same object, so
	 * changing the returned Date changes this entity.
	 */
	private Date MarkDay;
	private Double ShapeX;
	private Double ShapeY;
	private Double ShapeWidth;
	private Double ShapeHeight;
	private String ShapeColor;
	private String ShapeBgColor;
	private String AIDSIGNRATE;
	private Integer CANSEESIGNREM; 
	/**
	 * Not read when setNodeId runs. It is passed to FlowBrhNoHelper.getOriId on every getNodeId
	 * call, so a setBrhno made after setNodeId still feeds into the next getNodeId result.
	 */
	private String brhno;
	
	/**
	 * Returns FlowBrhNoHelper.getOriId(NodeId, brhno) rather than the field itself, so a value
	 * passed to setNodeId is not guaranteed to come back unchanged. No getter in this class
	 * exposes the stored key as written.
	 */
	public String getNodeId() {
	    return FlowBrhNoHelper.getOriId(NodeId,brhno);
	}
	
	/**
	 * Builds a String array from the nine condition and SQL id fields in a fixed order and passes
	 * it to CollectionUtil.toSet. Because the result is a Set, equal ids collapse: if
	 * AutoCommitIfId and JudgeId both hold "q1", the result carries "q1" once. The list is written
	 * out by hand, so a new id field is included only if it is added to this array.
	 */
	public Set<String> allSqlIds() {
		return CollectionUtil.toSet(new String[]{AutoCommitIfId, TimeLimitSqlId, CreatSplitIfId, CreatSplitSqlId,
				CommitSplitIfId, CanCelIfId, AutoEndIfId, AutoTaskSplitId, JudgeId});
	}

	public static final String DBTableName = "SYS_WFNODE";
	// 字段常量List
	public static final String _NodeId = "NODEID";
	public static final String _ProcessId = "PROCESSID";
	public static final String _DefinitionId = "DEFINITIONID";
	public static final String _AppId = "APPID";

	public String getProcessId() {
		return ProcessId;
	}

	public String getActivityId() {
		return ActivityId;
	}

	public String getActivityName() {
		return ActivityName;
	}

	public Integer getTypeId() {
		return TypeId;
	}

	public String getActinsId() {
		return ActinsId;
	}

	public Integer getIsStartNode() {
		return IsStartNode;
	}

	public Integer getWebUITYPE() {
		return WebUITYPE;
	}

	public Integer getMobUITYPE() {
		return MobUITYPE;
	}

	public Integer getIsRDCard() {
		return IsRDCard;
	}

	public Integer getNeedAttatch() {
		return NeedAttatch;
	}

	public Integer getNeedTaskTracer() {
		return NeedTaskTracer;
	}

	public Integer getStdChecker() {
		return StdChecker;
	}

	public String getButtonInBelt() {
		return ButtonInBelt;
	}

	public Integer getNodeTypeId() {
		return NodeTypeId;
	}

	public Integer getWebRefBaseCard() {
		return WebRefBaseCard;
	}

	public Integer getMobRefBaseCard() {
		return MobRefBaseCard;
	}

	public String getTaskTitle() {
		return TaskTitle;
	}

	public Integer getNoRepeatTask() {
		return NoRepeatTask;
	}

	public Integer getAutoCommit() {
		return AutoCommit;
	}

	public String getAutoCommitIfId() {
		return AutoCommitIfId;
	}

	public Integer getWarnDelay() {
		return WarnDelay;
	}

	public String getTimeLimitSqlId() {
		return TimeLimitSqlId;
	}

	public Integer getWhenWarning() {
		return WhenWarning;
	}

	public Integer getAutoGoAfterDelay() {
		return AutoGoAfterDelay;
	}

	public Integer getCreatSplit() {
		return CreatSplit;
	}

	public String getCreatSplitIfId() {
		return CreatSplitIfId;
	}

	public String getCreatSplitSqlId() {
		return CreatSplitSqlId;
	}

	public Integer getCommitSplit() {
		return CommitSplit;
	}

	public String getCommitSplitIfId() {
		return CommitSplitIfId;
	}

	public Integer getCancelAfterCommit() {
		return CancelAfterCommit;
	}

	public String getCanCelIfId() {
		return CanCelIfId;
	}

	public String getCancelActivityId() {
		return CancelActivityId;
	}

	public Integer getIntervalUnit() {
		return IntervalUnit;
	}

	public Integer getExecInterval() {
		return ExecInterval;
	}

	public String getExecDateOpt() {
		return ExecDateOpt;
	}

	public String getExecTime() {
		return ExecTime;
	}

	public Integer getAutoGenerate() {
		return AutoGenerate;
	}

	public String getAutoEndIfId() {
		return AutoEndIfId;
	}

	public String getAutoTaskSplitId() {
		return AutoTaskSplitId;
	}

	public String getSubProcessId() {
		return SubProcessId;
	}

	public String getEnterActivityId() {
		return EnterActivityId;
	}

	public Integer getEnterType() {
		return EnterType;
	}

	public String getActivityRemark() {
		return ActivityRemark;
	}

	public String getDefinitionId() {
		return DefinitionId;
	}

	public String getSrcActivityId() {
		return SrcActivityId;
	}

	public Integer getJudgeType() {
		return JudgeType;
	}

	public String getJudgeId() {
		return JudgeId;
	}

	public String getJudgeObjId() {
		return JudgeObjId;
	}

	public String getAppId() {
		return AppId;
	}

	public Date getMarkDay() {
		return MarkDay;
	}

	public Double getShapeX() {
		return ShapeX;
	}

	public Double getShapeY() {
		return ShapeY;
	}

	public Double getShapeWidth() {
		return ShapeWidth;
	}

	public Double getShapeHeight() {
		return ShapeHeight;
	}

	public String getShapeColor() {
		return ShapeColor;
	}

	public String getShapeBgColor() {
		return ShapeBgColor;
	}

	public String getAIDSIGNRATE() {
		return AIDSIGNRATE;
	}

	public Integer getCANSEESIGNREM() {
		return CANSEESIGNREM;
	}
	
	/**
	 * Returns the raw brhno; unlike getNodeId, no helper call is made.
	 */
	public String getBrhno() {
        return brhno;
    }

	/**
	 * Stores the key exactly as given. The FlowBrhNoHelper conversion happens only on the getter
	 * side, so no matching step runs here.
	 */
	public void setNodeId(String NodeId) {
		this.NodeId = NodeId;
	}

	public void setProcessId(String ProcessId) {
		this.ProcessId = ProcessId;
	}

	public void setActivityId(String ActivityId) {
		this.ActivityId = ActivityId;
	}

	public void setActivityName(String ActivityName) {
		this.ActivityName = ActivityName;
	}

	public void setTypeId(Integer TypeId) {
		this.TypeId = TypeId;
	}

	public void setActinsId(String ActinsId) {
		this.ActinsId = ActinsId;
	}

	public void setIsStartNode(Integer IsStartNode) {
		this.IsStartNode = IsStartNode;
	}

	public void setWebUITYPE(Integer WebUITYPE) {
		this.WebUITYPE = WebUITYPE;
	}

	public void setMobUITYPE(Integer MobUITYPE) {
		this.MobUITYPE = MobUITYPE;
	}

	public void setIsRDCard(Integer IsRDCard) {
		this.IsRDCard = IsRDCard;
	}

	public void setNeedAttatch(Integer NeedAttatch) {
		this.NeedAttatch = NeedAttatch;
	}

	public void setNeedTaskTracer(Integer NeedTaskTracer) {
		this.NeedTaskTracer = NeedTaskTracer;
	}

	public void setStdChecker(Integer StdChecker) {
		this.StdChecker = StdChecker;
	}

	public void setButtonInBelt(String ButtonInBelt) {
		this.ButtonInBelt = ButtonInBelt;
	}

	public void setNodeTypeId(Integer NodeTypeId) {
		this.NodeTypeId = NodeTypeId;
	}

	public void setWebRefBaseCard(Integer WebRefBaseCard) {
		this.WebRefBaseCard = WebRefBaseCard;
	}

	public void setMobRefBaseCard(Integer MobRefBaseCard) {
		this.MobRefBaseCard = MobRefBaseCard;
	}

	public void setTaskTitle(String TaskTitle) {
		this.TaskTitle = TaskTitle;
	}

	public void setNoRepeatTask(Integer NoRepeatTask) {
		this.NoRepeatTask = NoRepeatTask;
	}

	public void setAutoCommit(Integer AutoCommit) {
		this.AutoCommit = AutoCommit;
	}

	public void setAutoCommitIfId(String AutoCommitIfId) {
		this.AutoCommitIfId = AutoCommitIfId;
	}

	public void setWarnDelay(Integer WarnDelay) {
		this.WarnDelay = WarnDelay;
	}

	public void setTimeLimitSqlId(String TimeLimitSqlId) {
		this.TimeLimitSqlId = TimeLimitSqlId;
	}

	public void setWhenWarning(Integer WhenWarning) {
		this.WhenWarning = WhenWarning;
	}

	public void setAutoGoAfterDelay(Integer AutoGoAfterDelay) {
		this.AutoGoAfterDelay = AutoGoAfterDelay;
	}

	public void setCreatSplit(Integer CreatSplit) {
		this.CreatSplit = CreatSplit;
	}

	public void setCreatSplitIfId(String CreatSplitIfId) {
		this.CreatSplitIfId = CreatSplitIfId;
	}

	public void setCreatSplitSqlId(String CreatSplitSqlId) {
		this.CreatSplitSqlId = CreatSplitSqlId;
	}

	public void setCommitSplit(Integer CommitSplit) {
		this.CommitSplit = CommitSplit;
	}

	public void setCommitSplitIfId(String CommitSplitIfId) {
		this.CommitSplitIfId = CommitSplitIfId;
	}

	public void setCancelAfterCommit(Integer CancelAfterCommit) {
		this.CancelAfterCommit = CancelAfterCommit;
	}

	public void setCanCelIfId(String CanCelIfId) {
		this.CanCelIfId = CanCelIfId;
	}

	public void setCancelActivityId(String CancelActivityId) {
		this.CancelActivityId = CancelActivityId;
	}

	public void setIntervalUnit(Integer IntervalUnit) {
		this.IntervalUnit = IntervalUnit;
	}

	public void setExecInterval(Integer ExecInterval) {
		this.ExecInterval = ExecInterval;
	}

	public void setExecDateOpt(String ExecDateOpt) {
		this.ExecDateOpt = ExecDateOpt;
	}

	public void setExecTime(String ExecTime) {
		this.ExecTime = ExecTime;
	}

	public void setAutoGenerate(Integer AutoGenerate) {
		this.AutoGenerate = AutoGenerate;
	}

	public void setAutoEndIfId(String AutoEndIfId) {
		this.AutoEndIfId = AutoEndIfId;
	}

	public void setAutoTaskSplitId(String AutoTaskSplitId) {
		this.AutoTaskSplitId = AutoTaskSplitId;
	}

	public void setSubProcessId(String SubProcessId) {
		this.SubProcessId = SubProcessId;
	}

	public void setEnterActivityId(String EnterActivityId) {
		this.EnterActivityId = EnterActivityId;
	}

	public void setEnterType(Integer EnterType) {
		this.EnterType = EnterType;
	}

	public void setActivityRemark(String ActivityRemark) {
		this.ActivityRemark = ActivityRemark;
	}

	public void setDefinitionId(String DefinitionId) {
		this.DefinitionId = DefinitionId;
	}

	public void setSrcActivityId(String SrcActivityId) {
		this.SrcActivityId = SrcActivityId;
	}

	public void setJudgeType(Integer JudgeType) {
		this.JudgeType = JudgeType;
	}

	/**
	 * Changing this or any of the other eight id fields changes the next allSqlIds result, since
	 * that method reads the fields on each call instead of keeping a copy.
	 */
	public void setJudgeId(String JudgeId) {
		this.JudgeId = JudgeId;
	}

	public void setJudgeObjId(String JudgeObjId) {
		this.JudgeObjId = JudgeObjId;
	}

	public void setAppId(String AppId) {
		this.AppId = AppId;
	}

	public void setMarkDay(Date MarkDay) {
		this.MarkDay = MarkDay;
	}

	public void setShapeX(Double ShapeX) {
		this.ShapeX = ShapeX;
	}

	public void setShapeY(Double ShapeY) {
		this.ShapeY = ShapeY;
	}

	public void setShapeWidth(Double ShapeWidth) {
		this.ShapeWidth = ShapeWidth;
	}

	public void setShapeHeight(Double ShapeHeight) {
		this.ShapeHeight = ShapeHeight;
	}

	public void setShapeColor(String ShapeColor) {
		this.ShapeColor = ShapeColor;
	}

	public void setShapeBgColor(String ShapeBgColor) {
		this.ShapeBgColor = ShapeBgColor;
	}

	/**
	 * AIDSIGNRATE is kept as a String and CANSEESIGNREM as an Integer, matching the field types;
	 * neither value is converted or checked when set.
	 */
	public void setAIDSIGNRATE(String AIDSIGNRATE) {
		this.AIDSIGNRATE = AIDSIGNRATE;
	}

	public void setCANSEESIGNREM(Integer CANSEESIGNREM) {
		this.CANSEESIGNREM = CANSEESIGNREM;
	}
	
	 /**
	  * Besides getBrhno, getNodeId is the only member that reads brhno, and it does so on every
	  * call.
	  */
	 public void setBrhno(String brhno){
        this.brhno = brhno;
    }
}
