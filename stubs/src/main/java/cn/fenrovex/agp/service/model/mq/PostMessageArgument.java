// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.service.model.mq;

/**
 * A message for the clients' message queue.
 */
public class PostMessageArgument {
    private String appId;
    private String msgType;
    private String queueName;
    private String topic;
    private Object data;
    private MessageReceiverType recieverType;
    private String recieverIds;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public MessageReceiverType getRecieverType() {
        return recieverType;
    }

    public void setRecieverType(MessageReceiverType recieverType) {
        this.recieverType = recieverType;
    }

    public String getRecieverIds() {
        return recieverIds;
    }

    public void setRecieverIds(String recieverIds) {
        this.recieverIds = recieverIds;
    }
}
