/*
 * Fallback handler for CustomWFMessage and for ids without their own handler; it ignores its
 * argument.
 */
package cn.fenrovex.agpflow.engine.mq.handle;

import cn.fenrovex.agpflow.engine.mq.IMQHandle;

import org.springframework.stereotype.Service;

@Service("CustomWFMessage")
public class CustomMQHandle implements IMQHandle {
    @Override
    public void handle(Object obj) {
    }
}
