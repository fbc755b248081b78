/*
 * Generic callback that delivers either a typed result or an error message string.
 */
package com.qualeto.callback;

/**
 * 回调接口
 */
public interface ResultCallback<T> {
    void onSuccess(T result);
    void onError(String error);
}
