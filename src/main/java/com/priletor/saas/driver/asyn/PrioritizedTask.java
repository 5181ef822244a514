package com.priletor.saas.driver.asyn;

/**
 * Background work that queues itself on the shared pool as soon as it is created, so callers only
 * write "new PrioritizedTask() { public void execute() { ... } };". execute() runs on a pool thread.
 */
public abstract class PrioritizedTask extends PooledTask {

    public PrioritizedTask() {
        super();
        mThreadPool.submit(this);
    }

    public abstract void execute();

    // 返回 1 表示已执行，2 表示已取消
    @Override
    public int run() {
        if (!isCancel) {
            execute();
            return 1;
        }
        return 2;
    }
}
