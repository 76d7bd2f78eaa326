/*
 * Lifecycle states of an instance; valueOf(Integer) maps a number to a constant through EnumUtil,
 * falling back to Empty.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum InstanceStatus implements EnumUtil.IEnumValue {
    Empty,
    Create,
    Running,
    Suspend,
    Complete,
    Terminate,
    Cancel;

    public static InstanceStatus valueOf(Integer i) {
        return (InstanceStatus)EnumUtil.valueOf(values(), i, Empty);
    }
}
