/*
 * Pending state whose getValue is its ordinal: EMPTY 0, ToBeExecute 1, WaitInput 2.
 */
package cn.fenrovex.agpflow.engine.model;

public enum PendingStatus {
	EMPTY,
	ToBeExecute,
	WaitInput;

	public int getValue() { 
		return this.ordinal();
	}
}
