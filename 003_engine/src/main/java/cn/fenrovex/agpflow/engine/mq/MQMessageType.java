/*
 * Message ids that double as handler service names, each with a PriorityType: High for
 * WFSaveInstanceState, Midd for WFSaveDbData, Low for the rest.
 */
package cn.fenrovex.agpflow.engine.mq;

public enum MQMessageType {
    CustomWFMessage, WFSaveInstanceState(PriorityType.High), WFSaveDbData(PriorityType.Midd),
    WFSendEmail, WFSendSMS, WFMoveInstanceDataToHis, WFSyncDefinition;

    MQMessageType() {
    }

    MQMessageType(PriorityType priority) {
        this.priority = priority;
    }

    private PriorityType priority = PriorityType.Low;

    public PriorityType getPriority() {
        return priority;
    }
}
