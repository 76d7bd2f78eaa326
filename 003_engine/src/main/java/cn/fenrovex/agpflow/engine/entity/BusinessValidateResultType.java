/*
 * Outcome of a business validation: error, success or warning, looked up from a stored integer.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * 枚举 业务校验类型
 *
 */
public enum BusinessValidateResultType implements EnumUtil.IEnumValue {
    /**
     * 错误
     */
    Error,

    /**
     * 成功
     */
    Success,

    /**
     * 警告
     */
    Warning;

    public static BusinessValidateResultType valueOf(Integer i)
    {
        // Delegates to EnumUtil.valueOf, passing Error as the default argument.
        return (BusinessValidateResultType)EnumUtil.valueOf(BusinessValidateResultType.values(), i, Error);
    }
}
