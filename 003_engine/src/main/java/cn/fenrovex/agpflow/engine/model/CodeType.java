/*
 * Numbered categories of rule plugins. Each constant registers itself in a static map so that
 * forValue can turn a stored int back into the constant.
 */
package cn.fenrovex.agpflow.engine.model;

import java.util.HashMap;

/**
 规则插件类别
 */
public enum CodeType
{
	None(0),

	ForParticipant(1),
	ForCondition(2),
	ForAutoActivity(3),
	ForProcessProvider(4),
	ForMessageVariable(5),
	ForCompensateProcess(6),
	ForBusinessValidate(7),
	ForTaskEndProcess(8),
	/**
	 通知用户规则
	 */
	ForNotificationParticipant(9),
	/**
	 延时活动条件规则
	 */
	ForDelayActivityCondition(10),
	/**
	 待办延时处理规则
	 */
	ForTaskExpiredProcess(11),
	/**
	 流程操作前后事件规则
	 */
	ForFlowInstanceEvent(12),

	/**
	 待办操作前后事件规则
	 */
	ForTaskEvent(13);

	private int intValue;
	/**
	 * Created lazily in getMappings because enum constants are built before the class's other
	 * static initializers run; a field initializer here would not have run yet when the constants
	 * register.
	 */
	private static HashMap<Integer, CodeType> mappings;
	private static synchronized HashMap<Integer, CodeType> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, CodeType>();
		}
		return mappings;
	}

	private CodeType(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * Returns null for a number that no constant uses, such as 14.
	 */
	public static CodeType forValue(int value) {
		return getMappings().get(value);
	}
}
