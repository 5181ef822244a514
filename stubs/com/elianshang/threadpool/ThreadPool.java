// Stand-in for the maker's thread pool com.elianshang.threadpool: a small pool over
// java.util.concurrent. Tasks wait in submit order; up to maxThreads run at once, coreThreads
// are started at once, and idle threads above minThreads end after keepAliveMillis. A task equal
// to one the pool still holds, queued or running, is not taken.
package com.elianshang.threadpool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {

    private final ThreadPoolExecutor executor;
    private final List<PoolTask> held = new ArrayList<PoolTask>();

    ThreadPool(final ThreadPoolOptions options) {
        final AtomicInteger count = new AtomicInteger();
        executor = new ThreadPoolExecutor(options.maxThreads, options.maxThreads,
                options.keepAliveMillis, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "pool-task-" + count.incrementAndGet());
                thread.setDaemon(options.daemon);
                return thread;
            }
        });
        executor.allowCoreThreadTimeOut(options.minThreads < options.maxThreads);
        for (int i = 0; i < options.coreThreads; i++) {
            executor.prestartCoreThread();
        }
    }

    public void submit(final PoolTask task) {
        synchronized (held) {
            if (held.contains(task)) {
                return;
            }
            held.add(task);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!task.isCancelled()) {
                        task.run();
                    }
                } finally {
                    synchronized (held) {
                        held.remove(task);
                    }
                }
            }
        });
    }
}
