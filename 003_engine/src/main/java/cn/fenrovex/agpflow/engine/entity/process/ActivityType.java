/*
 * Base node kinds with fixed, non-contiguous integer codes; valueOf(Integer) maps a code back to
 * its constant through a map filled as each constant is built.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import java.util.HashMap;

/**
 * <p>
 * Title:节点基础类型定义
 * </p>
 */
 public enum ActivityType {
	None(0),//无
	StartActivity(1),//起始节点
	ManualActivity(2),//人工处理节点
	CountSignActivity(4),//依次串签节点
	AutoActivity(5),//自动执行节点
	NotificationActivity(6),//通知节点
	SplitActivity(8),//拆分节点
	JoinActivity(9),//合并节点
	ConditionActivity(10),//条件判断节点
	ManualCountSignActivity(11),//节点同时会签
	SubSplitActivity(12),//子流程拆分节点
	SubJoinActivity(13),//子流程合并节点
	EndIfActivity(14),//判断分支合并
	DelayActivity(15),//延时等待节点
	SubProcessActivity(16),//多实例子流程节点
	CustomActivity(99),//自定义活动
	EndActivity(100);//结束节点
	
	private int intValue;
	private static HashMap<Integer, ActivityType> mappings;
	/**
	 * The map is created lazily because enum constants are constructed before other static fields
	 * get their initial values; an initialiser on mappings would run after the constants and
	 * discard their entries.
	 */
	private synchronized static HashMap<Integer, ActivityType> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, ActivityType>();
		}
		return mappings;
	}

	private ActivityType(int value) {
		intValue = value;
		ActivityType.getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static ActivityType valueOf(Integer value) {
		// Returns null for codes with no constant, such as 3, 7 or 50.
		return getMappings().get(value);
	}
}
