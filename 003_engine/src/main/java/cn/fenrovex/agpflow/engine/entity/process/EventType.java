/*
 * Lists the lifecycle points at which process events fire, each with an int code from getValue. As
 * declared, the codes run 0 to 22 in declaration order. EventInfo.getGlobalOrder uses ordinal(),
 * so reordering the constants changes handler sort order.
 */
package cn.fenrovex.agpflow.engine.entity.process;

public enum EventType {
	None(0), WorkflowStart(1), WorkflowEnd(2), WorkflowCancel(3), ActivityStart(4), ActivityEnd(5), TaskStart(6),
	TaskEnd(7), BusinessValidate(8), TaskRollback(9), TaskWithdraw(10), TaskBeRollbacked(11), TaskExpired(12),
	TaskCompensate(13), AutoActivity(14), WorkflowSuspend(15), WorkflowResume(16), TaskReexecute(17), TaskGoto(18),
	TaskBeWithdraw(19), TaskTerminate(20), TaskCancel(21),
	
	TaskComeback(22),//取回
	
	;
	private int val;
	EventType(int val){this.val = val;}
	public int getValue() { return this.val;}
}
