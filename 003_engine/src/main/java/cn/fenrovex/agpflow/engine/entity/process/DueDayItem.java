/*
 * Holds one due-time rule for a process node: a number, a SQL text, a count and a unit, each
 * exposed through final accessors. clone produces an independent copy of these four values.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

/**
 * 实体 流程节点到期时限项定义 : DueDayItem
 */
public class DueDayItem extends PropertyEntity {

	private static final long serialVersionUID = 1L;

	private int dueDayNum;
	private String dueDaySql;
	private int dueDayCount;
	private int dueDayUnit;

	/**
	 * 构造函数
	 */
	public DueDayItem() {
	}

	public final int getDueDayNum() {
		return dueDayNum;
	}
	public final void setDueDayNum(int dueDayNum) {
		this.dueDayNum = dueDayNum;
	}
	public final String getDueDaySql() {
		return dueDaySql;
	}
	public final void setDueDaySql(String dueDaySql) {
		this.dueDaySql = dueDaySql;
	}
	public final int getDueDayCount() {
		return dueDayCount;
	}
	public final void setDueDayCount(int dueDayCount) {
		this.dueDayCount = dueDayCount;
	}
	public final int getDueDayUnit() {
		return dueDayUnit;
	}
	public final void setDueDayUnit(int dueDayUnit) {
		this.dueDayUnit = dueDayUnit;
	}

	/**
	 * Builds a fresh instance instead of calling super.clone, so only these four fields are
	 * copied. Anything held by the PropertyEntity base starts as a new object would.
	 */
	@Override
	public final DueDayItem clone() {
		DueDayItem newItem = new DueDayItem();
		newItem.setDueDayNum(this.getDueDayNum());
		newItem.setDueDaySql(this.getDueDaySql());
		newItem.setDueDayCount(this.getDueDayCount());
		newItem.setDueDayUnit(this.getDueDayUnit());
		return newItem;
	}

}
