/*
 * Submit outcome codes by ordinal: None 0, NeedSelectUser 1, SubmitTaskSuccess 2; valueOf passes
 * None as the default.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum SubmitTaskResultType implements EnumUtil.IEnumValue {
	None, // 无返回结果
	NeedSelectUser, // 需要选择人员
	SubmitTaskSuccess; 
	public static SubmitTaskResultType valueOf(Integer i) {
		return EnumUtil.valueOf(values(),i,None);
	}
}
