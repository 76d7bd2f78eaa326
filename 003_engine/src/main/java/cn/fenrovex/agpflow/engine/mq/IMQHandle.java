/*
 * Processes one queued message's args; MQHelper looks implementations up under the message id.
 */
package cn.fenrovex.agpflow.engine.mq;

public interface IMQHandle {
    void handle(Object msg) throws Exception;
}
