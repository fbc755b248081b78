/*
 * Connects a WebView page's JavaScript to the app. exposeTo registers this object under the name
 * tb only for https pages on the listed hosts, and the annotated methods then serve the page's
 * calls. Most calls post a tagged Payload on EventBus, start an Activity, or hand the work to
 * ShoppingService. Calls that answer the page load a javascript: URL into the same WebView. These
 * methods are invoked on a background thread, which is why every WebView call is wrapped in
 * webView.post.
 */
package com.qualeto.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.qualeto.app.MyApplication;
import com.qualeto.callback.ResultCallback;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.model.UserInfo;
import com.qualeto.http.ShoppingService;
import com.qualeto.view.activity.ProductDetailsActivity;
import com.qualeto.view.activity.WebViewActivity;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;


public final class JsBridge {
    /** The hosts of the app's own pages: only these, over https, may call the bridge. */
    private static final List<String> OWN_HOSTS = Arrays.asList("app.example", "shop.example", "api.shop.example", "rebate.example", "www.rebate-app.example");

    /**
     * The Activity serves as the context for intents and login checks, and it is finished by auth.
     */
    Activity activity;

    WebView webView;

    /**
     * 把Activity和WebView传过来
     * @param activity
     * @param webView
     */
    public JsBridge(Activity activity, WebView webView) {
        this.activity=activity;
        this.webView=webView;
    }

    /** Adds the bridge as "tb" before one of the app's own pages loads, and takes it away before any other page. */
    public final void exposeTo(String url) {
        // Uri.parse does not validate, so a relative or malformed url has a null scheme or host
        // and takes the removal branch. Hosts must match exactly, so unlisted subdomains are
        // removed too. addJavascriptInterface only affects pages loaded afterwards.
        Uri uri = Uri.parse(url);
        if ("https".equals(uri.getScheme()) && OWN_HOSTS.contains(uri.getHost())) {
            webView.addJavascriptInterface(this, "tb");
        } else {
            webView.removeJavascriptInterface("tb");
        }
    }

    /**
     * Forwards the page's result as a Payload tagged tb, then finishes the hosting Activity, so
     * the page closes after one call.
     */
    @JavascriptInterface
    public final void auth(String result){
        ToastUtil.showToast("淘宝授权");
        EventBus.getDefault().post(new Payload(result,"tb"));
        activity.finish();

    }

    /**
     * 用来启动淘宝
     */
    @JavascriptInterface
    public final void openTB(){
        CommonUtils.openTaobao();
    }

    /**
     * 用来展示商品信息
     * @param goodsId
     * @param platform
     */
    @JavascriptInterface
    public final void toGoodsMessage(String goodsId,String platform,String  activity_type){
        // The two-argument overload passes an empty activity_type, so the detail screen always
        // receives all three extras.
        Intent intent=new Intent(activity, ProductDetailsActivity.class);
        intent.putExtra("goodsID",goodsId);
        intent.putExtra("platform",platform);
        intent.putExtra("activity_type",activity_type);
        activity.startActivity(intent);
    }

    /**
     * 用来展示商品信息
     * @param goodsId
     * @param platform
     */
    @JavascriptInterface
    public final void toGoodsMessage(String goodsId,String platform){
        toGoodsMessage(goodsId,platform,"");
    }

