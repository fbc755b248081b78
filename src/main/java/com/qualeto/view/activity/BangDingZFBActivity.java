/*
 * Collects a real name, an account in alipayEt, a phone number and a four-digit SMS code, then
 * posts them to the registerAlipay endpoint. initView takes the title from the "type" extra,
 * prefills name and phone from userInfo, builds a 60-second resend timer and attaches one text
 * watcher to all four fields. get_yzm_tv starts the timer and requests a code with event
 * "bindalipay". On success the submit replaces the whole userInfo with the server's copy, persists
 * it, posts ("login","refresh") and finishes.
 */
package com.qualeto.view.activity;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.model.UserResponse;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.KvStore;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.Payload;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.util.StringUtil;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.net.URLEncoder;
import java.util.HashMap;

public class BangDingZFBActivity extends BaseActivity {
    @Override
    public void onClickView(View view) {
        switch (view.getId()){
            case R.id.back_left_tv:
                finish();
                break;
            // The timer starts and the button is disabled before the request is sent. It becomes
            // clickable again only in the timer's onFinish, 60 seconds later, whatever the
            // response.
            case R.id.get_yzm_tv:
                countDownTimer.start();
                sendCodeTv.setClickable(false);
                HashMap<String, String> codeParams = new HashMap<>();
                codeParams.put("mobile", phoneEt.getText().toString());
                codeParams.put("token", MyApplication.getInstance().userInfo.token);
                codeParams.put("event", "bindalipay");

                LoadingDialog.getInstance();
                LoadingDialog.show(this, "Loading...");
                HttpUtils codeRequest = new HttpUtils();
                codeRequest.url = "https://api.example/api/sms/send";
                codeRequest.params = codeParams;
                // The response is only shown as a toast; no status field is checked here.
                codeRequest.responseClass = ShareInfoResponse.class;
                codeRequest.readTimeout = 20000;
                codeRequest.post(new BaseCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                ShareInfoResponse response=(ShareInfoResponse)o;

                                LoadingDialog.getInstance();
                                LoadingDialog.dismiss();
                                ToastUtil.showToast(response.message);
                            }

                            @Override
                            public void onError(String error) {
                                LoadingDialog.getInstance();
                                LoadingDialog.dismiss();
                            }
                        });

                break;
            case R.id.sure_bdzfb_tv:
                // The checks run in order and the first failure shows its toast and stops: the
                // name must be Chinese only, the account must be non-empty and contain no Chinese,
                // the phone must pass isPhoneNumber, and the code must be non-empty and then
                // exactly 4 characters.
                if(!CommonUtils.isChineseOnly(nameEt.getText().toString())){
                    ToastUtil.showToast("请仔细核对真实姓名");
                    return;
                }
                if(alipayEt.getText().toString().length()==0){
                    ToastUtil.showToast("请输入支付宝账号");
                    return;
                }
                if(StringUtil.containsChinese(alipayEt.getText().toString())){
                    ToastUtil.showToast("请仔细核对支付宝账号");
                    return;
                }
                if(!StringUtil.isPhoneNumber(phoneEt.getText().toString())){
                    ToastUtil.showToast("请检查手机号码是否正确");
                    return;
                }
                if(codeEt.getText().toString().length()==0){
                    ToastUtil.showToast("请输入验证码位数");
                    return;
                }
                if(codeEt.getText().toString().length()!=4){
                    ToastUtil.showToast("请仔细核对验证码位数");
                    return;
                }
                HashMap<String, String> bindParams = new HashMap<>();
                bindParams.put("user_id", String.valueOf(MyApplication.getInstance().userInfo.userId));
                bindParams.put("token", MyApplication.getInstance().userInfo.token);
                // The account and name are trimmed, and the name is also URL-encoded; the phone
                // and code are sent as typed.
                bindParams.put("zfb_account", alipayEt.getText().toString().trim());
                bindParams.put("zfb_name", URLEncoder.encode(nameEt.getText().toString().trim()));
                bindParams.put("mobile", phoneEt.getText().toString());
                bindParams.put("captcha", codeEt.getText().toString());

