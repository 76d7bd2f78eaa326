package cn.fenrovex.agpflow.engine.db.model;

import cn.fenrovex.agpflow.engine.entity.UpdateList;
import cn.fenrovex.agpflow.engine.mq.MQMessageTag;
import cn.fenrovex.agpflow.engine.mq.MQMessageType;

/**
 * 待发送短信实体
 *
 */
@MQMessageTag(type = MQMessageType.WFSendSMS)
public class SendSMSData extends UpdateList {

}
