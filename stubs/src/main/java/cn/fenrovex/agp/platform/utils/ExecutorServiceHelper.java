// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.platform.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pools with named daemon threads.
 */
public class ExecutorServiceHelper {

    /**
     * A fixed pool whose daemon threads are named namePrefix-1, namePrefix-2, ...
     */
    public static ExecutorService newFixedThreadPool(int threads, String namePrefix) {
        AtomicInteger count = new AtomicInteger();
        return Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, namePrefix + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }
}
