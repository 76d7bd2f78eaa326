package cn.fenrovex.agpflow.engine.db.model;

import cn.fenrovex.agpflow.engine.entity.UpdateList;
import cn.fenrovex.agpflow.engine.mq.MQMessageTag;
import cn.fenrovex.agpflow.engine.mq.MQMessageType;

/**
 * 待发送邮件待更新数据对象
 *
 */
@MQMessageTag(type = MQMessageType.WFSendEmail)
public class SendEmailData extends UpdateList {

}
