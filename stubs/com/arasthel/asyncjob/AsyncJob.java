// Stand-in for AsyncJob (com.arasthel.asyncjob), which no registry serves: runs an action on a
// background thread (or the given executor) and hands its result to a callback on the main thread.
package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class AsyncJob<T> {

    public interface AsyncAction<T> {
        T doAsync();
    }

    public interface AsyncResultAction<T> {
        void onResult(T result);
    }

    private AsyncAction<T> actionInBackground;
    private AsyncResultAction<T> actionOnResult;
    private ExecutorService executorService;
    private Thread thread;
    private Future<?> future;
    private volatile boolean cancelled;

    public AsyncJob() {
    }

    public void setActionInBackground(AsyncAction<T> actionInBackground) {
        this.actionInBackground = actionInBackground;
    }

    public void setActionOnResult(AsyncResultAction<T> actionOnResult) {
        this.actionOnResult = actionOnResult;
    }

    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public void start() {
        cancelled = false;
        Runnable work = new Runnable() {
            @Override
            public void run() {
                final T result = actionInBackground != null ? actionInBackground.doAsync() : null;
                if (cancelled || actionOnResult == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            actionOnResult.onResult(result);
                        }
                    }
                });
            }
        };
        if (executorService != null) {
            future = executorService.submit(work);
        } else {
            thread = new Thread(work);
            thread.start();
        }
    }

    public void cancel() {
        cancelled = true;
        if (future != null) {
            future.cancel(true);
        }
        if (thread != null) {
            thread.interrupt();
        }
    }

    public static class AsyncJobBuilder<T> {
        private AsyncAction<T> actionInBackground;
        private AsyncResultAction<T> actionOnResult;
        private ExecutorService executorService;

        public AsyncJobBuilder<T> doInBackground(AsyncAction<T> action) {
            this.actionInBackground = action;
            return this;
        }

        public AsyncJobBuilder<T> doWhenFinished(AsyncResultAction<T> action) {
            this.actionOnResult = action;
            return this;
        }

        public AsyncJobBuilder<T> withExecutor(ExecutorService executor) {
            this.executorService = executor;
            return this;
        }

        public AsyncJob<T> create() {
            AsyncJob<T> job = new AsyncJob<T>();
            job.setActionInBackground(actionInBackground);
            job.setActionOnResult(actionOnResult);
            job.setExecutorService(executorService);
            return job;
        }
    }
}
