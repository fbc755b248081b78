/*
 * Runs two kinds of background network work, chosen by the action string of each intent handled in
 * onHandleIntent. A "TBLM_SEARCH" intent looks up the keyword, and the platform if one is given,
 * then posts a Payload tagged "tb_search" on the default EventBus. That Payload carries either the
 * returned goods id or "fail". A "FANLI" intent starts two separate GETs: the list request sets
 * HhyxFragment.sHasLoaded and posts an "addFragment" Payload, and the rate request stores the rate
 * in KvStore and on the application instance. Results reach other code only through EventBus, that
 * static flag and the shared application state, and any other action is ignored.
 */
package com.qualeto.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.qualeto.app.MyApplication;
import com.qualeto.model.LikeListResponse;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.KvStore;
import com.qualeto.util.Payload;
import com.qualeto.view.frament.HhyxFragment;

import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public class MyIntentService extends IntentService {


    /**
     * IntentService needs a name for its worker thread, so the constructor passes a fixed one.
     */
    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("MyIntentService", "onCreate: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("MyIntentService", "onDestroy: ");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.e("MyIntentService", "onHandleIntent: ");

        if (intent != null) {
            final String action = intent.getAction();

            // The keyword is URL-encoded into the query, and the platform parameter is appended
            // only when that extra is present, so a null platform gives a URL with tpwd alone.
            if ("TBLM_SEARCH".equals(action)) {

                final String keyword = intent.getExtras().getString("SEARCH_KWD");
                final String platform = intent.getExtras().getString("platform");
                Log.e("MyIntentService",keyword);
                String url;
                if (platform==null){
                   url = "https://api.shop.example/api/tbk/tpwdQuery?tpwd=" + Uri.encode(keyword);
                }else {
                    url = "https://api.shop.example/api/tbk/tpwdQuery?tpwd=" + Uri.encode(keyword) +"&platform="+Uri.encode(platform);
                }

                HttpUtils httpUtils = new HttpUtils();
                httpUtils.url = url;
                httpUtils.responseClass = ShareInfoResponse.class;
                httpUtils.readTimeout = 20000;
                // When code is 1, the keyword and goods id are posted, with the platform added
                // only when one was given, so receivers get either the four-argument or the
                // three-argument Payload. Any other code posts "fail" in the goods-id slot. An
                // error is only printed, so no "tb_search" event is posted at all.
                httpUtils.get(new BaseCallback() {
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onSuccess(Object response) {
                        ShareInfoResponse shareInfoResponse = (ShareInfoResponse) response;
                        if (shareInfoResponse.code==1){
                            if (platform !=null ){
                                EventBus.getDefault().post(new Payload(keyword,shareInfoResponse.info.goodsId,platform,"tb_search"));
                            }else {
                                EventBus.getDefault().post(new Payload(keyword,shareInfoResponse.info.goodsId, "tb_search"));
                            }
                        }else {
                            EventBus.getDefault().post(new Payload(keyword,"fail","tb_search"));
                        }
                    }
                    @Override
                    public void onError(String error) {
                        System.out.println("淘口令搜索异常：" + error);

                    }
                });

            }else if ("FANLI".equals(action)){
                // TreeMap keeps the parameters in key order (cut, limit, page, token), so
                // UrlBuilder always receives them in the same order. The token is included only
                // when userInfo is set.
                TreeMap<String, String> params = new TreeMap<>();
                params.put("page", "1");
                params.put("limit", "20");
                params.put("cut", "0");
                if (MyApplication.getInstance().userInfo!=null){
                    params.put("token", MyApplication.getInstance().userInfo.token);
                }

                String url = UrlBuilder.buildUrl("https://api.shop.example/api/informs/getlisteverydaygoodsfind", params);
                HttpUtils httpUtils=new HttpUtils();
                httpUtils.url = url;
                httpUtils.responseClass = LikeListResponse.class;
                httpUtils.readTimeout = 20000;
                httpUtils.get(new BaseCallback() {
                    @Override
                    public void onSuccess(Object response) {

                        LikeListResponse likeListResponse = (LikeListResponse) response;
                        // The flag is true only when statusCode is 1 and the goods list is
                        // non-empty. The "addFragment" event is posted on every success either way
                        // and carries no result itself.
                        HhyxFragment.sHasLoaded = likeListResponse.statusCode == 1 && likeListResponse.goods.size() > 0;

                        EventBus.getDefault().post(new Payload("addFragment","fromService"));
                    }

                    @Override
                    public void onError(String error) {

                    }
                });

                // The rate request is started right after the list request and uses neither its
                // result nor its state.
                HttpUtils rateHttpUtils=new HttpUtils();
                rateHttpUtils.url = "https://api.shop.example/api/tbk/fanliRate";
                rateHttpUtils.responseClass = ShareInfoResponse.class;
                rateHttpUtils.readTimeout = 20000;
                rateHttpUtils.get(new BaseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        ShareInfoResponse rateInfoResponse = (ShareInfoResponse) response;
                        // Only code 1 updates the rate, written both to KvStore under "fanli" and
                        // to the in-memory application field. On any other code or on error, the
                        // earlier values stay.
                        if (rateInfoResponse.code == 1){
                            KvStore.putDouble("fanli", rateInfoResponse.info.fanliRate);
                            MyApplication.getInstance().fanliRate = rateInfoResponse.info.fanliRate;
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                });

            }
        }

    }



    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e("MyIntentService", "onStart: ");
    }

    /**
     * Logs, then defers to IntentService, which queues the intent for onHandleIntent and returns
     * its default restart mode.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        Log.e("MyIntentService", "onStartCommand: ");

        return super.onStartCommand(intent, flags, startId);
    }
}
