// Stand-in for JD Kepler's SDK entry point, which no registry serves: init succeeds at once.
package com.kepler.jd.login;

import android.app.Application;

import com.kepler.jd.Listener.AsyncInitListener;

public class KeplerApiManager {
    public static void asyncInitSdk(Application application, String appKey, String appSecret, AsyncInitListener listener) {
        listener.onSuccess();
    }
}
