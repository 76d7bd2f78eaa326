/*
 * Moments at which a message may be sent, read by MessageInfo.CanSend. vauleOf resolves a code
 * through EnumUtil, passing Empty as the default.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum MessageSendMoment implements EnumUtil.IEnumValue{
	 Empty,
     TaskCreate,
     TaskSubmit,
     TaskRollback,
     TaskWithdraw,
     TaskBeRollbacked,
     TaskExpired,
     AutoRemind,
     TaskReassign;
	
	public static MessageSendMoment vauleOf(Integer i) { return (MessageSendMoment) EnumUtil.valueOf(values(), i, Empty); }
}
