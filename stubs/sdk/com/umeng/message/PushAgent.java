// Stand-in for Umeng's push agent (com.umeng.umsdk), which no registry serves. There is no push
// server here: registration fails and nothing is delivered.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onFailure("unavailable", "no push server here");
    }

    public void onAppStart() {
    }
}
