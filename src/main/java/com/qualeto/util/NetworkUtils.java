/*
 * Reports whether an active network exists and is connected, using the MyApplication context so
 * callers pass none; with no active network it returns false.
 */
package com.qualeto.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qualeto.app.MyApplication;

/**
 * 网络状态工具类
 */
public final class NetworkUtils {
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
