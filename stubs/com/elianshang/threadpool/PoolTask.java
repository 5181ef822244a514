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
}
