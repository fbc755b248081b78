/*
 * Account and settings screen. It shows the bound phone number, the Taobao authorisation name, the
 * app version and the permission toggles, and routes taps to phone binding, Taobao authorisation,
 * policy pages, cache clearing, permission requests and logout. onResume refreshes the toggles and
 * account rows from the user held in MyApplication each time the screen shows. handleEvent reacts
 * to payloads about phone change, authorisation results, logout and update checks. Taobao
 * authorisation takes two steps: an AlibcLogin login, then an OAuth page in WebViewActivity whose
 * redirect carries the user's token. After a successful tb payload, the user record is fetched
 * again, stored and shown.
 */
package com.qualeto.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.http.ShoppingService;
import com.qualeto.model.UserResponse;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.FileUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.KvStore;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.PackageUtils;
import com.qualeto.util.PermissionHelper;
import com.qualeto.util.Payload;
import com.qualeto.util.StringUtil;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.base.BaseActivity;
import com.qualeto.view.cuscom.AppDialog;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ZhangHaoBDActivity extends BaseActivity {
    private ImageView xiangceIv;
    TextView taobaotv;
    private TextView phonetv;
    private ImageView notifyIv;
    private ImageView xiangjiIv;
    private ImageView maikefengIv;
    private TextView versionTv;

    @Override
    public final void initView() {
        phonetv = findViewById(R.id.phone_tv);
        bdetv = findViewById(R.id.ph_bangding_tv);
        taobaotv = findViewById(R.id.tb_shouquan_tv);
        xiangjiIv = findViewById(R.id.xiangji_iv);
        xiangceIv = findViewById(R.id.xiangce_iv);
        maikefengIv = findViewById(R.id.maikefeng_iv);
        notifyIv = findViewById(R.id.tongzhi_iv);

        versionTv = findViewById(R.id.version_tv);
        // Reads the version name of the com.qualeto package once, when the view is built.
        versionTv.setText(PackageUtils.getPackageInfo("com.qualeto").versionName);

    }

    /**
     * Assigned in initView like the other views. It reads 未绑定 when there is no phone and 更改 once
     * onResume finds one.
     */
    private TextView bdetv;


    @Override
    public final void handleEvent(Payload e) {
        super.handleEvent(e);

        // checkmobile and out are matched on subtitle, the other keys on title, and the order of
        // the branches decides which wins. This one opens phone binding in changemobile mode.
        if (e.subtitle.equals("checkmobile")) {
            Intent intent = new Intent(ZhangHaoBDActivity.this, BangDingPhoneActivity.class);
            intent.putExtra("bangdingtype", "changemobile");
            startActivity(intent);
        } else if (e.title.equals("tb")) {

            ToastUtil.showToast("淘宝授权：" + e.subtitle);
            // A result containing 已被他人绑定 logs out the SDK session and stops here. Both logout
            // callbacks are empty, so nothing follows on either outcome.
            if (e.subtitle.contains("已被他人绑定")) {
                AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                    @Override
                    public void onSuccess(int loginResult, String openId, String userNick) {
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
                return;
            } else {
                // Any other tb message counts as success. Two payloads go out on the default
                // EventBus before the user record is fetched again.
                EventBus.getDefault().post(new Payload("refresh_tbsq", "refresh_tbsq"));
                EventBus.getDefault().post(new Payload("newhand", "tbsq", "task"));
                if (MyApplication.getInstance().userInfo != null) {
                    HashMap<String, String> params = new HashMap<>();
                    // The request is keyed by the unionId of the user currently held in
                    // MyApplication.
                    params.put("unionid", MyApplication.getInstance().userInfo.unionId);
                    LoadingDialog.getInstance().show(ZhangHaoBDActivity.this, "Loading...");
                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.url = "https://app.example/api/wechatgather/getWechatUser";
                    httpUtils.params = params;
                    httpUtils.responseClass = UserResponse.class;
                    httpUtils.readTimeout = 20000;
                    httpUtils.post(new BaseCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            UserResponse body = (UserResponse) result;
                            // The loading dialog is dismissed on both success and error. A reply
                            // whose code is not 1 leaves the stored user and the label unchanged.
                            LoadingDialog.getInstance().dismiss();
                            if (body.code == 1) {
                                // The returned user replaces the in-memory one, is written through
                                // KvStore, and its tbName is shown at once.
                                MyApplication.getInstance().userInfo = body.data.userInfo;
                                KvStore.putObject(body.data.userInfo);
                                taobaotv.setText(MyApplication.getInstance().userInfo.tbName);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            LoadingDialog.getInstance().dismiss();
                        }
                    });
                }
            }
        } else if (e.subtitle.equals("out")) {
            // Resets the labels to their logged-out text, then opens WXLoginActivity and closes
            // this screen.
            taobaotv.setText("未授权");
            phonetv.setText("");
            bdetv.setText("未绑定");
            bdetv.setTextColor(getColor(R.color.color_999));
            startActivity(new Intent(ZhangHaoBDActivity.this, WXLoginActivity.class));
            finish();

        } else if (e.title.equals("updata") && e.subtitle.equals("isnew")) {
            ToastUtil.showToast("已是最新版");
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_zhang_hao_b_d;
    }

    @Override
    public void onClickView(View v) {


        // Cases that need another screen only set intent, and the single startActivity after the
        // switch launches it. Early returns skip that launch.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back_left_tv:
                finish();
                break;
            case R.id.phone_update_ly:
                boolean islogin = CommonUtils.checkLogin(ZhangHaoBDActivity.this, false);
                if (!islogin) {
                    return;
                }
                intent = new Intent(ZhangHaoBDActivity.this, BangDingPhoneActivity.class);
                // A non-empty phone label selects checkmobile, otherwise bindmobile. onResume
                // fills the label only when userInfo.mobile is non-empty.
                if (phonetv.getText().length() > 0) {
                    intent.putExtra("bangdingtype", "checkmobile");
                } else {
                    intent.putExtra("bangdingtype", "bindmobile");
                }
                break;
            case R.id.taobao_shouquan_ly:
                boolean islogin1 = CommonUtils.checkLogin(ZhangHaoBDActivity.this, false);
                if (!islogin1) {
                    return;
                }
                // A non-empty tbName means the account is already bound, so no login is started.
                if (MyApplication.getInstance().userInfo.tbName != null && MyApplication.getInstance().userInfo.tbName.length() > 0) {
                    ToastUtil.showToast("已绑定淘宝");
                    return;
                }

                AlibcLogin alibcLogin = AlibcLogin.getInstance();


                alibcLogin.showLogin(new AlibcLoginCallback() {

                    public void onSuccess(int loginResult, String openId, String nickName) {

                        //授权成功
                        Intent intent = new Intent(ZhangHaoBDActivity.this, WebViewActivity.class);
                        // No title extra is passed, so WebViewActivity opens this page through its
                        // AlibcTrade branch with the title bar hidden. The redirect carries the
                        // user's token as a query parameter.
                        intent.putExtra("url", "https://oauth.taobao.com/authorize?response_type=code&client_id=YOUR_CLIENT_ID&view=wap&redirect_uri=https://app.example/api/tbk/bindAccount?token=" + MyApplication.getInstance().userInfo.token);

                        startActivity(intent);
                    }

                    public void onFailure(int code, String msg) {
                        ToastUtil.showToast("授权失败==>>" + msg);
                        //授权失败
                    }
                });
                break;
            case R.id.version_rl:
                ShoppingService.getInstance().checkUpdate(ZhangHaoBDActivity.this);
                break;
            case R.id.rysxy_rl:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("share", "gone");
                intent.putExtra("url", "https://app.example/yszc.html");
                break;
            case R.id.rjsyfuwuxy_rl:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "软件使用及服务协议");
                intent.putExtra("share", "gone");
                intent.putExtra("url", "https://app.example/fwxy.html");
                break;
            case R.id.clear_hc_tv:
                // The size is taken before deletion and divided by 1024 twice. The toast shows
                // half of it, so 3145728 gives 3.0, and 1.5 is passed to formatDecimal with two
                // places.
                float folderSize = FileUtils.folderSize(new File(FileUtils.storageDir)) / 1024.0f / 1024.0f;
                FileUtils.deleteFile(new File(FileUtils.storageDir));
                // deleteFile takes the folder too; the downloads and saved pictures still write into it.
                new File(FileUtils.storageDir).mkdirs();
                ToastUtil.showToast(String.format("清除缓存%1$sM", StringUtil.formatDecimal(folderSize / 2, 2)));
                break;
            case R.id.xiangji_iv:
            case R.id.xiangce_iv:
            case R.id.maikefeng_iv:
            case R.id.tongzhi_iv:
                // Any of the four rows requests the whole permission set, not just the one tapped.
                PermissionHelper.requestAllPermissions(ZhangHaoBDActivity.this);
                break;
            case R.id.out_user_tv:
                if (MyApplication.getInstance().userInfo == null) {
                    ToastUtil.showToast("当前未登录");
                    return;
                }
                new AppDialog(ZhangHaoBDActivity.this, "outUser").show();
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The notification icon follows the system setting each time the screen resumes.
        NotificationManagerCompat manager = NotificationManagerCompat.from(ZhangHaoBDActivity.this);
        boolean isOpened = manager.areNotificationsEnabled();
        if (isOpened) {
            notifyIv.setImageResource(R.mipmap.check_but);
        } else {
            notifyIv.setImageResource(R.mipmap.check_close_but);
        }

        // Only granted permissions change an icon, and this loop never sets one back to the closed
        // image. The permission flag is written true only for camera or storage.
        for (String per : PermissionHelper.PERMISSIONS) {
            if (PermissionHelper.hasPermission(ZhangHaoBDActivity.this, per)) {
                if (per.indexOf("CAMERA") != -1) {
                    xiangjiIv.setImageResource(R.mipmap.check_but);
                    KvStore.putBool("permission", true);
                } else if (per.indexOf("READ_EXTERNAL_STORAGE") != -1) {
                    xiangceIv.setImageResource(R.mipmap.check_but);
                    KvStore.putBool("permission", true);
                } else if (per.indexOf("RECORD_AUDIO") != -1) {
                    maikefengIv.setImageResource(R.mipmap.check_but);
                }
            }
        }
        // With no user held, the account rows keep whatever text they already had.
        if (MyApplication.getInstance().userInfo == null) return;

        // A non-empty mobile is shown masked by CommonUtils.maskPhone, and the bind label switches
        // to 更改 in the darker colour.
        if (MyApplication.getInstance().userInfo.mobile.length() > 0) {
            phonetv.setText(CommonUtils.maskPhone(MyApplication.getInstance().userInfo.mobile));
            bdetv.setText("更改");
            bdetv.setTextColor(getColor(R.color.color_333));
        }
        if (MyApplication.getInstance().userInfo.tbName != null && MyApplication.getInstance().userInfo.tbName.length() > 0) {
            taobaotv.setText(MyApplication.getInstance().userInfo.tbName);
        }
    }


}
