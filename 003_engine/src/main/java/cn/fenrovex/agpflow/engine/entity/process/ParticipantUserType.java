/*
 * Roles a resolved user plays on a task. ParticipantInfo.getUserType converts its text id here,
 * passing Participant as the default.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum ParticipantUserType implements EnumUtil.IEnumValue{
	Participant,
  	CopyToUser,
    CountSignPrimaryUser,
    CountSignNormalUser,
    SplitUser;
      
    public static ParticipantUserType valueOf(Integer i) { return (ParticipantUserType) EnumUtil.valueOf(values(), i, Participant); }
}
