package com.qualeto.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.http.ShoppingService;
import com.qualeto.util.ClipboardUtil;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.JsBridge;
import com.qualeto.util.PackageUtils;
import com.qualeto.util.Payload;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.base.BaseActivity;

import java.util.HashMap;

public class WebViewActivity extends BaseActivity {
    private WebView web;
    /**
     * Set by onPageStarted and compared in shouldOverrideUrlLoading, where a request for the page
     * that is already loading is reloaded in this view instead of getting the default handling.
     */
    private String currentUrl = "";
    /**
     * Never null after initView, because a missing extra becomes an empty string. That empty value
     * selects the SDK branch below, and setFirstBackground also matches on it.
     */
    private String title;
    private String url;
    private TextView webTitleView ;
    private RelativeLayout titleLayout;
    private String share;
    @Override
    public final void initView() {

        webTitleView = findViewById(R.id.web_title_tv);
        titleLayout = findViewById(R.id.title_layout);
        share = getIntent().getStringExtra("share");

        // Only the exact value "gone" hides the share button. A missing extra or any other text
        // leaves it visible; the privacy and agreement pages opened from the account screen pass
        // "gone".
        findViewById(R.id.right_tv).setVisibility((share!=null && share.equals("gone")) ? View.GONE : View.VISIBLE);

        // Unlike title, url gets no default, so it is used exactly as the caller passed it.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title") == null ? "" : getIntent().getStringExtra("title");
        web = findViewById(R.id.webview);
        // 清除WebView缓存
        web.clearCache(true);
        //启用webview对js语句的使用
        web.getSettings().setJavaScriptEnabled(true);
        //开启DOM
        web.getSettings().setDomStorageEnabled(true);
        //适配
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setLoadWithOverviewMode(true);
        //将本地类中的方法暴露给js（只对本应用自己的页面）参数1：本地类 参数2：js中使用的名字
        final JsBridge bridge = new JsBridge(this, web);
        // exposeTo receives the first URL here and every later URL in the client callbacks below,
        // so the bridge is kept in step with the page being loaded.
        bridge.exposeTo(url);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                // weixin:// 和 pinduoduo:// 开头的链接交给外部应用打开
                Log.e("测试", currentUrl + "====shouldOverrideUrlLoading====" + url);
                bridge.exposeTo(url);
                // Returning true stops the WebView from trying to load these schemes itself. If no
                // app can take the intent, the exception is dropped and the link is still
                // consumed.
                if (url.startsWith("weixin://") || url.startsWith("pinduoduo://")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                    }
                    return true;
                }else if (url.startsWith("openapp.jdmobile://") && PackageUtils.isAppInstalled(WebViewActivity.this, "com.jingdong.app.mall")) {
                    ShoppingService.getInstance().openJdWebView(WebViewActivity.this, url);
                } else if (currentUrl != null && currentUrl.equals(url)) {
                    wv.loadUrl(url);
                } else {
                    // Every other URL gets the default WebViewClient handling.
                    return super.shouldOverrideUrlLoading(wv, url);
                }
                return true;
            }

            //监听WebView是否加载完成
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("测试", "====onPageFinished====" + url);

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("测试", title+"====onPageStarted====" + url);
                currentUrl = url;
                bridge.exposeTo(url); // back and forward start pages without asking shouldOverrideUrlLoading
            }

            //证书校验失败时取消加载
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error stops the load, and there is no path that calls proceed.
                sslErrorHandler.cancel();
            }
        });
        web.setWebChromeClient(new WebChromeClient());
        // A non-empty title means a plain page, so the URL is loaded directly. An empty title
        // takes the SDK path with the title bar hidden.
        if (!title.equals("")) {
            webTitleView.setText(title);
            web.loadUrl(url);

        } else {
            titleLayout.setVisibility(View.GONE) ;
            // Downloads are only handled in this branch. The file URL is handed to any app that
            // can view it, through a browsable VIEW intent, instead of being fetched by the
            // WebView.
            web.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                            long contentLength) {
                    //指定下载地址
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);
                }
            });
            // These show parameters, the taoke parameters and the empty exParams map all go
            // unchanged into openByUrl below.
            AlibcShowParams showParams = new AlibcShowParams();
            showParams.setOpenType(OpenType.Native);
            showParams.setClientType("taobao");
            showParams.setBackUrl("com.qualeto.view.activity.MainActivity");

            // 淘客返点设置，PID 为淘客备案生成的PID
            AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
            taokeParams.setPid("YOUR_TAOKE_PID");

            // 根据URL打开
            HashMap<String, String> exParams = new HashMap<>();
            AlibcTrade.openByUrl(WebViewActivity.this, "", url, web,
                    new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                            // Returning false lets the WebView load the URL itself once the bridge
                            // has been given it.
                            bridge.exposeTo(url); // e.g. Taobao's authorisation returning to the app's own page
                            return false;
                        }
                    }, new WebChromeClient(), showParams, taokeParams, exParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult tradeResult) {
                            //交易成功回调
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            ToastUtil.showToast("code=" + code + ", msg=" + msg);
                            if (code == -1) {
                                ToastUtil.showToast(msg);
                            }
                        }
                    });

        }
    }

    //对返回键进行监听
    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the activity only when there is no
        // earlier page.
        if (web.canGoBack()) {
            web.goBack();
        } else {
            WebViewActivity.this.finish();
        }
    }


    private void showShareDialog() {
        if (!CommonUtils.checkLogin(this, true)) {
            return;
        }
        String fx_url = url;
        // Everything from the first "token=" onward is dropped, so the token value never appears
        // in the shared link.
        if (url.contains("token=")) {
            fx_url = url.split("token=")[0];
        }
        if (fx_url.contains("?")) {
            fx_url = fx_url + (fx_url.endsWith("?") || fx_url.endsWith("&") ? "" : "&") + "is_app=0&is_share=1&share_id=";
        } else {
            fx_url = fx_url + "?is_app=0&is_share=1&share_id=";
        }
        // Each pass adds one digit from 0 to 9, so share_id starts with exactly five random
        // digits, joined to the user id with no separator.
        for (int i = 0; i < 5; i++) {
            int rand = (int) (Math.random() * 10);
            fx_url = fx_url + rand;
        }

        // This line is reached only after checkLogin returned true above.
        fx_url = fx_url + MyApplication.getInstance().userInfo.userId;
        System.out.println(fx_url);
        shareDialog.showH5ShareDialog(title, "领券下单立减，下单后还能拿现金返利，可提现至支付宝账号", fx_url);
        shareDialog.show();
    }

    @Override
    public final void handleEvent(Payload e) {
        super.handleEvent(e);
        // toFirst is tested on subtitle before any title key, so such a payload finishes the page
        // whatever its title. The branches are exclusive, and an unmatched payload gets only the
        // base handling.
        if (e.subtitle.equals("toFirst")) {
            finish();
        } else if (e.title.equals("h5_to_back")) {
            onBackPressed();
        } else if (e.title.equals("to_share")) {
            showShareDialog();
        } else if (e.title.equals("new_people_share")) {
            String shareText = "下载淘享惠APP独享首单0元购，领券下单立减，下单后还能拿现金返利，可提现至支付宝账号";
            // For this key the subtitle carries the link to share rather than a command.
            shareDialog.showH5ShareDialog("淘享惠app-新人免单", shareText, e.subtitle);
            shareDialog.show();
        } else if (e.title.equals("hidetitle")) {
            StatusBarUtil.setStatusBarTransparent(WebViewActivity.this, false, null);
            titleLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.webview_activity;
    }


    @Override
    public final void setFirstBackground() {
        // Colours are chosen by exact title match. 限时抢购 uses a drawable for both bars, the other
        // listed titles use a fixed hex colour, and an unlisted or empty title falls back to the
        // base class.
        if (title.equals("限时抢购")) {
            StatusBarUtil.setStatusBarBackgroundResource(this, R.drawable.xsqg_title_bg);
            titleLayout.setBackground(getDrawable(R.drawable.xsqg_title_bg));
        } else if (title.equals("品牌好货")) {
            StatusBarUtil.setStatusBarColor(this, Color.parseColor("#7146d5"));
            titleLayout.setBackgroundColor(Color.parseColor("#7146d5"));
        } else if (title.equals("聚划算")) {
            StatusBarUtil.setStatusBarColor(this, Color.parseColor("#5057FF"));
            titleLayout.setBackgroundColor(Color.parseColor("#5057FF"));
        } else if (title.equals("折上折")) {
            StatusBarUtil.setStatusBarColor(this, Color.parseColor("#AA00FF"));
            titleLayout.setBackgroundColor(Color.parseColor("#AA00FF"));
        } else if (title.equals("猫超好货")) {
            StatusBarUtil.setStatusBarColor(this, Color.parseColor("#6AAB51"));
            titleLayout.setBackgroundColor(Color.parseColor("#6AAB51"));
        } else if (title.equals("热销专场")) {
            StatusBarUtil.setStatusBarColor(this, Color.parseColor("#FF8995"));
            titleLayout.setBackgroundColor(Color.parseColor("#FF8995"));
        } else if (title.equals("实时线报")) {
            StatusBarUtil.setStatusBarColor(this, Color.parseColor("#FF639A"));
            titleLayout.setBackgroundColor(Color.parseColor("#FF639A"));
        }
        else if(title.equals("全网特惠")){
            StatusBarUtil.setStatusBarColor(this, Color.parseColor("#DA2601"));
            titleLayout.setBackgroundColor(Color.parseColor("#DA2601"));
        }
        else if(title.equals("超值买返购")){
            StatusBarUtil.setStatusBarColor(this, Color.parseColor("#FF3F18"));
            titleLayout.setBackgroundColor(Color.parseColor("#FF3F18"));
        }
        else if(title.equals("偏远包邮")){
            StatusBarUtil.setStatusBarColor(this, Color.parseColor("#4395F8"));
            titleLayout.setBackgroundColor(Color.parseColor("#4395F8"));
        }
        else {
            super.setFirstBackground();
        }
    }

    @Override
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.back_left_tv:
                onBackPressed();
                break;
            case R.id.right_tv:
                showShareDialog();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ClipboardUtil.copyToClipboard("");
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs whenever focus is gained or lost, so the bar colours are reapplied each time. The
        // superclass method is not called.
        setFirstBackground();


    }
}
