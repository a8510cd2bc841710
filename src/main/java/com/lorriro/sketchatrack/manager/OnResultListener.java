/*
 * Callback pair for an operation that yields either a typed result or an error message.
 */
package com.lorriro.sketchatrack.manager;

public interface OnResultListener<T> {
    void onResult(T r);
    void onError(String err);
}
