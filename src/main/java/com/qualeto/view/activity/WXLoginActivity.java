/*
 * Login screen that starts an authorization request through the app's wxApi and finishes login
 * when the result arrives as an event. The login button first requires the agreement checkbox,
 * then sends a SendAuth request. When a payload with subtitle "wx_login" arrives, the code stored
 * in KvStore is posted to the login endpoint. On success, user info is saved to MyApplication and
 * KvStore, a "login"/"refresh" event is broadcast, and the screen closes.
 */
package com.qualeto.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.UserResponse;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.KvStore;
import com.qualeto.util.Payload;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.base.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * 微信登陆界面
 *
 */

public class WXLoginActivity extends BaseActivity {
    private ImageView logoImage;
    private CheckBox agreeBox;

    @Override
    public void initView() {
        logoImage = findViewById(R.id.about_logo_iv);
        agreeBox = findViewById(R.id.ischeck_cb);
        GlideUtils.loadRounded(this, R.mipmap.logo, 20, logoImage);
    }

    @Override
    public void handleEvent(Payload payload) {
        super.handleEvent(payload);
        // Only the subtitle is checked, so any payload with subtitle "wx_login" triggers a login
        // request.
        if (payload.subtitle.equals("wx_login")) {
            HashMap<String, String> params = new HashMap<>();
            // The code comes from KvStore, not from the payload, so it must be stored before this
            // event is posted.
            params.put("code", KvStore.getString("code"));
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.url = "https://shop.example/api/wechatgather/userLogin";
            httpUtils.params = params;
            httpUtils.responseClass = UserResponse.class;
            httpUtils.readTimeout = 10000;
            httpUtils.post(new BaseCallback() {
                @Override
                public void onSuccess(Object o) {
                   UserResponse userResponse = (UserResponse) o;
                    // Success is recognised only by this exact message text; any other message
                    // leaves the screen open with no toast.
                    if (userResponse.message.equals("登录成功")){
                        //用户信息
                        MyApplication.getInstance().userInfo = userResponse.data.userInfo;
                        KvStore.putObject(userResponse.data.userInfo);
                        EventBus.getDefault().post(new Payload("login","refresh"));
                        // A loginStatus of "logon" also opens AddFragmentActivity with type "邀请码"
                        // before this screen finishes.
                        if (userResponse.data.userInfo.loginStatus.equals("logon")){
                            Intent intent = new Intent(WXLoginActivity.this, AddFragmentActivity.class);
                            intent.putExtra("type", "邀请码");
                            startActivity(intent);
                        }
                        finish();
                    }
                }

                @Override
                public void onError(String err) {
                    ToastUtil.showToast("亲，o(╥﹏╥)o！登录出现异常了");
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_w_x_login;
    }

    @Override
    public void onClickView(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back_left_tv:
                finish();
                break;
            // 跳转微信登录
            case R.id.wxlogin_layout:
                // The agreement checkbox must be ticked before any authorization request is sent.
                if (!agreeBox.isChecked()) {
                    ToastUtil.showToast("请勾选登录即同意《软件使用及服务协议》和《隐私政策》");
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                MyApplication.getInstance().wxApi.sendReq(req);
                break;
            case R.id.yszc_tv:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("share", "gone");
                intent.putExtra("url", "https://shop.example/yszc.html");
                break;
            case R.id.rjsyjfwxy_tv:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "软件使用及服务协议");
                intent.putExtra("share", "gone");
                intent.putExtra("url", "https://shop.example/fwxy.html");
                break;
        }
        // Only the two agreement links set intent; back and login leave it null.
        if (intent != null) {
            startActivity(intent);
        }
    }
}
