/*
 * Queues workflow messages on priority-named topics of a shared MQManager and keeps a thread pool
 * for consuming them. Both send methods pick the topic from the message priority, pass the message
 * on, then call startConsumer, which builds one ConsumerPoolManager and marks it started. The
 * pool's doThread task drains the High, Midd and Low topics in that order. Each message runs in a
 * HandleThread that finds a handler by message id and, once that handler succeeds, sends the
 * message's end messages.
 */
package cn.fenrovex.agpflow.engine.mq;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.mq.CallBack;
import cn.fenrovex.agp.platform.core.mq.MQManager;
import cn.fenrovex.agpflow.engine.ServiceContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Service;

@Service("defaultBussMQService")
public class BussMQService implements IBussMQService {
 
    /**
     * Cached by getMQManager on first use and handed to the consumer pool, so sending and polling
     * use the same manager.
     */
    MQManager mqManager;

    private MQManager getMQManager() {
        if (mqManager == null)
            mqManager = ServiceContext.getContext().find(MQManager.class);
        return mqManager;
    }

    @Override
    public void init(Map configs) {
        this.getMQManager().init(configs);
    }

    @Override
    public void send(MQMessageInfo act) {
        this.getMQManager().send(getTopic(act), act);
        this.startConsumer();
    }

    /**
     * A priority of 2 gives "Priority2"; a null priority falls back to "Priority0".
     */
    private String getTopic(MQMessageInfo act) {

        Integer p = act.getPriority();
        return p == null ? "Priority0" : "Priority" + p;
    }

    /**
     * Uses the enum position, so High, Midd and Low give "Priority0", "Priority1" and "Priority2",
     * the same names MQHelper's ordinal priorities map to.
     */
    private String getTopic(PriorityType t) {
        Integer p = t.ordinal();
        return p == null ? "Priority0" : "Priority" + p;
    }

    @Override
    public void send(MQMessageInfo act, CallBack call) {
        this.getMQManager().send(getTopic(act), act, call);
        this.startConsumer();
    }
    ConsumerPoolManager consumerPoolManager;

    /**
     * Synchronized so concurrent senders share one ConsumerPoolManager; later calls only find it
     * already started.
     */
    public synchronized void startConsumer() {
        if (consumerPoolManager == null)
            consumerPoolManager = new ConsumerPoolManager(this.getMQManager());
        consumerPoolManager.run();
    }

    class ConsumerPoolManager {
        MQManager mqManager;

        public ConsumerPoolManager(MQManager mqManager) {
            this.mqManager = mqManager;

            // When the 10000-slot queue and all 1000 threads are busy, the submitting thread runs
            // the task itself, unless the pool is shut down, when the task is dropped.
            handler = new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    if (!executor.isShutdown())
                        r.run();
                }
            };
            // 创建消息处理线程池
            threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                    KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                    new ArrayBlockingQueue(WORK_QUEUE_SIZE), handler);
            scheduler = Executors.newScheduledThreadPool(1);
            
        }

        final ThreadPoolExecutor threadPool;
        /**
         * Threads beyond the 4 core ones are added only once the queue is full, and leave as soon
         * as they go idle because keep-alive is zero.
         */
        private static final int CORE_POOL_SIZE = 4;
        private static final int MAX_POOL_SIZE = 1000;
        private static final int KEEP_ALIVE_TIME = 0;
        private static final int WORK_QUEUE_SIZE = 10000;

        final ScheduledExecutorService scheduler;
        final RejectedExecutionHandler handler;

        boolean start = false;
        public void run() {
            // The flag is read and set under this object's lock so starting happens once; stop
            // clears it under the same lock.
            synchronized (this) {
                if (this.start)
                    return;
                start = true;
            }
        }
        ScheduledFuture<?> taskHandler;
        public void stop() {
            synchronized (this) {
                start = false;
                scheduler.shutdown();
            }
        }

        /**
         * Lower topics are read only after the higher ones are empty or the pool has no free slots
         * left.
         */
        final Runnable doThread = new Runnable() {
            public void run() {
                runTopic(getTopic(PriorityType.High));
                runTopic(getTopic(PriorityType.Midd));
                runTopic(getTopic(PriorityType.Low));
            }

            private void runTopic(String topic) {
                // count is the number of free thread slots, e.g. 1000 maximum minus 3 active gives
                // 997, and each dispatched message uses one.
                int count = threadPool.getMaximumPoolSize() - threadPool.getActiveCount();
                while (!mqManager.isEmpty(topic) && count > 0) {
                    List msgs = mqManager.poll(topic, 1000);
                    
                    for (Object msg : msgs) {
                        if (msg instanceof MQMessageInfo) {
                            // The polling thread's context is captured here and installed on the
                            // pool thread before handling.
                            AppContext context = AppContext.Current();
                            threadPool.execute(new HandleThread((MQMessageInfo) msg, context));
                            count--;
                        } else
                            System.out.println("未知消息类型：" + msg);
                    }
                }
            }

        };
        class HandleThread implements Runnable {
            private MQMessageInfo msg;
            private AppContext context;

            public HandleThread(MQMessageInfo msg, AppContext context) {
                this.msg = msg;
                this.context = context;
            }
            @Override
            public void run() {
                try {
                    AppContext.setCurrent(context);
                    MQMessageInfo mi = MQMessageInfo.class.cast(msg);
                    // Resolves to the service named by the message id, or to the CustomWFMessage
                    // handler when none matches.
                    IMQHandle handle = MQHelper.createMQHandle(mi);
                    if (handle == null)
                        System.out.println("未知操作：" + mi.getMessageId());
                    else {
                        handle.handle(msg.getArgs());
                        // End messages go out only after handle returns normally, each through
                        // send on the topic of its own priority.
                        if (mi.getEndMessages() != null && !mi.getEndMessages().isEmpty()) {
                            IBussMQService mqs = ServiceContext.findService(IBussMQService.class);
                            for (MQMessageInfo sub : mi.getEndMessages()) {
                                mqs.send(sub);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

    }
}
