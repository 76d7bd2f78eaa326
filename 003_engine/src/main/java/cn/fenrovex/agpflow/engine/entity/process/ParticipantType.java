/*
 * Ways a participant can be chosen: by user, role, group, organization, code or work order, or
 * Empty. valueOf(Integer) resolves a code through EnumUtil, passing Empty as the default.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum ParticipantType implements EnumUtil.IEnumValue{
	 Empty,//: 空
     ByUser,//: 用户
     ByRole,//: 角色
     ByGroup,//: 组
     ByOrganization,//: 组织
     ByCode,//: 代码
     ByWorkOrder; //工单
	 
	 public static ParticipantType valueOf(Integer i) { return (ParticipantType) EnumUtil.valueOf(values(), i, Empty); }
}
