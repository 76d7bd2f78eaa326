// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
// Host: a message-queue broker with priority topics. No project path reaches it at run time; this
// plain stand-in keeps each topic's messages in an in-process queue so the project's code can run.
package cn.fenrovex.agp.platform.core.mq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.springframework.stereotype.Component;

@Component
public class MQManager {
    private final Map<String, Queue<Object>> topics = new ConcurrentHashMap<>();

    /** There is no broker to connect to; the settings are not needed. */
    public void init(Map configs) {
    }

    public void send(String topic, Object msg) {
        queue(topic).add(msg);
    }

    /** The broker's delivery callback has no counterpart here. */
    public void send(String topic, Object msg, CallBack cb) {
        send(topic, msg);
    }

    public boolean isEmpty(String topic) {
        return queue(topic).isEmpty();
    }

    /** Takes up to max messages off the topic, oldest first. */
    public List poll(String topic, int max) {
        Queue<Object> q = queue(topic);
        List<Object> list = new ArrayList<>();
        Object msg;
        while (list.size() < max && (msg = q.poll()) != null) {
            list.add(msg);
        }
        return list;
    }

    private Queue<Object> queue(String topic) {
        return topics.computeIfAbsent(String.valueOf(topic), k -> new ConcurrentLinkedQueue<>());
    }
}
