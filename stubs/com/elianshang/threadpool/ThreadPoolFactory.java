// Stand-in for the maker's thread pool com.elianshang.threadpool: builds a pool from options.
package com.elianshang.threadpool;

public class ThreadPoolFactory {

    public static ThreadPool create(ThreadPoolOptions options) {
        return new ThreadPool(options);
    }
}
