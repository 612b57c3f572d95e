package com.ixvavel.gapp.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * An executor whose queued tasks carry a priority (1..10, higher runs first) and a name by which
 * a queued task's priority can be changed.
 */
public interface PriorityExecutor extends ExecutorService {

    Future<?> submitWithPriority(Runnable task, int priority, String taskName);

    <T> Future<T> submitWithPriority(Runnable task, T result, int priority, String taskName);

    <T> Future<T> submitWithPriority(Callable<T> task, int priority, String taskName);

    int getLowestPriority();

    int getHighestPriority();

    <T> void setPriority(String taskName, int priority);

    void changePriority(int oldPriority, int newPriority);
}
