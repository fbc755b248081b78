/*
 * Shows the user's balance and withdraws part of it to a bound Alipay account. The balance comes
 * in as the "money" string extra and is held in balance. The amount field shows the balance,
 * capped at 500. Confirming needs a bound account and a phone number, and then opens an AppDialog
 * carrying that phone number. handleEvent drives the rest: "get_tixian_yzm" requests an SMS code,
 * "tixian" submits the withdrawal with the code, and "bingding_phone" opens account binding.
 * onResume rereads the shared user info, so changes made on binding screens show on return.
 */
package com.qualeto.view.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.Payload;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.base.BaseActivity;
import com.qualeto.view.cuscom.AppDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class TiXianActivity extends BaseActivity {
    TextView moneyTv;
    TextView balanceTv;
    TextView confirmTv;
    private TextView tipTv;
    /**
     * Fixed rules text that initView puts into tipTv. The blank lines separate the numbered
     * paragraphs.
     */
    private String noticeText = "1.【提现到账】∶提现将在用户进行提现操作成功后24小时内到账,如遇高峰期,可能会有延迟,最晚不超过48小时\n" +
            "\n" +
            "2.【提现查询】:用户提现后,可通过支付宝账单进行查询,如有名称为「优选购APP」的账单,即为提现到账成功。\n" +
            "\n" +
            "3.【违规操作】:如果用户在提现过程中存在违法、违规行为(包括但不限于洗钱、虚假交易、赌博、恶意套现、刷单、作弊),优选购有权随时关闭用户操作权限、撤销违法违规交易、收回相应奖励(包括清除账户余额和收回已提现金额),并有权起诉该用户,依法追究其法律责任。\n" +
            "\n" +
            "4.【不可抗力】:如出现不可抗力因素,包括但不限于法律法规和相关政策变更、重大灾害事件、非法外部侵害等,优选购有权对提现规则进行调整,并依照法律法规的规定主张免责。\n" +
            "\n" +
            "5.【解释权】:提现规则的最终解释权归优选购所有。";
    private TextView noBindTv;
    private RelativeLayout bindLayout;
    private TextView alipayNameTv;
    private TextView alipayPhoneTv;
    /**
     * Set once from the intent in initListeners and lowered after each successful withdrawal. The
     * confirm button is usable only while it is at least 1.
     */
    double balance = 0;

    @Override
    public final void initView() {
        tipTv = findViewById(R.id.tixgz_tv);
        tipTv.setText(noticeText);
        moneyTv = findViewById(R.id.money_tv);
        balanceTv = findViewById(R.id.yue_tv);
        noBindTv = findViewById(R.id.no_zfb_tv);
        alipayNameTv = findViewById(R.id.zfb_name_tv);
        alipayPhoneTv = findViewById(R.id.zfb_phone_tv);
        bindLayout = findViewById(R.id.bdzfb_rl);
        confirmTv = findViewById(R.id.sure_tx_tv);
    }

    @Override
    public final void handleEvent(Payload payload) {
        super.handleEvent(payload);
        if (payload.title.equals("bingding_phone")) {
            Intent intent = new Intent(this, ZhangHaoBDActivity.class);
            startActivity(intent);
        } else if (payload.title.equals("tixian")) {
            // For this event the subtitle carries the SMS verification code, not a label.
            String captcha = payload.subtitle;
            HashMap<String, String> param = new HashMap<>();
            param.put("user_id", String.valueOf(MyApplication.getInstance().userInfo.userId));
            // The amount sent is whatever moneyTv shows, which is the balance capped at 500, not
            // necessarily the whole balance.
            param.put("money", moneyTv.getText().toString());
            param.put("captcha", captcha);
            param.put("token", MyApplication.getInstance().userInfo.token);
            LoadingDialog.getInstance().show(this, "Loading...");
            final HttpUtils httpUtils = new HttpUtils();
            httpUtils.setUrl("https://shop.example/api/withdrawmoney/alicash").setParams(param)
                    .setResponseClass(ShareInfoResponse.class).setReadTimeout(10000).post(new BaseCallback() {
                @Override
                public void onSuccess(Object result) {
                    ShareInfoResponse shareInfoResponse = (ShareInfoResponse) result;
                    LoadingDialog.getInstance().dismiss();
                    ToastUtil.showToast(shareInfoResponse.message);
                    // Only code 1 counts as success. Any other code just shows the server message,
                    // and balance and buttons stay as they were.
                    if(shareInfoResponse.code == 1){
                        // Other screens are told through EventBus to refresh and to record the
                        // withdrawal task.
                        EventBus.getDefault().post(new Payload("refresh_tbsq" , "refresh_tbsq"));
                        EventBus.getDefault().post(new Payload("newhand" , "sctx" , "task"));
                        // Example: balance 620 with "500" shown becomes 120. The label reads
                        // "余额：120.0元", the field shows "120.0", and confirm stays enabled. A
                        // result of 0.5 would disable confirm.
                        balance = balance - Double.valueOf(moneyTv.getText().toString());
                        balanceTv.setText("余额：" + balance + "元");
                        moneyTv.setText(balance <= 500 ? String.valueOf(balance) : "500");
                        confirmTv.setSelected(balance >= 1);
                        confirmTv.setEnabled(balance >= 1);
                    }
                }

                @Override
                public void onError(String error) {
                    // On failure the dialog is only dismissed. The error text is not shown to the
                    // user.
                    LoadingDialog.getInstance().dismiss();
                }
            });
        } else if (payload.title.equals("get_tixian_yzm")) {
            HashMap<String, String> param = new HashMap<>();
            param.put("mobile", MyApplication.getInstance().userInfo.mobile);
            param.put("token", MyApplication.getInstance().userInfo.token);
            // "depositpay" tags the SMS request as a withdrawal code. The phone number and token
            // come from the shared user info.
            param.put("event", "depositpay");
            LoadingDialog.getInstance().show(this, "Loading...");
            final HttpUtils httpUtils = new HttpUtils();
            httpUtils.setUrl("https://shop.example/api/sms/send").setParams(param)
                    .setResponseClass(ShareInfoResponse.class).setReadTimeout(10000).post(new BaseCallback() {
                @Override
                public void onSuccess(Object result) {
                    ShareInfoResponse shareInfoResponse = (ShareInfoResponse) result;
                    ToastUtil.showToast(shareInfoResponse.message);
                    LoadingDialog.getInstance().dismiss();
                }

                @Override
                public void onError(String error) {
                    LoadingDialog.getInstance().dismiss();
                }
            });
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_ti_xian;
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        Intent intent = getIntent();
        // Precondition: the launching intent carries "money" as a numeric string. parseDouble
        // throws if it is missing or not numeric.
        balance = Double.parseDouble(intent.getStringExtra("money"));
        balanceTv.setText(String.format("余额：%1$s元", String.valueOf(balance)));
        // Example: a balance of 320 shows "320.0", and a balance of 800 shows "500", the largest
        // amount one request sends.
        moneyTv.setText(balance >= 0 && balance <= 500 ? String.valueOf(balance) : "500");

    }

    @Override
    public void onClickView(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.back_left_tv:
                finish();
                break;
            case R.id.title_right_tv:
                intent = new Intent(TiXianActivity.this, TiXianMingXiActivity.class);
                break;
            case R.id.sure_tx_tv:
                // A bound account is checked first. Returning here skips the startActivity at the
                // end of the method.
                if (TextUtils.isEmpty(MyApplication.getInstance().userInfo.alipayAccount)) {
                    ToastUtil.showToast("请先绑定支付宝账号");
                    return;
                }
                String value = "";
                // With no phone number the user is offered phone binding ("nomal1" dialog).
                // Otherwise the "tixian" dialog is built with the phone number.
                if (MyApplication.getInstance().userInfo.mobile.length() == 0) {
                    new AppDialog(this, "nomal1", "还未绑定手机号是否前往绑定").show();
                } else {
                    value = MyApplication.getInstance().userInfo.mobile;
                    AppDialog dialog = new AppDialog(this, "tixian", value);
                    dialog.show();
                }
                break;
            case R.id.bdzfb_rl:
                // Binding the account needs a phone number first. Without one, the row opens phone
                // binding in "bindmobile" mode.
                if (TextUtils.isEmpty(MyApplication.getInstance().userInfo.mobile)) {
                    intent = new Intent(this,BangDingPhoneActivity.class);
                    intent.putExtra("bangdingtype" , "bindmobile");
                }else {
                    intent = new Intent(TiXianActivity.this,BangDingZFBActivity.class);
                    // The label passed on asks the next screen to either bind a new account or
                    // change the existing one.
                    String type = MyApplication.getInstance().userInfo.alipayAccount.length() == 0 ? "绑定支付宝":"修改支付宝";
                    intent.putExtra("type",type);
                }
                break;
        }
        // Only the title and binding cases set an intent. Back finishes directly, and confirm
        // works through dialogs.
        if (intent != null) startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        noBindTv.setVisibility(MyApplication.getInstance().userInfo.alipayAccount.length() > 0 ? View.GONE : View.VISIBLE);
        // When a phone number exists it is shown here in place of the prompt text. This view is
        // visible only while no account is bound.
        noBindTv.setText(TextUtils.isEmpty(MyApplication.getInstance().userInfo.mobile) ? "请绑定支付宝账户" : MyApplication.getInstance().userInfo.mobile);
        alipayNameTv.setVisibility(MyApplication.getInstance().userInfo.alipayAccount.length() > 0 ? View.VISIBLE : View.GONE);
        alipayPhoneTv.setVisibility(MyApplication.getInstance().userInfo.alipayAccount.length() > 0 ? View.VISIBLE : View.GONE);
        bindLayout.setSelected(MyApplication.getInstance().userInfo.alipayAccount.length() > 0);
        // Selected and enabled are driven by the same condition, so the button's look always
        // matches whether it responds. Both need a bound account and a balance of at least 1.
        confirmTv.setSelected(!TextUtils.isEmpty(MyApplication.getInstance().userInfo.alipayAccount) && balance >= 1);
        confirmTv.setEnabled(!TextUtils.isEmpty(MyApplication.getInstance().userInfo.alipayAccount) && balance >= 1);
        if (MyApplication.getInstance().userInfo.alipayAccount.length() > 0){
            alipayNameTv.setText(MyApplication.getInstance().userInfo.alipayName);
            alipayPhoneTv.setText(MyApplication.getInstance().userInfo.alipayAccount);
        }
    }
}
