/*
 * And/Or combination modes; valueOf(Integer) resolves a code through EnumUtil with And as the
 * default.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * <p>
 * Title:节点处理方式
 * </p>
 */

public enum CompositeType implements EnumUtil.IEnumValue {
    And, Or;

    public static CompositeType valueOf(Integer i) {
	return (CompositeType) EnumUtil.valueOf(CompositeType.values(), i, And);
    }
}
