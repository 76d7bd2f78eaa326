/*
 * Three validation outcomes, Error, Success and Warning, plus an integer lookup that passes
 * EnumUtil all the constants and Error.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum  BusinessValidateResultType implements EnumUtil.IEnumValue{
    /** 错误
     */
    Error,

    /** 成功
     */
    Success,

    /** 警告
     */
    Warning;

    public static BusinessValidateResultType valueOf(Integer i){
        return EnumUtil.valueOf(values(), i, Error);
    }
}
