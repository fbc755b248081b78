/*
 * Asks for the camera, storage and microphone permissions in one system dialog through
 * ActivityCompat, under a request code that the activity later matches in
 * onRequestPermissionsResult. The helper only starts requests; it never calls callback itself.
 */
package com.qualeto.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qualeto.callback.StatusCallback;

/**
 * 运行时权限申请。结果回到界面的 onRequestPermissionsResult，由它按 requestCode 交给 callback
 */
public final class PermissionHelper {
    public static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * 相机、相册（读写存储）与麦克风
     */
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    private final Activity activity;
    /**
     * Starts at PERMISSION_REQUEST_CODE; request(int) replaces it, and later requestPermissions
     * calls reuse the new value.
     */
    public int requestCode = PERMISSION_REQUEST_CODE;
    /**
     * 界面实现了 StatusCallback 时即为它
     */
    public StatusCallback callback;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        if (activity instanceof StatusCallback) {
            callback = (StatusCallback) activity;
        }
    }

    /**
     * 系统是否采用运行时授权（Android 6.0 起），即是否需要向用户申请
     */
    public static boolean usesRuntimePermissions() {
        // M is API 23; on older versions, declared permissions are granted at install.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 以 requestCode 申请全部 PERMISSIONS
     */
    public void request(int requestCode) {
        this.requestCode = requestCode;
        requestPermissions(PERMISSIONS);
    }

    public void requestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestAllPermissions(Activity activity) {
        // Uses a temporary helper with the default code 1, so the result arrives under
        // PERMISSION_REQUEST_CODE.
        new PermissionHelper(activity).requestPermissions(PERMISSIONS);
    }
}
