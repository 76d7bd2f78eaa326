// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
// Host stand-in: the clients' message queue is not rebuilt. Posted messages are kept in process
// (readable through getPostedMessages) and logged; posting never fails.
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.service.model.mq.PostMessageArgument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class MQService {
    private static final Logger log = LoggerFactory.getLogger(MQService.class);
    private static final MQService INSTANCE = new MQService();
    private static final int KEEP = 1000;

    private final List<PostMessageArgument> messages = new ArrayList<>();

    public static MQService instance() {
        return INSTANCE;
    }

    public void postMessage(PostMessageArgument arg) {
        if (arg == null) {
            return;
        }
        log.info("client message: app={} queue={} topic={} type={} {}={} data={}", arg.getAppId(), arg.getQueueName(),
                arg.getTopic(), arg.getMsgType(), arg.getRecieverType(), arg.getRecieverIds(), arg.getData());
        synchronized (messages) {
            if (messages.size() >= KEEP) {
                messages.remove(0);
            }
            messages.add(arg);
        }
    }

    /**
     * The posted messages, oldest first (the last 1000).
     */
    public List<PostMessageArgument> getPostedMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
}
