/*
 * Wraps PackageManager lookups and app launches, turning NameNotFoundException and missing launch
 * intents into null, false, an empty PackageInfo or a toast instead of an exception.
 * getPackageInfo uses the MyApplication context; the other methods use the caller's.
 */
package com.qualeto.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.qualeto.app.MyApplication;

/**
 * 应用包相关工具类
 */
public final class PackageUtils {
    /**
     * 渠道名，来自清单的 UMENG_CHANNEL
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the manifest has no meta-data at all, or no string under that key.
            return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 requests no extra details; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 已安装应用的包信息；未安装时版本号为 0
     */
    public static PackageInfo getPackageInfo(String packageName) {
        try {
            return MyApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Returned in place of null; its versionName is null and its versionCode 0.
            return new PackageInfo();
        }
    }

    /**
     * 打开应用，未安装时提示 message
     */
    public static void launchApp(Context context, String packageName, String message) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Null when the package is missing or has no launcher activity.
        if (intent == null) {
            ToastUtil.showToast(message);
            return;
        }
        // NEW_TASK lets callers pass any context, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开应用的某个界面，className 为空时打开其启动界面
     */
    public static void launchActivity(Context context, String packageName, String className) {
        Intent intent = className == null ? context.getPackageManager().getLaunchIntentForPackage(packageName)
                : new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(packageName, className));
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
