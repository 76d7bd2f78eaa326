/*
 * Notification contract. sendNotification works from the workflow context, the current activity, a
 * task and a send moment. processMessageBeforeSend receives a MessageInfo together with its
 * instance and task before the message goes out.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.Attachment;
import cn.fenrovex.agpflow.engine.entity.process.MessageInfo;
import cn.fenrovex.agpflow.engine.entity.process.MessageSendMoment;

import java.util.List;
import java.util.Map;

public interface IBussMessageService {

    void sendNotification(WorkflowContext context, Activity currentActivity, TaskInfo taskInfo, MessageSendMoment messageSendMoment) throws Exception;
    void processMessageBeforeSend(WorkflowContext context, InstanceInfo instanceInfo, MessageInfo messageInfo, TaskInfo taskInfo) throws Exception;

    List<UserInfo> getUsersByIds(String ids);

    /**
     * Takes an attachment string and four string maps, two of them named params and params1, and
     * returns a list of Attachment objects.
     */
    List<Attachment> calculateAttachments(String attachmentStr, Map<String, String> map, Map<String, String> userList, Map<String, String> params, Map<String, String> params1);
}
