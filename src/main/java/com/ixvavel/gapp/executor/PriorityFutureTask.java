package com.ixvavel.gapp.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A queued task with a priority and a name.
 */
public class PriorityFutureTask<T> extends FutureTask<T> {
    private volatile int priority;
    private final String taskName;

    public PriorityFutureTask(Runnable runnable, T result, int priority, String taskName) {
        super(runnable, result);
        this.priority = priority;
        this.taskName = taskName;
    }

    public PriorityFutureTask(Callable<T> callable, int priority, String taskName) {
        super(callable);
        this.priority = priority;
        this.taskName = taskName;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getTaskName() {
        return taskName;
    }
}
