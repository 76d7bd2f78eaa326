/*
 * Marks a class with the message type MQHelper uses when grouping its instances into update
 * messages.
 */
package cn.fenrovex.agpflow.engine.mq;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface MQMessageTag {
    MQMessageType type() default MQMessageType.CustomWFMessage;
}
