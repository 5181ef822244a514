/*
 * Base for tasks that compute a result on the thread pool inherited from PooledTask and deliver
 * progress and the result on the main thread. start calls onPreExecute on the caller's thread and
 * then submits the task. run calls compute and posts onResult to the main thread, and
 * publishProgress posts onProgress the same way. The inherited isCancel flag gates each step, and
 * the default onResult sets it so that later progress is dropped.
 */
package com.priletor.saas.driver.asyn;

import android.os.Handler;
import android.os.Looper;

public abstract class ProgressTask<Progress, Result> extends PooledTask {
    private Handler mainHandler;

    public ProgressTask() {
        super();
        // The handler is tied to the main looper, so the task can be constructed on any thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void runOnMain(Runnable runnable) {
        // When already on the main thread the runnable runs inline, before runOnMain returns,
        // instead of on a later loop pass.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public final void start() {
        onPreExecute();
        // 在线程池中启动异步任务
        mThreadPool.submit(this);
    }

    protected void onPreExecute() {

    }

    // 返回 1 表示已执行，2 表示已取消
    @Override
    public int run() {
        if (!isCancel) {
            // compute runs on the pool thread. isCancel is checked again on the main thread
            // because cancellation can arrive while the result is waiting to be posted.
            final Result result = compute();
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (!isCancel) {
                        onResult(result);
                    }
                }
            });
            return 1;
        }
        return 2;
    }

    protected abstract Result compute();

    protected final void publishProgress(final Progress... progress) {
        if (!isCancel) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    onProgress(progress);
                }
            });
        }
    }

    protected void onProgress(Progress... progress) {
    }

    protected void onResult(Result result) {
        // Subclasses that override onResult must call super to mark the task finished; otherwise
        // publishProgress keeps posting.
        isCancel = true;
    }
}
