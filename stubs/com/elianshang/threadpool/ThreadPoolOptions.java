// Stand-in for the maker's thread pool com.elianshang.threadpool: how a pool is built.
package com.elianshang.threadpool;

public class ThreadPoolOptions {

    public enum ExecutionOrder {
        FIFO
    }

    int maxThreads = 1;
    int coreThreads = 1;
    int minThreads = 0;
    long keepAliveMillis = 1000;
    boolean daemon = false;
    ExecutionOrder executionOrder = ExecutionOrder.FIFO;

    public void setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
    }

    public void setCoreThreads(int coreThreads) {
        this.coreThreads = coreThreads;
    }

    public void setMinThreads(int minThreads) {
        this.minThreads = minThreads;
    }

    public void setKeepAliveMillis(long keepAliveMillis) {
        this.keepAliveMillis = keepAliveMillis;
    }

    public void setDaemon(boolean daemon) {
        this.daemon = daemon;
    }

    public void setExecutionOrder(ExecutionOrder executionOrder) {
        this.executionOrder = executionOrder;
    }
}
