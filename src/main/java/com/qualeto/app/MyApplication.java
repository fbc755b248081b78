/*
 * Application subclass that sets up third-party services at process start. onCreate stores the
 * singleton, initializes MMKV and calls UMConfigure.preInit, then calls initSdks only when the
 * stored isFirst flag is false. initSdks starts AlibcTradeSDK, the WXAPI, KeplerApiManager and
 * Tencent, and runs push setup on a new thread. It also loads the saved UserInfo and fanli rate
 * into public fields for other code to read.
 */
package com.qualeto.app;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.login.KeplerApiManager;
import com.qualeto.model.UserInfo;
import com.qualeto.util.KvStore;
import com.qualeto.util.PackageUtils;
import com.qualeto.util.PushHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.tencent.tauth.Tencent;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends MultiDexApplication {
    private static MyApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    public IWXAPI wxApi;

    // 登录用户信息
    public UserInfo userInfo;
    public double fanliRate;
    private void initInBackground() {
        // A plain thread, so PushHelper.init runs off the main thread and may finish after
        // initSdks returns.
        new Thread(this::initUtils).start();
    }

    private void initUtils() {
        PushHelper.init(getApplicationContext());
    }

    public final void initSdks() {
        // init alibaba tae sdk
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() { }

            @Override
            public void onFailure(int i, String s) { }
        });

        // init wechat sdk
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 注册
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        initKepler();

        initInBackground();

        userInfo = KvStore.getObject(UserInfo.class);
        // Needs MMKV.initialize from onCreate to have run; a missing key decodes to 0.0.
        fanliRate = MMKV.defaultMMKV().decodeDouble("fanli");
        //QQ SDK
        //参数1：QQ APP ID；参数2：Application Context
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    }

    private void initKepler() {
        KeplerApiManager.asyncInitSdk(this,
                "YOUR_KEPLER_APP_KEY",
                "YOUR_KEPLER_APP_SECRET",
                new AsyncInitListener() {
                    @Override
                    public void onSuccess() {
                        Log.e("初始化京东SDK", "Kepler asyncInitSdk onSuccess ");
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    public Tencent tencent;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Placed before the isFirst check, so MMKV is ready when initSdks reads it.
        MMKV.initialize(this);
        //初始化统计SDK
        UMConfigure.preInit(getApplicationContext(),"YOUR_UMENG_APP_KEY", PackageUtils.getChannel(this));
        // An absent flag counts as true, which skips initSdks here.
        if(!KvStore.getBoolOrDefault("isFirst", true)) {
            initSdks();
        }
    }
}
