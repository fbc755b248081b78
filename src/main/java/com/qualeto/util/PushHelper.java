/*
 * Initializes UMConfigure for a phone device with the channel from PackageUtils.getChannel, which
 * may be null, then registers with PushAgent. Both registration outcomes are only logged; the
 * device token is not stored anywhere.
 */
package com.qualeto.util;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * 友盟初始化与推送注册
 */
public final class PushHelper {
    public static void init(Context context) {
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", PackageUtils.getChannel(context),
                UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        PushAgent.getInstance(context).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i("PushHelper", "deviceToken: " + deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
                Log.e("PushHelper", "register failed: " + code + " " + message);
            }
        });
    }
}
