package com.velvonex.base.network.base;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Runs each request task on the AsyncTask pool and keeps the ones still running until they report
 * back through finished().
 */
public class Dispatcher {

    private final Deque<RequestTask> mRunningTasks = new ArrayDeque<>();

    synchronized void enqueue(RequestTask task) {
        mRunningTasks.add(task);
        // The pool runs tasks in parallel, so requests may finish in any order.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A task must report here when done, or runningCount never drops.
     */
    synchronized void finished(RequestTask task) {
        mRunningTasks.remove(task);
    }

    public synchronized int runningCount() {
        return mRunningTasks.size();
    }
}
