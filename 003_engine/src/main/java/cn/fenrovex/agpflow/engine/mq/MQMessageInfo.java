/*
 * Message passed through IBussMQService: the id names the handler service, args is handed to that
 * handler, priority picks the topic, and endMessages are sent once the handler succeeds.
 */
package cn.fenrovex.agpflow.engine.mq;

import java.util.ArrayList;
import java.util.List;

public class MQMessageInfo {
    private List<MQMessageInfo> endMessages;
    private String messageId;
    private Object args;
    private Integer priority;

    /**
     * Creates an empty list on first read, so callers never get null and may add to it directly.
     */
    public List<MQMessageInfo> getEndMessages() {
        if (endMessages == null)
            endMessages = new ArrayList<>();
        return endMessages;
    }

    @Override
    public String toString() {
        if (this.messageId != null)
            return this.messageId;
        return super.toString();
    }

    public String getMessageId() {
        return messageId;
    }

    public Object getArgs() {
        return args;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setEndMessages(List<MQMessageInfo> endMessages) {
        this.endMessages = endMessages;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setArgs(Object args) {
        this.args = args;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

}
