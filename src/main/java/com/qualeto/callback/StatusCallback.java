/*
 * Callback that reports an integer code, or a code together with an error message.
 */
package com.qualeto.callback;

public interface StatusCallback {
    void onCode(int code);
    void onFailure(int code,String error);
}