    /**
     * 根据平台和连接也跳转商品详情
     * @param linkUrl
     * @param platform
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @JavascriptInterface
    public final void getGoodsUrl(String linkUrl,String platform){
        // Returns without action when CommonUtils.checkLogin reports false; the same check guards
        // the token, user-info and tb-type calls.
        if(!CommonUtils.checkLogin(activity,true)){
            return;
        }
        ShoppingService.getInstance().buyTaobaoItem(activity,linkUrl,platform);
    }

    /**
     * 用来获取用户token
     */
    @JavascriptInterface
    public final void sendTokenToJs(){
        if(!CommonUtils.checkLogin(activity,true)){
            return;
        }

        // loadUrl must run on the WebView's thread, not the bridge thread this method is called
        // on. The page must define a global getUserToken to receive the value.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:getUserToken('"+ MyApplication.getInstance().userInfo.token +"')");
            }
        });

    }

    /**
     * 用来获取用户的某项信息(key)
     * @param key
     */
    @JavascriptInterface
    public final void sendUserInfoToJs(String key){
        if(!CommonUtils.checkLogin(activity,true)){
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Gson gson=new Gson();
                    UserInfo userInfo=MyApplication.getInstance().userInfo;
                    String result;
                    if(userInfo==null){
                        JsonElement jsonElement=JsonNull.INSTANCE;
                        StringWriter sw = new StringWriter();
                        gson.toJson(jsonElement,sw);
                        result = sw.toString();
                    }else{
                        result=gson.toJson(userInfo);
                    }

                    // The user object is serialised with Gson and reparsed so one field can be
                    // read by name; for key token, the page receives getUserInfo('token', value).
                    // A null user produces the JSON text null, which JSONObject rejects, and an
                    // absent key makes getString throw; both land in the catch, so the page gets
                    // no reply.
                    JSONObject jsonObject=new JSONObject(result);
                    webView.loadUrl("javascript:getUserInfo('"+ key +"','"+jsonObject.getString(key)+"')");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 用来将消息发送到apk
     * @param text
     */
    @JavascriptInterface
    public final void newPeopleshare(String text){
        // Passes the page's text through unchanged under new_people_share.
        EventBus.getDefault().post(new Payload(text,"new_people_share"));
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public final void share(){
        // This and the next two calls only post a tagged Payload; what follows depends on the
        // subscribers for that tag.
        EventBus.getDefault().post(new Payload("to_share","to_share"));
    }

    /**
     * 跳转到搜索
     */
    @JavascriptInterface
    public final void toSearch(int position){
        EventBus.getDefault().post(new Payload(position,"to_search"));
    }

    @JavascriptInterface
    public final void back(){
        EventBus.getDefault().post(new Payload("to_back","h5_to_back"));
    }


    /**
     * 获取状态栏高度
     */
    @JavascriptInterface
    public final void getStatusBarHeight(){

        webView.post(new Runnable() {
            @Override
            public void run() {
                // Posts hidetitle before replying, so every height request also emits that event.
                // The height reaches the page's getStatusBarHeight as a quoted string.
                EventBus.getDefault().post(new Payload("hidetitle","hidetitle"));
                webView.loadUrl("javascript:getStatusBarHeight('"+ StatusBarUtil.getStatusBarHeight(activity) +"')");
            }
        });
    }

    @JavascriptInterface
    public final void openJD(String url){
        // Handed straight to ShoppingService, with no login check, unlike getGoodsUrl.
        ShoppingService.getInstance().openJdWebView(activity,url);
    }


    @JavascriptInterface
    public final void openPinDuoDuo(String url){
        ShoppingService.getInstance().openPinduoduo(activity,url);
    }

    @JavascriptInterface
    public final void h5ZhuanTi(String url, String type, String title, String fenlei_id){
        // type picks the route. AppPaga treats url as an Activity class name in this app's
        // package, tb requires login first, and jd and wph convert the link. pdd reads two ids
        // from fenlei_id. Anything else opens url in WebViewActivity with the given title.
        if(type.equals("AppPaga")){
            Intent intent=new Intent();
            intent.setClassName(activity,url);
            activity.startActivity(intent);
        }else if(type.equals("tb")){
            if(!CommonUtils.checkLogin(activity,true)){
                return;
            }
            ShoppingService.getInstance().openTaobao(activity,url);
        }else if(type.equals("jd")||type.equals("wph")){
            ShoppingService.getInstance().convertChannelLink(activity,type,url);
        }else if(type.equals("pdd")){
            // fenlei_id must hold at least two comma-separated values: "3,42" gives ids[0] 3 and
            // ids[1] 42.
            String[] ids=fenlei_id.split(",");
            ShoppingService.getInstance().convertPddLink(activity, "pdd", null, ids[0], ids[1], new ResultCallback<ShareInfoResponse>() {

                @Override
                public void onSuccess(ShareInfoResponse shareInfoResponse) {
                    // The loading dialog is dismissed on both success and error.
                    LoadingDialog.getInstance().dismiss();
                    Intent intent;

                    // Only when the first id is 3 and the com.xunmeng.pinduoduo package is
                    // installed is the link opened in that app. Its URL then has every https
                    // occurrence replaced by the pinduoduo scheme. Otherwise the URL opens in
                    // WebViewActivity under the page's title.
                    if(ids[0].equals("3") && PackageUtils.isAppInstalled(activity, "com.xunmeng.pinduoduo")){
                        intent=new Intent(Intent.ACTION_VIEW, Uri.parse(shareInfoResponse.info.url.replace("https", "pinduoduo")));
                    }else{
                        intent=new Intent(activity, WebViewActivity.class);
                        intent.putExtra("title",title);
                        intent.putExtra("url",shareInfoResponse.info.url);
                    }

                    activity.startActivity(intent);
                }

                @Override
                public void onError(String errorMessage) {
                    LoadingDialog.getInstance().dismiss();
                }
            });

        }else{
            Intent intent=new Intent(activity, WebViewActivity.class);
            intent.putExtra("title",title);
            intent.putExtra("url",url);
            activity.startActivity(intent);
        }

    }
    @JavascriptInterface
    public final void pinDuoDuoSQ(String url){
        // Opens url in WebViewActivity under a fixed title, with no host or login check.
        Intent intent=new Intent(activity, WebViewActivity.class);
        intent.putExtra("title","拼多多");
        intent.putExtra("url",url);
        activity.startActivity(intent);
    }

}
