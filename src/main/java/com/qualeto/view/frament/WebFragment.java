/*
 * Shows one web page in a WebView, taking the start address from the "url" fragment argument read
 * in onAttach and loading it at the end of initView. Each address the view is about to show is
 * passed to JsBridge.exposeTo, so the bridge is always told the current page. Links starting with
 * "http" stay in this view, two app schemes are handed to the system, and every other scheme is
 * dropped. The back control steps through the WebView history before it closes the host activity.
 */
package com.qualeto.view.frament;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualeto.R;
import com.qualeto.util.JsBridge;
import com.qualeto.view.base.BaseLazyLoadFragment;

// 此片段为了 先用WebView来实现里面的页面
public class WebFragment extends BaseLazyLoadFragment {
    private WebView webView;

    private String url;


    @Override
    public void loadData() {

    }

    @Override
    public void initView(View rootView) {
        webView = rootView.findViewById(R.id.webview);

        // 清除 WebView 的缓存
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 下面俩行是让页面自适应手机屏幕分辨率 布局更好看
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 添加一个JS交互的对象，H5 里通过 window.tb 调用（只对本应用自己的页面）
        final JsBridge bridge = new JsBridge(activity, webView);
        // The bridge gets the start address before loadUrl runs, and every later navigation is
        // reported again in onPageStarted and shouldOverrideUrlLoading.
        bridge.exposeTo(url);
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels that load, and the user is never asked whether to
                // continue.
                sslErrorHandler.cancel();
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                Log.e("测试", "====onPageFinished====" + s);
            }

            @Override
            public void onPageStarted(WebView webView, String curUrl, Bitmap bitmap) {
                super.onPageStarted(webView, curUrl, bitmap);
                Log.e("测试", "====onPageStarted====" + curUrl);
                bridge.exposeTo(curUrl); // back and forward start pages without asking shouldOverrideUrlLoading
            }

            //处理网页跳转
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String curUrl) {
                Log.e("测试", "====shouldOverrideUrlLoading====" + curUrl);
                // Both http and https match this prefix. The page is loaded here with loadUrl, and
                // the true returned below stops the WebView from loading it a second time.
                if (curUrl.startsWith("http")) {
                    bridge.exposeTo(curUrl);
                    view.loadUrl(curUrl);
                } else if (curUrl.startsWith("weixin://") || curUrl.startsWith("pinduoduo://")) {

                    try {

                        // The scheme is opened as an ACTION_VIEW intent. If no app handles it,
                        // startActivity throws and the exception is swallowed.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(curUrl));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {

                    }

                }

                // Every other scheme, and a failed app launch, is consumed here, so the WebView
                // never tries to open it.
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    public void initListeners(View rootView) {
        super.initListeners(rootView);
        rootView.findViewById(R.id.back_left_tv).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires arguments that contain "url". onAttach runs before initView, so url is set by
        // the time it is loaded.
        url = getArguments().getString("url");
    }

    @Override
    public void onClick(View v) {
        // 处理返回事件
        if (v.getId() == R.id.back_left_tv) {
            if(webView.canGoBack()){
                webView.goBack();
            }else{
                activity.finish();
            }
        }
    }
}
