package com.priletor.saas.driver.asyn;

/**
 * A background job with a main-thread step: start() runs compute() on the pool and then hands
 * its result to onResult(Result) on the main thread, unless cancel() came first. run() does the
 * same on the calling thread. Params is not used by the job itself; it only keeps the usual
 * three-type form.
 */
public abstract class AsyncJob<Params, Progress, Result> extends ProgressTask<Progress, Result> {
}
