/*
 * Receives WeChat SDK callbacks through MyApplication's wxApi, for both the launching intent and
 * any later intent. A successful SendAuth response stores its code in KvStore under "code" and
 * posts a "wx_login" Payload on the default EventBus. Every request or response then closes the
 * activity.
 */
package com.qualeto.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qualeto.app.MyApplication;
import com.qualeto.util.KvStore;
import com.qualeto.util.Payload;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调界面：授权成功后保存 code，通知 WXLoginActivity 登录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the intent and calls back onReq or onResp on this activity.
        MyApplication.getInstance().wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent rather than the one that
        // created the activity.
        setIntent(intent);
        MyApplication.getInstance().wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled here. The activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful authorization response is kept. Cancelled or denied logins and other
        // response types just close the screen.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            KvStore.putString("code", ((SendAuth.Resp) resp).code);
            // The code is written before the event is posted, so a subscriber that reacts to
            // "wx_login" can already read it from KvStore.
            EventBus.getDefault().post(new Payload("wx_login", "wx_login"));
        }
        finish();
    }
}
