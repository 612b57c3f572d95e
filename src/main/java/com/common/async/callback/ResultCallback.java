package com.common.async.callback;

/**
 * Receives the result of an asynchronous step (a request, a dialog choice, a background task).
 *
 * @param <T> result type
 */
public interface ResultCallback<T> {

    void onResult(T result);
}
