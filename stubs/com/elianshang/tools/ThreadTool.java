// Stand-in for the maker's utility library com.elianshang.tools: the job type a background
// task hands to the UI thread.
package com.elianshang.tools;

public class ThreadTool {

    /**
     * Work run on the UI thread, given the task that posted it.
     */
    public interface UITask<T> {
        void run(T task);
    }
}
