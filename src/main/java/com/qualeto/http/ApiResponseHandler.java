/*
 * Adapts HttpUtils' BaseCallback to the ResultCallback a ShoppingService caller passed in,
 * forwarding onSuccess and onError unchanged. HttpUtils calls it on the main thread, so the
 * caller's callback runs there too.
 */
package com.qualeto.http;

import com.qualeto.callback.ResultCallback;
import com.qualeto.util.BaseCallback;

/**
 * 把 HttpUtils 的结果原样交给 ShoppingService 调用方的 ResultCallback
 */
public final class ApiResponseHandler extends BaseCallback {
    final ShoppingService service;
    final ResultCallback callback;

    public ApiResponseHandler(ShoppingService service, ResultCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object response) {
        callback.onSuccess(response);
    }

    @Override
    public void onError(String message) {
        callback.onError(message);
    }
}
