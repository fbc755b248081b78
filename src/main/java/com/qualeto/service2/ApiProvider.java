/*
 * Creates the app's ApiService by asking the shared retrofit object for it and then wrapping a
 * dynamic proxy around an s$1 handler.
 */
package com.qualeto.service2;

import com.qualeto.http.ApiService;
import com.qualeto.http.RetrofitClient;

import f.s;
import f.s$1;

import java.lang.reflect.Proxy;

public class ApiProvider {
    public ApiService api;
    public ApiProvider() {
        s retrofit = (RetrofitClient.getInstance().retrofit);
        // Return value is discarded; the proxy below is built separately.
        retrofit.a(ApiService.class);
        api = (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(),
                new Class[]{ApiService.class},
                new s$1(retrofit, ApiService.class));
    }
}
