/*
 * Collects a phone number and a four-digit SMS code, then submits them in one of three modes set
 * by the "bangdingtype" intent extra: bindmobile, checkmobile or changemobile. initListeners reads
 * the mode and sets the titles. A text watcher on both fields turns the send-code and submit
 * buttons on and off. onClickView validates the input, then either requests a code or submits the
 * form. The checkmobile step stores the current number and the server's check result in KvStore
 * under "mobile" and "captcha", and the changemobile request reads them back, so checkmobile has
 * to succeed first; every successful submit posts an EventBus Payload and closes the screen.
 */
package com.qualeto.view.activity;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.model.SignInResponse2;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.KvStore;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.Payload;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.util.StringUtil;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class BangDingPhoneActivity extends BaseActivity {
    /**
     * Dispatches on the clicked view id: the back view closes the screen, sure_tv validates and
     * submits for the current bindType, and yzm_tv asks the server to text a code to the entered
     * number.
     */
    @Override
    public void onClickView(View view) {
        switch (view.getId()){
            case R.id.back_left_tv:
                finish();
                break;
            case R.id.sure_tv:
                // The plain length test runs before the pattern test, so 10 or 12 digits get the
                // long Toast rather than the ToastUtil message.
                if (phoneEt.getText().toString().length() != 11) {
                    Toast.makeText(this, "请检查手机号码是否正确", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!StringUtil.isPhoneNumber(phoneEt.getText().toString())) {
                    ToastUtil.showToast("请仔细核对手机号是否正确");
                    return;
                }
                // Exactly 4 characters are required, the same rule the text watcher uses to enable
                // submit.
                if(codeEt.getText().toString().length()!=4){
                    ToastUtil.showToast("请仔细核对验证码位数");
                    return;
                }
                // Only the three known mode strings send a request; any other bindType passes
                // validation and then does nothing.
                if(bindType.equals("bindmobile")){
                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile", phoneEt.getText().toString());
                    params.put("token", MyApplication.getInstance().userInfo.token);
                    params.put("captcha", codeEt.getText().toString());

                    LoadingDialog.getInstance();
                    LoadingDialog.show(this, "Loading...");
                    HttpUtils request = new HttpUtils();
                    // The same params map is used to build the query URL through UrlBuilder and is
                    // also set as request.params, and the request is sent with get.
                    request.url = UrlBuilder.buildUrl("https://api.example/api/user/bindmobile", params);
                    request.params = params;
                    request.responseClass = SignInResponse2.class;
                    request.readTimeout = 20000;
                    request.get(new BaseCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    SignInResponse2 response=(SignInResponse2)o;

                                    LoadingDialog.getInstance();
                                    LoadingDialog.dismiss();
                                    ToastUtil.showToast(response.message);
                                    // statusCode 1 means success; any other value only shows the
                                    // server message and leaves the screen open so the user can
                                    // retry.
                                    if(response.statusCode==1){
                                        // The in-memory userInfo is updated first, then the whole
                                        // object is written to KvStore so the stored copy carries
                                        // the new number.
                                        MyApplication.getInstance().userInfo.mobile=phoneEt.getText().toString();
                                        KvStore.putObject(MyApplication.getInstance().userInfo);
                                        // Subscribers listening for the ("bdphone","refresh_task")
                                        // payload can reload their data before this screen
                                        // finishes.
                                        EventBus.getDefault().post(new Payload("bdphone","refresh_task"));
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    LoadingDialog.getInstance();
                                    LoadingDialog.dismiss();
                                }
                            });
                }else if(bindType.equals("checkmobile")){
                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile", phoneEt.getText().toString());
                    params.put("token", MyApplication.getInstance().userInfo.token);
                    params.put("captcha", codeEt.getText().toString());

                    LoadingDialog.getInstance();
                    LoadingDialog.show(this, "Loading...");
                    HttpUtils request = new HttpUtils();
                    request.url = UrlBuilder.buildUrl("https://api.example/api/user/checkmobile", params);
                    request.params = params;
                    // This response is parsed as ShareInfoResponse, whose success flag is code
                    // rather than statusCode.
                    request.responseClass = ShareInfoResponse.class;
                    request.readTimeout = 20000;
                    request.get(new BaseCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    ShareInfoResponse response=(ShareInfoResponse)o;

                                    LoadingDialog.getInstance();
                                    LoadingDialog.dismiss();
                                    ToastUtil.showToast(response.message);
                                    if(response.code==1){
                                       // The "captcha" key receives the server's
                                       // checkMobileSuccess value, not the typed code;
                                       // changemobile later sends it as check_mobile_success.
                                       KvStore.putString("mobile",phoneEt.getText().toString());
                                        KvStore.putString("captcha",String.valueOf(response.info.checkMobileSuccess));
                                        EventBus.getDefault().post(new Payload("checkmobile","checkmobile"));
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    LoadingDialog.getInstance();
                                    LoadingDialog.dismiss();
                                }
                            });
                }else if(bindType.equals("changemobile")){
                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile", phoneEt.getText().toString());
                    params.put("token", MyApplication.getInstance().userInfo.token);
                    params.put("captcha", codeEt.getText().toString());
                    // Both values come from the earlier checkmobile success, which stored the old
                    // number under "mobile" and the check result under "captcha".
                    params.put("check_mobile_success",KvStore.getString("captcha"));
                    params.put("ori_mobile",KvStore.getString("mobile"));

                    String url=UrlBuilder.buildUrl("https://api.example/api/user/changemobile", params);

                    LoadingDialog.getInstance();
                    LoadingDialog.show(this, "Loading...");
                    HttpUtils request = new HttpUtils();
                    request.url = url;
                    request.params = params;
                    request.responseClass = SignInResponse2.class;
                    request.readTimeout = 20000;
                    request.get(new BaseCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    SignInResponse2 response=(SignInResponse2)o;

                                    LoadingDialog.getInstance();
                                    LoadingDialog.dismiss();
                                    ToastUtil.showToast(response.message);
                                    // Unlike bindmobile, this branch updates only the in-memory
                                    // mobile and does not write userInfo to KvStore; it then posts
                                    // ("login","refresh").
                                    if(response.statusCode==1){
                                        MyApplication.getInstance().userInfo.mobile=phoneEt.getText().toString();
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
                }

                break;
            // The button is disabled before the request so a second tap cannot send again. It is
            // enabled again on error or on a non-1 status. On success it stays disabled until the
            // 60-second timer's onFinish.
            case R.id.yzm_tv:
                if (!StringUtil.isPhoneNumber(phoneEt.getText().toString())) {
                    ToastUtil.showToast("请仔细核对手机号是否正确");
                    return;
                }
                //发送验证码
                sendCodeTv.setClickable(false);
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile", phoneEt.getText().toString());
                params.put("token", MyApplication.getInstance().userInfo.token);
                // The event field is the current bindType, so the code is requested for the same
                // mode that the submit will use.
                params.put("event", bindType);

                LoadingDialog.getInstance();
                LoadingDialog.show(this, "Loading...");
                HttpUtils request = new HttpUtils();
                request.url = "https://api.example/api/sms/send";
                request.params = params;
                request.responseClass = SignInResponse2.class;
                request.readTimeout = 20000;
                // Unlike the three submit requests, the SMS request is sent with post and the URL
                // carries no params.
                request.post(new BaseCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                SignInResponse2 response=(SignInResponse2)o;

                                LoadingDialog.getInstance();
                                LoadingDialog.dismiss();
                                ToastUtil.showToast(response.message);
                                if(response.statusCode==1){
                                    countDownTimer.start();
                                }else{
                                    sendCodeTv.setClickable(true);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                LoadingDialog.getInstance();
                                LoadingDialog.dismiss();
                                sendCodeTv.setClickable(true);
                            }
                        });

                break;

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bang_ding_phone;
    }
    private TextView typeTv,submitTv,titleTv;
    private EditText codeEt;
    TextView sendCodeTv;
    EditText phoneEt;
    /**
     * Built in initView; started only after a successful SMS send.
     */
    CountDownTimer countDownTimer;
    /**
     * This default is replaced in initListeners by the intent extra.
     */
    private String bindType="bindmobile";

    @Override
    public void initView() {
        StatusBarUtil.setStatusBarTransparent(this, false, findViewById(R.id.ll_bar));
        submitTv=findViewById(R.id.sure_tv);
        typeTv=findViewById(R.id.bangding_type_tv);
        titleTv=findViewById(R.id.bangding_title_tv);
        codeEt=findViewById(R.id.yzm_et);
        sendCodeTv=findViewById(R.id.yzm_tv);
        // Both buttons start disabled until the watcher sees valid input; checkmobile enables them
        // directly in initListeners.
        sendCodeTv.setClickable(false);
        submitTv.setClickable(false);
        phoneEt=findViewById(R.id.phone_et);
        // Runs for 60000 ms and ticks every 1000 ms; onTick divides with integers, so 59500 ms
        // remaining shows as 59.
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
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // The mode is read here rather than in initView, and the branches below use views that
        // initView has already assigned.
        bindType=getIntent().getStringExtra("bangdingtype");
        if(bindType.equals("bindmobile")){
            titleTv.setText("绑定手机号");
            typeTv.setText("绑定手机号");
        }else if(bindType.equals("checkmobile")){
            titleTv.setText("更改手机号");
            typeTv.setText("验证原手机号");
            submitTv.setText("下一步");
            // In checkmobile the current number is filled in from userInfo, so both buttons are
            // enabled directly instead of waiting for typing.
            submitTv.setClickable(true);
            submitTv.setSelected(true);
            sendCodeTv.setClickable(true);
            sendCodeTv.setTextColor(getColor(R.color.color_681));
            phoneEt.setText(MyApplication.getInstance().userInfo.mobile);
        }else{
            titleTv.setText("更改手机号");
            typeTv.setText("新的手机号");
        }


        // The watchers are attached after the checkmobile prefill, so that setText does not run
        // the watcher and undo the manual enabling above.
        addInputWatcher(phoneEt);
        addInputWatcher(codeEt);
    }

    private void addInputWatcher(EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                //手机号输入位数正确
                sendCodeTv.setClickable(phoneEt.getText().toString().length()==11);
                sendCodeTv.setSelected(phoneEt.getText().toString().length()==11);

                // Submit reads sendCodeTv.isSelected(), so it depends on the line above running
                // first: for example, an 11-character phone and a 4-character code enable it,
                // while a 10-character phone keeps it off whatever the code.
                submitTv.setClickable(sendCodeTv.isSelected()&&codeEt.getText().toString().length()==4);
                submitTv.setSelected(sendCodeTv.isSelected()&&codeEt.getText().toString().length()==4);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}
