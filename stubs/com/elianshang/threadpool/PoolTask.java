// Stand-in for the maker's thread pool com.elianshang.threadpool: a job the pool runs.
package com.elianshang.threadpool;

public interface PoolTask extends Comparable<Object> {

    /**
     * The work, run on a pool thread.
     */
    int run();

    /**
     * A task cancelled before its turn is skipped.
     */
    boolean isCancelled();

    /**
     * Tasks rank equal unless they say otherwise; the pool runs them in submit order.
     */
    @Override
    default int compareTo(Object another) {
        return 0;
    }
}
