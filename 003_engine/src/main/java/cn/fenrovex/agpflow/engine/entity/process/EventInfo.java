/*
 * Describes one event handler attached to a process. It holds the EventType that triggers it, a
 * name, a condition, a code reference with arguments, a display order and the executing activity
 * instance id. Handlers sort by getGlobalOrder, which groups them by event type first and by
 * DisplayOrder within a type. GetCodeInstance bundles the code reference and arguments for
 * execution.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.GeneralUtil;

import java.util.ArrayList;
import java.util.List;

public class EventInfo extends PropertyEntity implements Comparable<EventInfo> {
	private static final long serialVersionUID = 1L;
	public String EventId;
	public String Name;
	public EventType eventType;
	public String Condition;
	public Integer CodeId;
	public String CodeCode;

	/**
	 * Combines the type's ordinal with the display order. For example, TaskStart (ordinal 6) with
	 * order 3 gives 6003, which sorts after every ActivityEnd handler (5000 range) while display
	 * orders stay below 1000. Both eventType and DisplayOrder must be non-null.
	 */
	public final int getGlobalOrder() {
		return (this.getEventType().ordinal() * 1000 + this.getDisplayOrder());
	}

	public List<Argument> Args;
	public Integer DisplayOrder;

	public String EXEACTINSID; // 执行活动实例ID

	/// <summary>
	/// 构造函数
	/// </summary>
	public EventInfo() {
		super();
		// Each new handler gets its own UUID, and its type starts as None with an empty argument
		// list.
		this.setEventId(GeneralUtil.UUID());
		this.getEventType();
		setEventType(EventType.None);
		this.setArgs(new ArrayList<Argument>());
	}

	@Override
	public int compareTo(EventInfo o) {
		// A null argument counts as smaller, so null sorts first.
		if (o == null) {
			return 1;
		}
		return getGlobalOrder() - o.getGlobalOrder();
	}

	public CodeInstance GetCodeInstance() {

		// CodeId is unboxed, so it must be set before this is called.
		return new CodeInstance(CodeCode, Args, CodeId.intValue());
	}

	public String getEventId() {
		return EventId;
	}

	public String getName() {
		return Name;
	}

	public EventType getEventType() {
		return eventType;
	}

	public String getCondition() {
		return Condition;
	}

	public Integer getCodeId() {
		return CodeId;
	}

	public String getCodeCode() {
		return CodeCode;
	}

	public List<Argument> getArgs() {
		return Args;
	}

	public Integer getDisplayOrder() {
		return DisplayOrder;
	}

	public String getEXEACTINSID() {
		return EXEACTINSID;
	}

	public void setEventId(String EventId) {
		this.EventId = EventId;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public void setEventType(EventType EventType) {
		this.eventType = EventType;
	}

	public void setCondition(String Condition) {
		this.Condition = Condition;
	}

	public void setCodeId(Integer CodeId) {
		this.CodeId = CodeId;
	}

	public void setCodeCode(String CodeCode) {
		this.CodeCode = CodeCode;
	}

	public void setArgs(List<Argument> Args) {
		this.Args = Args;
	}

	public void setDisplayOrder(Integer DisplayOrder) {
		this.DisplayOrder = DisplayOrder;
	}

	public void setEXEACTINSID(String EXEACTINSID) {
		this.EXEACTINSID = EXEACTINSID;
	}

}
