/*
 * Builds GET requests to the shop API and opens shopping apps, or an in-app web page, with the
 * links those requests return. Every request goes through params, which sorts the query and adds
 * the login token. It then goes through get, which gives the URL from UrlBuilder to a fresh
 * HttpUtils and wraps the caller's ResultCallback in ApiResponseHandler, so callbacks run on the
 * main thread. Link-opening methods show LoadingDialog first and dismiss it on both outcomes. The
 * open helpers use a native app when PackageUtils reports it installed, and otherwise fall back to
 * WebViewActivity.
 */
package com.qualeto.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qualeto.app.MyApplication;
import com.qualeto.callback.ResultCallback;
import com.qualeto.model.ChannelResponse;
import com.qualeto.model.CouponResponse;
import com.qualeto.model.GoodsDetailResponse;
import com.qualeto.model.GoodsSearchResponse;
import com.qualeto.model.LikeListResponse;
import com.qualeto.model.RankResponse;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.model.ShortUrlResponse;
import com.qualeto.model.VersionResponse;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.KvStore;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.PackageUtils;
import com.qualeto.util.Payload;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.activity.WebViewActivity;
import com.qualeto.view.cuscom.AppDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.TreeMap;

/**
 * 商品、转链与打开各平台的请求
 */
public final class ShoppingService {
    /**
     * Base for every path passed to get; convertChannelLink targets a different host and does not
     * use it.
     */
    private static final String API = "https://api.shop.example/api/";
    private static ShoppingService instance;

    /**
     * Lazy singleton, synchronized so threads racing on the first call still share one instance;
     * the instance keeps no fields of its own.
     */
    public static synchronized ShoppingService getInstance() {
        if (instance == null) {
            instance = new ShoppingService();
        }
        return instance;
    }

