package com.ixvavel.gapp.executor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Unbounded work queue kept in comparator order: every offered task is placed among the queued
 * ones by the comparator, so the first element is the one that runs next and the last the one
 * that runs last.
 */
public class PriorityTaskQueue extends LinkedBlockingDeque<Runnable> {
    private final Comparator<Object> comparator;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public PriorityTaskQueue(int initialCapacity, Comparator comparator) {
        super();
        this.comparator = comparator;
    }

    @Override
    public synchronized boolean offer(Runnable task) {
        if (!(task instanceof PriorityFutureTask)) {
            return super.offerLast(task);
        }
        List<Runnable> queued = new ArrayList<>();
        drainTo(queued);
        queued.add(task);
        Collections.sort(queued, new Comparator<Runnable>() {
            @Override
            public int compare(Runnable a, Runnable b) {
                if (a instanceof PriorityFutureTask && b instanceof PriorityFutureTask) {
                    return comparator.compare(a, b);
                }
                return 0;
            }
        });
        for (Runnable each : queued) {
            super.offerLast(each);
        }
        return true;
    }

    @Override
    public boolean add(Runnable task) {
        return offer(task);
    }

    @Override
    public void put(Runnable task) {
        offer(task);
    }
}
