// Stand-in for the magpiex base library's AsyncExecutor: runs tasks on a shared background pool.
package me.zhouzhuo810.magpiex.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncExecutor {
    private static final AsyncExecutor INSTANCE = new AsyncExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static AsyncExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