    /**
     * 参数按键排序；登录后带上 token
     */
    private static TreeMap<String, String> params(String... kv) {
        // A TreeMap iterates keys alphabetically, so the query comes out sorted whatever order the
        // pairs were passed in.
        TreeMap<String, String> params = new TreeMap<>();
        // kv is read as key, value pairs, and an odd length throws ArrayIndexOutOfBoundsException
        // on the last key. Example: params("b", "x y", "a", null) yields {a="", b="x%20y"}.
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1] == null ? "" : Uri.encode(kv[i + 1]));
        }
        // The token goes in last, so it overwrites any "token" pair in kv; it is left out entirely
        // while no user is logged in.
        if (MyApplication.getInstance().userInfo != null) {
            params.put("token", MyApplication.getInstance().userInfo.token);
        }
        return params;
    }

    private void get(String path, TreeMap<String, String> params, Class<?> responseClass, ResultCallback callback) {
        // A new HttpUtils for each request, because the request reads its fields on a background
        // thread and concurrent calls must not share them.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.url = UrlBuilder.buildUrl(API + path, params);
        httpUtils.responseClass = responseClass;
        // Milliseconds, so 20 s; the connect timeout keeps HttpURLConnection's default.
        httpUtils.readTimeout = 20000;
        httpUtils.get(new ApiResponseHandler(this, callback));
    }

    private static void openWeb(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The title extra is added only when given; openTaobao passes null to get an untitled
        // page.
        if (title != null) {
            intent.putExtra("title", title);
        }
        intent.putExtra("url", url);
        // A context that is not an Activity has no task to start into, and startActivity fails
        // there unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void openView(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 淘宝商品：换成高佣链接后打开淘宝
     */
    public void buyTaobaoItem(Context context, String itemId, String activityId) {
        // Passes an empty activity_type, the same value params would send for null.
        requestTbkLink(context, itemId, activityId, "");
    }

    public void requestTbkLink(final Context context, String goodsId, String activityId, String activityType) {
        // The dialog needs an Activity, so from other contexts the request runs without one;
        // dismiss is still called on both outcomes.
        if (context instanceof Activity) {
            LoadingDialog.show((Activity) context, "Loading...");
        }
        get("tbk/gy", params("item_id", goodsId, "activity_id", activityId, "activity_type", activityType),
                CouponResponse.class, new ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        LoadingDialog.dismiss();
                        CouponResponse response = (CouponResponse) o;
                        // statusCode 1 is success; any other value shows the server's message and
                        // opens nothing.
                        if (response.statusCode == 1) {
                            // The nested link goes to openTaobao, so the choice between app and
                            // web is made there.
                            openTaobao(context, response.data.data.couponClickUrl);
                        } else {
                            ToastUtil.showToast(response.message);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        LoadingDialog.dismiss();
                        ToastUtil.showToast(message);
                    }
                });
    }

    /**
     * 京东、拼多多、唯品会商品的推广链接
     */
    public void requestRecommendLink(Context context, String platform, String couponUrl, String goodsId, ResultCallback callback) {
        get("tbk/recommendLink", params("platform", platform, "coupon_url", couponUrl, "goods_id", goodsId),
                ShareInfoResponse.class, callback);
    }

    /**
     * 已安装京东时打开 openapp.jdmobile 链接，否则在网页中打开
     */
    public void openJdWebView(Context context, String url) {
        // Both conditions are required: only openapp.jdmobile URLs go to the app, and only when it
        // is installed, so an https URL always opens in the web page. url must not be null.
        if (url.startsWith("openapp.jdmobile://") && PackageUtils.isAppInstalled(context, "com.jingdong.app.mall")) {
            openView(context, url);
        } else {
            openWeb(context, "京东", url);
        }
    }

    public void openPinduoduo(Context context, String url) {
        if (PackageUtils.isAppInstalled(context, "com.xunmeng.pinduoduo")) {
            openView(context, url.replace("https", "pinduoduo"));
        } else {
            openWeb(context, "拼多多", url);
        }
    }

    /**
     * 已安装淘宝时用 taobao:// 打开，否则交给百川（无标题的网页）
     */
    public void openTaobao(Context context, String url) {
        // The scheme path needs an Activity, so any other context always gets the web page, even
        // with the app installed.
        if (context instanceof Activity && PackageUtils.isAppInstalled(context, "com.taobao.taobao")) {
            openTaobaoScheme((Activity) context, url);
        } else {
            openWeb(context, null, url);
        }
    }

    public static void openTaobaoScheme(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("^https?://", "taobao://"))));
    }

    /**
     * 京东、唯品会的频道链接转成推广链接后打开
     */
    public void convertChannelLink(final Activity activity, final String type, String url) {
        LoadingDialog.show(activity, "Loading...");
        HttpUtils httpUtils = new HttpUtils();
        // Because the host differs from API, the request is built here instead of through get, but
        // it still uses params and so carries the token.
        httpUtils.url = UrlBuilder.buildUrl("https://rebate.example/api/channel/magicLink",
                params("url_type", type, "content", url));
        httpUtils.responseClass = ShortUrlResponse.class;
        httpUtils.readTimeout = 20000;
        httpUtils.get(new ApiResponseHandler(this, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                LoadingDialog.dismiss();
                ShortUrlResponse response = (ShortUrlResponse) o;
                // Any code other than 1 only closes the dialog; the user sees no message.
                if (response.code != 1) {
                    return;
                }
                // Only "jd" is tested; every other type is handled as a vipshop link.
                if (type.equals("jd")) {
                    openJdWebView(activity, response.data.longUrl);
                } else if (PackageUtils.isAppInstalled(activity, "com.achievo.vipshop")) {
                    openView(activity, response.data.longUrl);
                } else {
                    openWeb(activity, "唯品会", response.data.longUrl);
                }
            }

            @Override
            public void onError(String message) {
                // Failures only close the dialog; nothing is shown.
                LoadingDialog.dismiss();
            }
        }));
    }

    /**
     * 拼多多频道或商品的推广链接（info.url）
     */
    public void convertPddLink(Activity activity, String platform, String goodsId, String type, String resourceId, ResultCallback callback) {
        get("tbk/pddResourceUrl", params("platform", platform, "goods_id", goodsId, "type", type, "resource_id", resourceId),
                ShareInfoResponse.class, callback);
    }

    public void openPddLink(final Activity activity, final String title, String url, final String type, String id) {
        LoadingDialog.show(activity, "Loading...");
        // goodsId is passed as null, which params sends as an empty goods_id; type and resource_id
        // select the resource.
        convertPddLink(activity, "pdd", null, type, id, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                LoadingDialog.dismiss();
                ShareInfoResponse response = (ShareInfoResponse) o;
                // Only type "3" may open the app; every other type opens info.url in the web page
                // under the given title.
                if (type.equals("3") && PackageUtils.isAppInstalled(activity, "com.xunmeng.pinduoduo")) {
                    openView(activity, response.info.url.replace("https", "pinduoduo"));
                } else {
                    openWeb(activity, title, response.info.url);
                }
            }

            @Override
            public void onError(String message) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * 未读消息、未领邀请奖励与每日奖励
     */
    public void loadRemindInforms(ResultCallback callback) {
        get("informs/remindInforms", params(), ShareInfoResponse.class, callback);
    }

    /**
     * 抖货短视频商品：list 带频道，rank 为榜单；page 为下一页的 min_id
     */
    public void loadTrillList(String mode, String cid, String sort, int page, String pageSize, ResultCallback callback) {
        get("index/trillGoodsList", params("mode", mode, "cid", cid, "sort", sort, "min_id", String.valueOf(page), "size", pageSize),
                ChannelResponse.class, callback);
    }

    /**
     * The page size is fixed at 20; page and type are sent as page and cut.
     */
    public void loadEverydayGoods(int page, String type, ResultCallback callback) {
        get("informs/getlisteverydaygoodsfind", params("page", String.valueOf(page), "limit", "20", "cut", type),
                LikeListResponse.class, callback);
    }

    /**
     * page is sent as its decimal string and the reply is parsed as GoodsSearchResponse.
     */
    public void loadHotGoods(String rankType, String cid, int page, ResultCallback callback) {
        get("tbk/rankingList", params("rank_type", rankType, "cid", cid, "page", String.valueOf(page)),
                GoodsSearchResponse.class, callback);
    }

    /**
     * All arguments arrive as strings; as with every params call, a null one is sent as an empty
     * value.
     */
    public void searchSuperGoods(String keyword, String page, String type, String sort, String hasCoupon, ResultCallback callback) {
        get("tbk/superSearch", params("keywords", keyword, "page", page, "type", type, "sort", sort, "has_coupon", hasCoupon),
                RankResponse.class, callback);
    }

    /**
     * sortDirection is sent as sort and sortField as sort_field; like searchSuperGoods, the reply
     * is a RankResponse.
     */
    public void searchTbkGoods(String keyword, String page, String platform, String sortDirection, String sortField,
                               String hasCoupon, ResultCallback callback) {
        get("tbk/goodsSearch", params("keywords", keyword, "page", page, "platform", platform, "sort", sortDirection,
                "sort_field", sortField, "has_coupon", hasCoupon), RankResponse.class, callback);
    }

    /**
     * Both detail calls parse into GoodsDetailResponse; this one takes a platform, while
     * loadDataokeGoodsDetails takes only a goods id.
     */
    public void loadTbkGoodsDetail(String platform, String goodsId, ResultCallback callback) {
        get("tbk/goodsDetail", params("platform", platform, "goods_id", goodsId), GoodsDetailResponse.class, callback);
    }

    public void loadDataokeGoodsDetails(String goodsId, ResultCallback callback) {
        get("tbk/dtkGoodsDetail", params("goods_id", goodsId), GoodsDetailResponse.class, callback);
    }

    /**
     * 有新版本时记下下载地址并弹出更新框，否则发出 "updata"/"isnew"
     */
    public void checkUpdate(final Activity activity) {
        get("index/appVersion", params(), VersionResponse.class, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                VersionResponse response = (VersionResponse) o;
                String installed = PackageUtils.getPackageInfo(activity.getPackageName()).versionName;
                // The dialog appears only when the server answers code 1 and newVersion sorts
                // after the installed versionName under String.compareTo.
                if (response.code == 1 && response.version.newVersion.compareTo(installed) > 0) {
                    // The download URL is saved under apkUrl in KvStore before the dialog is
                    // shown.
                    KvStore.putString("apkUrl", response.version.downloadUrl);
                    new AppDialog(activity, "update", "发现新版本 " + response.version.newVersion + "，是否更新？").show();
                } else {
                    // Posted both when no newer version exists and when code is not 1, so
                    // listeners cannot tell the two cases apart.
                    EventBus.getDefault().post(new Payload("isnew", "updata"));
                }
            }

            @Override
            public void onError(String message) {
                // Network failures only show a toast; no event is posted.
                ToastUtil.showToast(message);
            }
        });
    }
}