                LoadingDialog.getInstance();
                LoadingDialog.show(this, "Loading...");
                HttpUtils bindRequest = new HttpUtils();
                bindRequest.url = "https://api.example/api/users/registerAlipay";
                bindRequest.params = bindParams;
                bindRequest.responseClass = UserResponse.class;
                bindRequest.readTimeout = 20000;
                bindRequest.post(new BaseCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                UserResponse response=(UserResponse)o;

                                LoadingDialog.getInstance();
                                LoadingDialog.dismiss();
                                ToastUtil.showToast(response.message);
                                // Success is recognised by comparing the message text with a fixed
                                // string, not by a status field; any other message leaves the
                                // screen open.
                                if(response.message.equals("绑定成功")){
                                    //更新用户userInfo
                                    MyApplication.getInstance().userInfo = response.data.userInfo;
                                    KvStore.putObject(response.data.userInfo);
                                    EventBus.getDefault().post(new Payload("login","refresh"));
                                    finish();
                                }
                            }

                            @Override
                            public void onError(String error) {
                                LoadingDialog.getInstance();
                                LoadingDialog.dismiss();
                            }
                        });
                break;

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bang_ding_z_f_b;
    }
    private EditText nameEt,alipayEt,phoneEt,codeEt;
    private TextView sendCodeTv,submitTv;

    @Override
    public void initView() {
        StatusBarUtil.setStatusBarTransparent(this, false, findViewById(R.id.ll_bar));
        // The "type" extra is shown as the title and also chooses the submit label, which depends
        // on an exact match with the string in the ternary below.
        String type=getIntent().getStringExtra("type");
        ((TextView)findViewById(R.id.bdzfb_title_tv)).setText(type);

        nameEt=findViewById(R.id.zs_name_et);
        alipayEt=findViewById(R.id.zfb_name_et);
        phoneEt=findViewById(R.id.phone_et);
        codeEt=findViewById(R.id.dxyzm_et);
        sendCodeTv=findViewById(R.id.get_yzm_tv);
        submitTv=findViewById(R.id.sure_bdzfb_tv);
        // Submit starts disabled and is enabled only by the watcher once all four fields are
        // valid.
        submitTv.setClickable(false);

        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                sendCodeTv.setText((l / 1000 + "s后重新获取"));
            }

            @Override
            public void onFinish() {
                sendCodeTv.setText("重新发送");
                sendCodeTv.setClickable(true);
            }
        };

        // The prefills run before the watchers are attached, so they do not trigger the watcher's
        // enablement check.
        nameEt.setText(MyApplication.getInstance().userInfo.alipayName);
        phoneEt.setText(MyApplication.getInstance().userInfo.mobile);
        submitTv.setText(type.equals("修改支付宝")?"确认修改":"确认绑定");
        // At start the send button is enabled for any non-empty stored mobile; the watcher narrows
        // this to exactly 11 characters once any field changes.
        sendCodeTv.setClickable(MyApplication.getInstance().userInfo.mobile.length()>0);
        sendCodeTv.setSelected(MyApplication.getInstance().userInfo.mobile.length()>0);

        addInputWatcher(nameEt);
        addInputWatcher(alipayEt);
        addInputWatcher(phoneEt);
        addInputWatcher(codeEt);
    }
    /**
     * Assigned in initView before any click can start it.
     */
    private CountDownTimer countDownTimer;

    private void addInputWatcher(EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                //手机号输入位数正确
                submitTv.setClickable(phoneEt.getText().toString().length()==11&&!TextUtils.isEmpty(nameEt.getText().toString())&&!TextUtils.isEmpty(alipayEt.getText().toString())&&codeEt.getText().toString().length()==4);
                submitTv.setSelected(phoneEt.getText().toString().length()==11&&!TextUtils.isEmpty(nameEt.getText().toString())&&!TextUtils.isEmpty(alipayEt.getText().toString())&&codeEt.getText().toString().length()==4);

                // The send-code button depends only on the phone length, so it can be enabled
                // while the other fields are still empty.
                sendCodeTv.setClickable(phoneEt.getText().toString().length()==11);
                sendCodeTv.setSelected(phoneEt.getText().toString().length()==11);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}
