/*
 * A custom Android dialog that builds one of several layouts from a type string. Each constructor
 * inflates the layout for its type, wires the buttons to the shared onClick, and installs the
 * content view. Later actions are chosen from the fields set while building: the SMS timer and
 * code input, the exchange amount, the dialog type and the agreement text. Results go back to the
 * rest of the app as EventBus Payload posts, activity launches, a cleared stored login, or a
 * posted UpdateCheckRunnable. The two first-login screens share one dialog: showFirstLoginDialog
 * and showNormalDialog swap its content back and forth.
 */
package com.qualeto.view.cuscom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.constant.Colors;
import com.qualeto.model.UserInfo;
import com.qualeto.service.MyIntentService;
import com.qualeto.util.BitmapUtil;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.PackageUtils;
import com.qualeto.util.Payload;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.activity.WebViewActivity;
import com.qualeto.view.activity.ZhangHaoBDActivity;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;

/**
 * Most click routing goes through onClick by view id. Only showNormalDialog's buttons and the
 * agree button use their own lambdas or listeners.
 */
public final class AppDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * Cast to Activity in showFirstLoginDialog, onDismiss and handleDismissAction, so those paths
     * need an Activity context or they throw ClassCastException.
     */
    Context context;
    private TextView codeButton;
    private EditText codeInput;
    /**
     * Created only by the "tixian" branch, together with codeButton and codeInput.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by the "duihuan" branch from its add argument, and posted as the payload when the
     * exchange button is pressed.
     */
    private String exchangeAmount;
    /**
     * Drives the confirm-button branch in onClick. It stays null for the tixian, outUser,
     * sign-over, sign, duihuan and no-argument constructors.
     */
    private String dialogType;
    /**
     * Stored so the "firstlogin" confirm action can rebuild the agreement screen with the same
     * text.
     */
    private String agreementText;
    /**
     * The "1元" in the first rule is replaced with the real amount in the duihuan branch. The
     * colored span offsets depend on this exact prefix.
     */
    private String ruleText="1、单笔订单返利1元以上\n" +
        "2、确认收货即可提现\n" +
        "3、0元商品和超高返不可使用返利红包\n" +
        "4、预售订单不可使用";

    /**
     * For "nomal" types, str is the message body; for "tixian" it is the phone number to show
     * masked. Types that match no branch leave the dialog with no content view.
     */
    public AppDialog(@NonNull Context context, String type, String str) {
        super(context, R.style.Dialog);
        View contentView;
        this.context=context;
        // An exact "nomal" has no dialogType match in onClick, so its confirm button falls into
        // the logout branch.
        if (type.equals("nomal")) {
            dialogType=type;
            contentView = View.inflate(context, R.layout.dialog_nomal_layout, null);
            contentView.findViewById(R.id.dialog_close_tv).setOnClickListener(this);
            contentView.findViewById(R.id.dialog_sure_tv).setOnClickListener(this);
            ((TextView) contentView.findViewById(R.id.dialog_content_tv)).setText(str);
        }else if (type.contains("nomal")) {
            dialogType=type;
            contentView = View.inflate(context, R.layout.dialog_nomal_layout, null);
            contentView.findViewById(R.id.dialog_close_tv).setOnClickListener(this);
            contentView.findViewById(R.id.dialog_sure_tv).setOnClickListener(this);
            ((TextView) contentView.findViewById(R.id.dialog_content_tv)).setText(str);
        }else if(type.equals("tixian")){
            contentView = View.inflate(context, R.layout.dialog_tixian_layout, null);
            contentView.findViewById(R.id.dialog_close_iv).setOnClickListener(this);
            contentView.findViewById(R.id.sure_tx_tv).setOnClickListener(this);
            contentView.findViewById(R.id.dia_get_yzm_tv).setOnClickListener(this);
            codeButton=contentView.findViewById(R.id.dia_get_yzm_tv);
            // 60 seconds in 1-second ticks, which locks the resend button for one minute.
            countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division shows whole seconds, for example 42750 ms gives "42s后重新获取".
                    codeButton.setText(millisUntilFinished / 1000 + "s后重新获取");
                }

                @Override
                public void onFinish() {
                    // Resending is possible again only after the timer ends, because the click
                    // handler disabled the button.
                    codeButton.setText("重新发送");
                    codeButton.setClickable(true);
                }
            };
            codeInput=contentView.findViewById(R.id.yzm_tx_et);
            ((TextView) contentView.findViewById(R.id.dialog_phone_tv)).setText(CommonUtils.maskPhone(str));
        }else if (type.contains("update")){
            dialogType=type;
            showUpdateDialog(context,type,str);
            return;
        }else {
            return;
        }
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    /**
     * Only "outUser" builds anything. It reuses the update layout with the layout's default texts,
     * and since dialogType stays null its confirm button runs the logout branch.
     */
    public AppDialog(@NonNull Context context, String type) {
        super(context, R.style.Dialog);
        this.context=context;
        if (type.equals("outUser")){
            showUpdateDialog(context,type,"");
        }
    }

    /**
     * The byte argument only picks this overload apart from the (Context, String, String) one. It
     * is never read.
     */
    public AppDialog(@NonNull Context context, String type,byte unuse) {
        super(context, R.style.Dialog);
        this.context=context;
        if (type.equals("used")){
            showSignOver(context,type);
        }else if(type.equals("coinbuzu")){
            showSignOver(context,type);
        }
    }

    /**
     * Both the close text and the close icon only cancel the dialog.
     */
    private void showSignOver(Context context, String type) {
        View includeDefault = View.inflate(context, R.layout.dialog_sign_over,null);
        includeDefault.findViewById(R.id.dialog_close_tv).setOnClickListener(this);
        includeDefault.findViewById(R.id.dialog_close_iv).setOnClickListener(this);
        TextView wenaTv = includeDefault.findViewById(R.id.wenan_tv);
        // Only "used" replaces the message. "coinbuzu" shows whatever text the layout defines.
        if (type.equals("used")){
            wenaTv.setText("您已使用过该红包，请一个月后再来兑换");
        }
        setCanceledOnTouchOutside(false);
        setContentView(includeDefault);
    }

    /**
     * Only an exact "update" sets the title, shows content_tv with str and hides out_tv. Other
     * types, such as "outUser" or longer update names, keep the layout's defaults.
     */
    private void showUpdateDialog(Context context, String type, String str) {
        View includeDefault = View.inflate(context, R.layout.sure_dialog_layout,null);
        includeDefault.findViewById(R.id.dialog_close_tv).setOnClickListener(this);
        includeDefault.findViewById(R.id.dialog_sure_tv).setOnClickListener(this);
        TextView dialog_title_tv = includeDefault.findViewById(R.id.dialog_title_tv);
        TextView out_tv = includeDefault.findViewById(R.id.out_tv);
        TextView content_tv = includeDefault.findViewById(R.id.content_tv);
        if (type.equals("update")){
            dialog_title_tv.setText("发现新版本");
            content_tv.setVisibility(View.VISIBLE);
            out_tv.setVisibility(View.GONE);
            content_tv.setText(str);
        }
        setCanceledOnTouchOutside(false);
        setContentView(includeDefault);
    }

    /**
     * For "sign", num is the consecutive-day count and add is the reward. For "duihuan", num is
     * the red-packet amount shown and add is the exchange value to post.
     */
    public AppDialog(@NonNull Context context, String type, int num,int add) {
        super(context, R.style.Dialog);
        this.context=context;
        if (type.equals("sign")){
            View includeDefault = View.inflate(context, R.layout.dialog_sign_sucess,null);
            includeDefault.findViewById(R.id.dialog_close_iv).setOnClickListener(this);
            TextView dialog_add_tv = includeDefault.findViewById(R.id.dialog_add_tv);
            // Shown with a leading plus, for example add 10 gives "+10".
            dialog_add_tv.setText("+"+String.valueOf(add));
            TextView lxqd_tv = includeDefault.findViewById(R.id.lxqd_tv);
            lxqd_tv.setText("已连续签到"+num+"天");
            setCanceledOnTouchOutside(false);
            setContentView(includeDefault);
        }else if(type.equals("duihuan")){
            String redMoney = String.valueOf(num);
            exchangeAmount=String.valueOf(add);
            View includeDefault = View.inflate(context, R.layout.dialog_duih_red,null);
            // Rounds the top background image with radius 10 and fills the cut corners with the
            // shared corner color.
            Bitmap dialogCorner = BitmapUtil.roundCorners(BitmapFactory.decodeResource(context.getResources(), R.mipmap.dh_dialog_top_bg), 10, Colors.CORNER_BACKGROUND);
            RelativeLayout dh_rl = includeDefault.findViewById(R.id.dh_rl);
            dh_rl.setBackground(new BitmapDrawable(context.getResources(),dialogCorner));
            TextView dh_money_tv = includeDefault.findViewById(R.id.dh_money_tv);
            dh_money_tv.setText("¥".concat(redMoney));
            TextView red_money_tv = includeDefault.findViewById(R.id.red_money_tv);
            red_money_tv.setText("¥".concat(redMoney));
            TextView tiaojian_tv = includeDefault.findViewById(R.id.tiaojian_tv);
            // Puts the packet amount into the first rule, for example num 5 gives "单笔订单返利5元以上".
            SpannableStringBuilder ruleBuilder = new SpannableStringBuilder(ruleText.replace("1元",redMoney+"元"));
            ForegroundColorSpan ruleSpan = new ForegroundColorSpan(Color.parseColor("#ff554c"));
            // The span starts at 6 ("返") and ends after "元", which follows the amount. For a
            // one-digit amount it covers 6 to 10, "返利5元". The end grows with redMoney.length(), so
            // longer amounts stay fully colored.
            ruleBuilder.setSpan(ruleSpan, 6, 9+redMoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tiaojian_tv.setText(ruleBuilder);
            includeDefault.findViewById(R.id.dialog_close_iv).setOnClickListener(this);
            includeDefault.findViewById(R.id.dialog_dh_tv).setOnClickListener(this);
            setCanceledOnTouchOutside(false);
            setContentView(includeDefault);
        }
    }

    /**
     * Builds nothing. Callers must follow up with showFirstLoginDialog or showNormalDialog.
     */
    public AppDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        this.context=context;
    }

    /**
     * Builds the privacy-consent screen. The disagree button goes through onClick, and the agree
     * button has its own listener below.
     */
    public final void showFirstLoginDialog(String content) {
        this.agreementText=content;
        View contentView = View.inflate(context, R.layout.first_login_dialog, null);
        contentView.findViewById(R.id.no_agrees_but).setOnClickListener(this);

        TextView contentTextview = contentView.findViewById(R.id.content_tv);
        SpannableString spannableString = new SpannableString(content);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title","软件使用及服务协议");
                intent.putExtra("share","gone");
                intent.putExtra("url","https://www.rebate-app.example/fwxy.html");
                context.startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {  //去掉下划线
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("share","gone");
                intent.putExtra("url","https://www.rebate-app.example/yszc.html");
                context.startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {  //去掉下划线
                ds.setUnderlineText(false);
            }
        };
        // Fixed offsets into the caller's text. It must be at least 94 chars long or setSpan
        // throws. Offsets 76 to 87 (11 chars) link the service agreement and 88 to 94 (6 chars)
        // link the privacy policy.
        spannableString.setSpan(clickableSpan1, 76, 87, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#FF554C"));
        spannableString.setSpan(redSpan,76,87, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, 88, 94, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan redSpan1 = new ForegroundColorSpan(Color.parseColor("#FF554C"));
        spannableString.setSpan(redSpan1,88,94, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTextview.setText(spannableString);
        // A transparent highlight stops the pressed link from showing a colored background.
        contentTextview.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive taps.
        contentTextview.setMovementMethod(LinkMovementMethod.getInstance());

        CheckBox checkbox_agree = contentView.findViewById(R.id.is_agree);
        contentView.findViewById(R.id.agrees_but).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Agreeing is refused until the checkbox is ticked. The toast is the only
                    // feedback.
                    if (!checkbox_agree.isChecked()) {
                        ToastUtil.showToast("请先勾选同意协议");
                        return;
                    }
                    // SDK setup and the "FANLI" service start happen only after consent is given
                    // here.
                    cancel();
                    MyApplication.getInstance().initSdks();
                    Intent fanliIntent = new Intent(MyApplication.getInstance().getApplicationContext(), MyIntentService.class);
                    fanliIntent.setAction("FANLI");
                    context.startService(fanliIntent);
                }
            });

        TextView checkbox_text = contentView.findViewById(R.id.checkbox_tv);
        SpannableString agreeText = new SpannableString("点击即同意已阅读《软件使用及服务协议》及《隐私政策》");
        // Offsets 8 to 19 span "《软件使用及服务协议》" (the opening bracket is index 8 and the closing one
        // index 18). Offsets 20 to 26 below span "《隐私政策》".
        agreeText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title","软件使用及服务协议");
                intent.putExtra("share","gone");
                intent.putExtra("url","https://www.rebate-app.example/fwxy.html");
                context.startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {  //去掉下划线
                ds.setUnderlineText(false);
            }

        }, 8, 19, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF554C")), 8, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("share","gone");
                intent.putExtra("url","https://www.rebate-app.example/yszc.html");
                context.startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {  //去掉下划线
                ds.setUnderlineText(false);
            }
        }, 20, 26, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF554C")), 20, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkbox_text.setText(agreeText);
        checkbox_text.setHighlightColor(Color.TRANSPARENT);
        checkbox_text.setMovementMethod(LinkMovementMethod.getInstance());

        setCanceledOnTouchOutside(false);
        setContentView(contentView);
        // This changes the host Activity's window, not the dialog's. Alpha 1 keeps it fully opaque
        // while the dim flag darkens it behind the dialog.
        WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
        layoutParams.alpha = 1;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(layoutParams);
    }

    /**
     * Replaces this dialog's content. Called from the disagree button, it swaps the consent screen
     * out on the same dialog, and "再次查看" swaps it back.
     */
    public final void showNormalDialog(String title,String content,String cancelButton,String okButton,String type) {
        View contentView = View.inflate(context, R.layout.dialog_nomal_layout, null);
        ((TextView) contentView.findViewById(R.id.title_tv)).setText(title);
        ((TextView) contentView.findViewById(R.id.dialog_content_tv)).setText(content);
        ((TextView) contentView.findViewById(R.id.dialog_close_tv)).setText(cancelButton);
        ((TextView) contentView.findViewById(R.id.dialog_sure_tv)).setText(okButton);
        // Cancel goes to handleDismissAction and confirm goes to handleDialogAction. Both receive
        // the same type.
        contentView.findViewById(R.id.dialog_close_tv).setOnClickListener(view -> handleDismissAction(type, view));
        contentView.findViewById(R.id.dialog_sure_tv).setOnClickListener(view -> handleDialogAction(type, view));
        // Only "xian_bao" can be dismissed by tapping outside.
        setCanceledOnTouchOutside(type.equals("xian_bao"));
        setContentView(contentView);
    }

    /**
     * For "firstlogin" the dialog is not cancelled: its content is rebuilt as the consent screen.
     * Types other than the two handled leave the confirm button doing nothing.
     */
    private void handleDialogAction(String type, View view) {
        if (type.equals("firstlogin")) {
            showFirstLoginDialog(agreementText);
        }else if(type.equals("xian_bao")){
            cancel();
            // Opens the package and launcher activity named here, through PackageUtils.
            PackageUtils.launchActivity(this.context,"com.tencent.mm","com.tencent.mm.ui.LauncherUI");
        }
    }

    /**
     * Always cancels. For "firstlogin", declining again also finishes the host Activity.
     */
    private void handleDismissAction(String type, View view) {
        cancel();
        if (type.equals("firstlogin")) {
            ((Activity) context).finish();
        }
    }

    /**
     * Sets the host window's alpha to 0, the opposite of the alpha 1 set when the consent screen
     * was shown.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
        layoutParams.alpha = 0;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Views of all layouts share this handler, so each case only touches the fields its own
        // layout initialized.
        switch (v.getId()){
            case R.id.sure_tx_tv:
                if (codeInput!=null){
                    // A code must be exactly 4 chars after trimming. The untrimmed text is what
                    // gets posted below.
                    if (!(codeInput.getText().toString().trim().length()==4)){
                        ToastUtil.showToast("请仔细核对验证码");
                        return;
                    }
                }
                EventBus.getDefault().post(new Payload(codeInput.getText().toString(),"tixian"));
                cancel();
                break;
            case R.id.dia_get_yzm_tv:
                // Disabled until the timer's onFinish, so repeated taps cannot restart the
                // countdown or send more requests.
                codeButton.setClickable(false);
                countDownTimer.start();
                EventBus.getDefault().post(new Payload("get_tixian_yzm","get_tixian_yzm"));
                break;
            case R.id.dialog_close_tv:
                cancel();
                break;
            case R.id.dialog_dh_tv:
                EventBus.getDefault().post(new Payload(exchangeAmount,"dhRedP"));
                cancel();
                break;
            case R.id.dialog_close_iv:
                cancel();
                break;
            case R.id.dialog_sure_tv:
                // "nomal1" opens the account-binding screen and "update" starts the download.
                // Every other or null type runs the logout branch.
                if (dialogType!=null&&dialogType.equals("nomal1")){
                    Intent intent = new Intent(context, ZhangHaoBDActivity.class);
                    context.startActivity(intent);
                }else if (dialogType!=null&&dialogType.equals("update")){
                    // Posting with zero delay runs the download setup on this thread's looper
                    // after the click returns, and cancel() below runs first.
                    new Handler().postDelayed(new UpdateCheckRunnable(this), 0);
                } else{
                    // Removes the stored user under the UserInfo class name as key, clears the
                    // in-memory copy, and posts "refresh" so listeners update.
                    String key=UserInfo.class.getName();
                    MMKV.defaultMMKV().removeValueForKey(key);
                    MyApplication.getInstance().userInfo = null;
                    EventBus.getDefault().post(new Payload("out", "refresh"));
                }
                cancel();
                break;
            case R.id.no_agrees_but:
                // Keeps the same dialog open but shows a confirm-exit prompt of type "firstlogin".
                showNormalDialog("淘享惠", "亲，要不要再想想", "退出应用", "再次查看", "firstlogin");
                break;
        }
    }
}
