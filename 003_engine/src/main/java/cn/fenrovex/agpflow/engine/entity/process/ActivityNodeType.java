/*
 * Business node kinds, each with a fixed integer code from 0 to 2; valueOf(Integer) looks a code
 * up through EnumUtil, passing NormalNode as the default.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * <p>
 * Title:节点业务类型定义
 * </p>
 */

public enum ActivityNodeType implements EnumUtil.IEnumValue {
	NormalNode(0),// 普通节点
	ReviewNode(1),// 回退节点
	CountSignNode(2);// 串签节点

	ActivityNodeType(int val) {
		this.val = val;
	}

	public static ActivityNodeType valueOf(Integer i) {
		return (ActivityNodeType) EnumUtil.valueOf(ActivityNodeType.values(), i, NormalNode);
	}

	int val;

	@Override
	public int getValue() {
		return this.val;
	}
}
