/*
 * Lists the business statuses a task can be in, each with a fixed integer code and a display name,
 * and looks a status up by its code through a shared map.
 */
package cn.fenrovex.agpflow.engine.entity;

import java.util.HashMap;

/**
 * 任务流程状态
 */
public enum TaskBusiStatus {
	/**
	 * 待办
	 */
	ToDo(0, "待办"),
	/**
	 * 处理中
	 */
	Process(1, "处理中"),
	/**
	 * 完成
	 */
	Complete(2, "完成"),
	/**
	 * 回退
	 */
	ReturnBack(3, "回退"),
	/**
	 * 强制跳转
	 */
	GoToActivity(4, "强制跳转"),
	/**
	 * 被撤回
	 */
	Withdraw(5, "被撤回"),
	/**
	 * 分拆
	 */
	Split(6, "分拆"),
	/**
	 * 合并
	 */
	Merge(7, "合并"),
	/**
	 * 中止
	 */
	Terminate(8, "中止"),
	/**
	 * 作废
	 */
	CancelWorkflow(9, "作废"),
	/**
	 * 关闭
	 */
	Cancel(10, "关闭"),
	/**
	 * 自动提交
	 */
	AutoSubmit(11, "自动提交"),
	/**
	 * 过期自动提交
	 */
	ExpiredAutoSubmit(12, "过期自动提交"),
	/**
	 * 关闭流程
	 */
	CloseWorkflow(13, "关闭流程"),

	/**
	 * 暂停
	 */
	Suspend(14, "暂停");

	private int intValue;
	private String name;
	private static HashMap<Integer, TaskBusiStatus> mappings;

	/**
	 * The map is created on first use instead of by an initializer because enum constructors run
	 * before the other static initializers. An initialized field would still be null when the
	 * first constant registers itself.
	 */
	private static synchronized HashMap<Integer, TaskBusiStatus> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, TaskBusiStatus>();
		}
		return mappings;
	}

	/**
	 * Registers each constant under its code while the enum class is initializing.
	 */
	private TaskBusiStatus(int value, String name) {
		intValue = value;
		this.name = name;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns null for a code that no constant uses, such as 15. valueOf(int) performs the same
	 * lookup.
	 */
	public static TaskBusiStatus forValue(int value) {
		return getMappings().get(value);
	}
	public static TaskBusiStatus valueOf(int value) {
		return getMappings().get(value);
	}
}
