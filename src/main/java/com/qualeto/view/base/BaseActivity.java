/*
 * Base screen for activities: onCreate sets the subclass layout, then calls initView and then
 * initListeners, and onStart and onDestroy register and unregister the activity on the default
 * EventBus. Payload events arrive on the main thread and go to handleEvent. There, clipboard text
 * becomes a search: item-page links open a popup, and other text becomes a TBLM_SEARCH request to
 * MyIntentService. A "tb_search" result opens a search popup, but only while the window has focus.
 * Each focus gain rechecks the clipboard after one second and clears it once handled, and touches
 * are dropped while a popup is showing.
 */
package com.qualeto.view.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.service.MyIntentService;
import com.qualeto.util.ClipboardUtil;
import com.qualeto.util.Payload;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.view.cuscom.SearchPopupWindow;
import com.qualeto.view.cuscom.ShareDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {
    public ShareDialog shareDialog;
    /**
     * Last value passed to onWindowFocusChanged; tb_search results open a popup only while it is
     * true.
     */
    private boolean windowFocused = false;
    /**
     * Most recently created search popup; it blocks touches in dispatchTouchEvent and is dismissed
     * in onDestroy.
     */
    private SearchPopupWindow popupDialog;
    /**
     * Bound to the main looper, so the delayed clipboard check runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super keeps every touch away from the activity's views
        // while the popup is up.
        if (popupDialog != null && popupDialog.isShowing()){
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    public void setFirstBackground() {
        StatusBarUtil.setStatusBarBackgroundResource(this, R.drawable.first_background);

    }


    protected abstract void initView();

    /**
     * Only the back_left_tv id is handled: the onBack hook runs before finish(), and any other
     * view is ignored.
     */
    public void onClickView(View view) {
        if (view.getId() == R.id.back_left_tv) {
            onBack();
            finish();
        }
    }



    /**
     * Empty hook for subclasses, run just before a back-button finish.
     */
    protected void onBack() {
    }

    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView so that initView can look up its views.
        setContentView(getLayoutId());
        // Permits every operation on the calling thread, so StrictMode reports nothing for disk or
        // network work done on the main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Created before initView() so subclasses can already use shareDialog there.
        shareDialog = new ShareDialog(this);

        initView();
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering only here, not on stop, keeps events arriving while the activity is
        // stopped.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if (popupDialog != null){
            popupDialog.dismiss();
            popupDialog = null;
        }
        if(shareDialog != null){
            shareDialog.dismiss();
            shareDialog = null;
        }
    }

    protected void initListeners() { }


    /**
     * Delivered on the main thread; subclasses change the behaviour by overriding handleEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Payload payload) {
        handleEvent(payload);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check matters because onStart runs again after every stop, and EventBus
        // rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public void handleEvent(Payload payload) {
        if(payload.title.equals("Clipboard")){//从剪贴板内容
            // Rejects text under 3 characters after trimming, plain numbers such as "-12.5"
            // (checked on the untrimmed text), and text checkNum refuses, such as an all-letter
            // word.
            if (payload.subtitle.trim().length() < 3 || !isNotNumber(payload.subtitle) || !checkNum(payload.subtitle))
                return;
            else {
                if (payload.subtitle.contains("https://item.m.jd.com") && payload.subtitle.contains("product/") && payload.subtitle.contains(".html")){//京东详情页分享过来的链接
                    // Takes the text between "product/" (8 chars) and ".html", e.g.
                    // ".../product/100012.html?x" gives "100012". A link without both markers is
                    // searched as text below.
                    String jdGoodsId = payload.subtitle.substring(payload.subtitle.indexOf("product/") + 8, payload.subtitle.indexOf(".html"));
                    popupDialog = new SearchPopupWindow(this,jdGoodsId, "jd");
                    return;
                }else if(payload.subtitle.contains("u.jd.com") || payload.subtitle.contains("union-click.jd.com")){
                    //京东联盟转链过来的
                    Intent intent = new Intent(MyApplication.getInstance().getApplicationContext(), MyIntentService.class);
                    intent.setAction("TBLM_SEARCH");
                    intent.putExtra("platform", "jd");
                    // The first http or https URL in the text becomes the keyword; with none
                    // found, an empty keyword is still sent, tagged with platform "jd".
                    String urlPattern = "https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
                    Pattern p = Pattern.compile(urlPattern);
                    //创建Matcher对象
                    Matcher m = p.matcher(payload.subtitle);
                    intent.putExtra("SEARCH_KWD", m.find() ? m.group() : "");
                    startService(intent);
                    return;
                }
                // Any other accepted text is sent unchanged as the keyword, with no platform
                // extra.
                Intent intent = new Intent(MyApplication.getInstance().getApplicationContext(), MyIntentService.class);
                intent.setAction("TBLM_SEARCH");
                intent.putExtra("SEARCH_KWD", payload.subtitle);
                startService(intent);
            }
        }else if(payload.title.equals("tb_search")){
            // Results that arrive while the window is unfocused are dropped.
            if (windowFocused){
                // On "fail" the popup gets label and the "supper" type; otherwise it gets
                // subtitle, with hint as the type when set and label when hint is empty.
                if(payload.subtitle.equals("fail")){
                    popupDialog = new SearchPopupWindow(this, payload.label, "supper");
                }else if(TextUtils.isEmpty(payload.hint)){
                    popupDialog = new SearchPopupWindow(this, payload.subtitle, payload.label);
                }else{
                    popupDialog = new SearchPopupWindow(this, payload.subtitle, payload.hint);
                }


            }

        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The status-bar background is reapplied on every focus change, whether focus is gained or
        // lost.
        setFirstBackground();
        windowFocused = hasFocus;
        if (hasFocus){
            String clipboardString = ClipboardUtil.getClipboardText();
            if (clipboardString.equals("")) {
                return;
            } else {//京东/淘宝分享过来的文字
                // The runnable reads the clipboard again after 1000 ms instead of reusing
                // clipboardString, then empties it so the same text is not handled on the next
                // focus gain.
                handler.postDelayed(new Runnable(){
                    public void run() {
                        handleEvent(new Payload(ClipboardUtil.getClipboardText(),"Clipboard"));
                        ClipboardUtil.copyToClipboard("");
                    }

                }, 1000);
            }
        }
    }


    /**
     * True when the whole string is not a plain decimal number: "42", "-3.5" and "7." give false,
     * and "12a" gives true.
     */
    private boolean isNotNumber(String str) {
        String reg = "-?[0-9]+\\.?[0-9]*";
        Pattern pattern = Pattern.compile(reg);

        Matcher matcher = pattern.matcher(str);
        return !matcher.matches();
    }

    /**
     * False for text made only of ASCII letters (including the empty string) and for letterless
     * text that is not all ASCII letters and digits, such as "12:30"; true for text with any
     * Character.isLetter letter, such as "ab1" or CJK text, and for all-digit text.
     */
    private boolean checkNum(String str) {
        String reg = "[a-zA-Z]*";
        Pattern pattern = Pattern.compile(reg);

        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return false;
        }

        boolean hasLetter = false;

        for (int i = 0; i < str.length(); i++) {
            if (Character.isLetter(str.charAt(i))) {
                hasLetter = true;
            }
        }

        if ((!hasLetter) && (!str.matches("^[a-zA-Z0-9]+$"))) {
            return false;
        } else {
            return true;
        }
    }
}
