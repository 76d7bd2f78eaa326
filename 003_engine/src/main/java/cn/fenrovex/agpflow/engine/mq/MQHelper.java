/*
 * Chooses the handler for a message and turns a list of objects into update messages, one per
 * runtime class. Each message takes its id and priority from the MQMessageTag on that class, and
 * untagged classes become CustomWFMessage.
 */
package cn.fenrovex.agpflow.engine.mq;

import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agpflow.engine.ServiceContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MQHelper {
    /**
     * Falls back to the CustomWFMessage handler when no handler is registered under the message
     * id.
     */
    public static IMQHandle createMQHandle(MQMessageInfo msg) {
        IMQHandle handle = ServiceContext.find(msg.getMessageId(), IMQHandle.class);
        if (handle == null)
            handle = ServiceContext.find(MQMessageType.CustomWFMessage.name(), IMQHandle.class);
        return handle;
    }
 
    public static List<MQMessageInfo> createUpdateDbMessage(List list) {
        // Groups by exact runtime class, so subclasses form their own groups; a null element
        // throws on getClass.
        Map<Class<?>, List> map = new HashMap();
        for (Object obj : list) {
            if (!map.containsKey(obj.getClass())) {
                map.put(obj.getClass(), new ArrayList<>());
            }
            map.get(obj.getClass()).add(obj);
        }
        List<MQMessageInfo> mis = new ArrayList<>();
        for (Class<?> c : map.keySet()) {
            MQMessageInfo mi = new MQMessageInfo();
            mi.setArgs(map.get(c));
            MQMessageType mt = getMessageType(c);
            mi.setMessageId(mt.name());
            // Priority is the ordinal of the type's PriorityType, e.g. WFSaveDbData gives Midd, 1,
            // which BussMQService sends to "Priority1".
            mi.setPriority(mt.getPriority().ordinal());
            mis.add(mi);
        }
        CollectionUtil.sort(mis, (mm) -> {
            return ((MQMessageInfo) mm.get(1)).getPriority() - ((MQMessageInfo) mm.get(0)).getPriority();
        });
        return mis;
    }
 
    private static MQMessageType getMessageType(Class<?> c) {
        MQMessageTag tag = c.getAnnotation(MQMessageTag.class);
        if (tag != null)
            return tag.type();

        return MQMessageType.CustomWFMessage;
    }

}
