package com.priletor.saas.driver.asyn;

import com.elianshang.threadpool.PoolTask;
import com.elianshang.threadpool.ThreadPool;
import com.elianshang.threadpool.ThreadPoolFactory;
import com.elianshang.threadpool.ThreadPoolOptions;

/**
 * A task for the shared background pool. Subclasses submit themselves to mThreadPool and check
 * isCancel while they run.
 */
public abstract class PooledTask implements PoolTask {

    /**
     * 后台任务线程池
     */
    protected static ThreadPool mThreadPool;

    static {
        ThreadPoolOptions options = new ThreadPoolOptions();
        // Up to 5 tasks at once on daemon threads, one kept alive; idle extra threads end after
        // 1000 ms, and tasks start in FIFO order.
        options.setMaxThreads(5);
        options.setCoreThreads(1);
        options.setMinThreads(0);
        options.setKeepAliveMillis(1000);
        options.setDaemon(true);
        options.setExecutionOrder(ThreadPoolOptions.ExecutionOrder.FIFO);

        mThreadPool = ThreadPoolFactory.create(options);
    }

    /**
     * Set by cancel(); a task that sees it skips its remaining work.
     */
    protected volatile boolean isCancel = false;

    @Override
    public abstract int run();

    @Override
    public boolean isCancelled() {
        return isCancel;
    }

    public void cancel() {
        isCancel = true;
    }
}
