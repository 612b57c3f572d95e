package com.ixvavel.gapp.util;

/**
 * Receives one value, e.g. a progress count.
 */
public interface Callback<T> {
    void accept(T value);
}
