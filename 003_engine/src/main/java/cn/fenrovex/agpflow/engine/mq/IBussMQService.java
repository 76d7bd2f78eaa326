/*
 * Contract for configuring the message manager and queueing workflow messages, optionally with a
 * callback.
 */
package cn.fenrovex.agpflow.engine.mq;

import cn.fenrovex.agp.platform.core.mq.CallBack;

import java.util.Map;

public interface IBussMQService {
    void init(Map configs);
    void send(MQMessageInfo act);
    void send(MQMessageInfo act, CallBack call);
 
}
