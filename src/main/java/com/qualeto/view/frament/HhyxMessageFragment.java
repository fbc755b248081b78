/*
 * Shows one goods item passed in through the arguments. initView fills the price and title views,
 * and loadData then sends three independent GET requests: one that increments and returns the view
 * count, one for the material list, and one for the rows of the vertical scrolling list. Materials
 * are not added all at once: a Timer posts addItemTask to the handler, which inflates the next
 * material using the layout's child count as its index and animates it in. A tapped picture or
 * video opens the full-screen overlay, which shares playIcon and videoView with onClick and the
 * video touch listener. An EventBus "download" event saves every picture or video material.
 */
package com.qualeto.view.frament;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.LikeListResponse;
import com.qualeto.model.MessageResponse;
import com.qualeto.model.NameResponse;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.http.ShoppingService;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.ClipboardUtil;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.ImageSaveUtil;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.Payload;
import com.qualeto.util.PermissionHelper;
import com.qualeto.util.StringUtil;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.activity.ProductDetailsActivity;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.qualeto.view.cuscom.CircleShapeImageView;
import com.qualeto.view.cuscom.ShareDialog;
import com.qualeto.view.cuscom.VerticalScrolledListview;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

/**
 * goods is only read back from the arguments in onAttach, so instances must come from newInstance;
 * initView, loadData and onClick all dereference goods without a null check.
 */
public class HhyxMessageFragment extends BaseLazyLoadFragment {
    /**
     * 数据信息
     */
    private LikeListResponse.LikeGoods goods;
    //商品主图
    private CircleShapeImageView mainPic;
    private TextView titleText, actualPriceText, originalPriceText, couponPriceText, commissionRateText, shareText, buyNowText;
    TextView viewCountText;
    /**
     * The Timer thread must not touch views, so it posts addItemTask through this Handler to the
     * looper the Handler was bound to when the fragment was constructed.
     */
    public Handler handler = new Handler();
    /**
     * Filled by the buy click from the part of couponLink after "activityId="; it stays null when
     * the link has no such part.
     */
    private String activityId;
    private SimpleDraweeView rightImage;

    /**
     * 素材信息
     */
    LinearLayout materialLayout;
    /**
     * Entry i of this list is shown as child i of materialLayout. addItemTask depends on that
     * pairing, so the list must not change while scrollTimer is running.
     */
    List<MessageResponse.MessageItem> materials = new ArrayList<>();
    /**
     * Set to null once every material has been added, which lets the TimerTask tell that it has
     * already cancelled.
     */
    public Timer scrollTimer;
    private ImageView bigImage, playIcon;
    private RelativeLayout bigLayout;
    private NestedScrollView scrollView;
    ImageView likeIcon;
    private VideoView videoView;
    /**
     * 滚动商品
     */
    public VerticalScrolledListview productList;
    List<NameResponse.NameItem> products = new ArrayList<>();

    /**
     * Serializes goods under "hhyx_goods", the same key onAttach uses to read it back.
     */
    public static HhyxMessageFragment newInstance(LikeListResponse.LikeGoods goods) {
        HhyxMessageFragment fragment = new HhyxMessageFragment();
        Bundle args = new Bundle();
        args.putSerializable("hhyx_goods", goods);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void loadData() {
        //每次浏览量+1返回最新浏览量
        TreeMap<String, String> param = new TreeMap<>();
        param.put("index", String.valueOf(goods.id));
        // The TreeMap passes the parameters to UrlBuilder sorted by key.
        String url = UrlBuilder.buildUrl("https://api.example/api/informs/loogaddplusone", param);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.url = url;
        httpUtils.responseClass = ShareInfoResponse.class;
        httpUtils.readTimeout = 20000;
        httpUtils.get(new BaseCallback() {
            @Override
            public void onSuccess(Object t) {
                ShareInfoResponse data = (ShareInfoResponse)t;
                // This endpoint reports success in code, while the two other responses use
                // statusCode.
                if (data.code == 1){
                    // Replaces the lookNum text set in initView with the incremented count from
                    // the server.
                    viewCountText.setText(data.info.look + " 人观看 ");
                    // Posted only after the server confirms the increment, so EventBus subscribers
                    // see the new count.
                    EventBus.getDefault().post(new Payload("refresh_list", "HhyxMessageFragment"));
                }
            }

            @Override
            public void onError(String msg) {
            }
        });

        TreeMap<String, String> materialParams = new TreeMap<>();
        materialParams.put("item", goods.itemId);
        String materialUrl = UrlBuilder.buildUrl("https://api.example/api/informs/tbGoodsPerfectMaterialMsgList", materialParams);
        // The dialog covers only the material request and is dismissed on both success and error.
        LoadingDialog.getInstance().show(activity, "Loading...");
        HttpUtils materialHttpUtils = new HttpUtils();
        materialHttpUtils.url = materialUrl;
        materialHttpUtils.responseClass = MessageResponse.class;
        materialHttpUtils.readTimeout = 20000;
        materialHttpUtils.get(new BaseCallback() {
            @Override
            public void onSuccess(Object t) {
                MessageResponse data = (MessageResponse) t;
                LoadingDialog.getInstance().dismiss();
                if (data.statusCode == 1) {
                    materials.clear();
                    materials.addAll(data.items);
                    // A new Timer is created on every successful response. Example with 3
                    // materials: ticks at 500 ms, 3500 ms and 6500 ms add items 0, 1 and 2. At
                    // 9500 ms the child count is 3, which equals the size, so the timer cancels.
                    scrollTimer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            // With an empty list the first tick sees 0 == 0 and cancels, so
                            // nothing is added.
                            if (materialLayout.getChildCount() == materials.size()){//如果添加数量等于要添加的数量说明添加完素材，则执行下面的操作
                                if (scrollTimer != null) {//则取消当前的定时器，让它不在循环，否则会一直循环
                                    scrollTimer.cancel();
                                    scrollTimer = null;
                                }
                            }else{
                                // addItemTask is posted rather than called because this runs on
                                // the Timer's own thread.
                                handler.post(addItemTask);
                            }
                        }
                    };
                    scrollTimer.schedule(task, 500, 3000);
                }
            }

            @Override
            public void onError(String msg) {
                LoadingDialog.getInstance().dismiss();
            }
        });

        HttpUtils purchasesHttpUtils = new HttpUtils();
        purchasesHttpUtils.url = "https://api.example/api/informs/isMRYXSimulatePurchaseList";
        purchasesHttpUtils.responseClass = NameResponse.class;
        purchasesHttpUtils.readTimeout = 20000;
        purchasesHttpUtils.get(new BaseCallback() {
            @Override
            public void onSuccess(Object t) {
                NameResponse data = (NameResponse)t;
                if (data.statusCode == 1){
                    products.clear();
                    products.addAll(data.items);
                    // Only a response with statusCode 1 replaces the scrolling rows; on error the
                    // old data stays.
                    productList.setData(products);
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * Appends exactly one material per run, and picks it by materialLayout's current child count.
     * It must therefore run on the view thread and only while the child count is below
     * materials.size().
     */
    public Runnable addItemTask = new Runnable() {
        @Override
        public void run() {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.hhyx_message_item, null);//加载清单布局
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 20 px top margin separates items. The 200 px bottom margin goes only on the last
            // item: with 3 materials, a child count of 2 means the item being built is index 2.
            param.setMargins(0, 20, 0, materialLayout.getChildCount() == materials.size() - 1 ? 200 : 0);
            itemView.setLayoutParams(param);

            // The index is read before addView at the end of this method raises the child count by
            // one.
            final MessageResponse.MessageItem item = materials.get(materialLayout.getChildCount());
            TextView textTv = itemView.findViewById(R.id.text_tv);
            // Type "1" shows only the text; "2" and "3" show only the picture; "3" also shows the
            // play marker. Any other type hides both the text and the picture.
            textTv.setVisibility(item.type.equals("1") ? View.VISIBLE : View.GONE);
            ImageView picImg = itemView.findViewById(R.id.hhyx_sucai_pic);
            picImg.setVisibility(item.type.equals("2") || item.type.equals("3") ? View.VISIBLE : View.GONE);
            itemView.findViewById(R.id.img_play).setVisibility(item.type.equals("3") ? View.VISIBLE : View.GONE);
            // Returning false leaves the long-press unconsumed after copying content.
            textTv.setOnLongClickListener(v -> {
                ClipboardUtil.copyToClipboard(item.content);
                ToastUtil.showToast("复制成功");
                return false;
            });

            if (item.type.equals("1")) {
                textTv.setText(item.content);
            } else if (item.type.equals("2") || item.type.equals("3")) {
                // content is a URL for both types "2" and "3", and it is handed straight to Glide
                // as the image source.
                Glide.with(activity).load(item.content).error(R.mipmap.goods_error_icon).centerCrop().apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(picImg);
                picImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the overlay. playIcon and videoView are shared, so the last tapped
                        // item decides what the overlay plays.
                        bigLayout.setVisibility(View.VISIBLE);
                        playIcon.setVisibility(item.type.equals("3") ? View.VISIBLE : View.GONE);
                        EventBus.getDefault().post(new Payload("", "setStatusBar2"));
                        GlideUtils.loadImage(activity, item.content, bigImage);
                        if (item.type.equals("3")){
                            // setVideoPath only prepares the source; playback begins when the
                            // img_play click in onClick calls start.
                            videoView.setVideoPath(item.content);
                            videoView.requestFocus();
                        }
                    }
                });
            }
            //添加动画
            Animation an = AnimationUtils.loadAnimation(activity, R.anim.item_animation_fall_down);
            an.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // This fires when the new view starts animating, after addView has attached
                    // it, so scrolling to the bottom brings the new item into view.
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }

                @Override
                public void onAnimationEnd(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            itemView.startAnimation(an);
            //要在父布局中显示
            materialLayout.addView(itemView);
        }
    };

    @Override
    public final void initView(View rootView) {
        titleText = rootView.findViewById(R.id.title_tv);
        titleText.setText(goods.title);
        viewCountText = rootView.findViewById(R.id.guankan_tv);
        // Shows the view count carried by goods until the loadData response replaces it.
        viewCountText.setText(goods.lookNum + " 人观看 ");
        actualPriceText = rootView.findViewById(R.id.actualPrice_first_tv);
        actualPriceText.setText(StringUtil.formatNumber(goods.rebatePrice));
        //画横线
        originalPriceText = rootView.findViewById(R.id.originalPrice_first_tv);
        // setFlags replaces every existing paint flag, leaving only anti-aliasing and the
        // strike-through line.
        originalPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG |Paint.STRIKE_THRU_TEXT_FLAG);
        originalPriceText.setText("¥" + StringUtil.formatNumber(goods.sellingPrice));
        couponPriceText = rootView.findViewById(R.id.couponPrice_first_tv);
        // couponPrice must be a numeric string. NumberFormat uses the default locale and drops
        // trailing zeros, so "5.50" is shown as "5.5".
        couponPriceText.setText(NumberFormat.getInstance().format(Double.valueOf(goods.couponPrice)) + "元券");
        commissionRateText = rootView.findViewById(R.id.commissionRate_first_tv);
        commissionRateText.setText("返 " + StringUtil.formatNumber(goods.fanliPrice));
        shareText = rootView.findViewById(R.id.share_zhuan_tv);
        shareText.setText("分享赚¥" + StringUtil.formatNumber(goods.fanliPrice));
        buyNowText = rootView.findViewById(R.id.right_now_buy_tv);
        buyNowText.setText("立即抢购¥" + StringUtil.formatNumber(goods.rebatePrice));

        mainPic = rootView.findViewById(R.id.mainPic);
        Glide.with(activity).load(goods.goodsPicUrl).error(R.mipmap.goods_error_icon).centerCrop().into(mainPic);
        //选出我的素材id
        materialLayout = rootView.findViewById(R.id.hhyx_sucai_ly);
        scrollView = rootView.findViewById(R.id.hhyx_srcoll);
        videoView = rootView.findViewById(R.id.videoView);
        // When playback ends, only the video is hidden; the overlay and its still image stay until
        // closed.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.setVisibility(View.GONE);
            }
        });
        // While the video plays, a touch pauses it and shows the play icon again. Otherwise a
        // touch closes the video and the overlay and restores the status bar. Returning false does
        // not consume the event.
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playIcon.setVisibility(View.VISIBLE);
                }else {
                    videoView.setVisibility(View.GONE);
                    bigLayout.setVisibility(View.GONE);
                    EventBus.getDefault().post(new Payload("", "setStatusBar1"));
                }
                return false;
            }
        });
        // The listeners above read bigImage, playIcon and bigLayout only when they fire, by which
        // time these assignments have run.
        bigImage = rootView.findViewById(R.id.big_imageview);
        playIcon = rootView.findViewById(R.id.img_play);
        bigLayout = rootView.findViewById(R.id.big_rl);
        likeIcon = rootView.findViewById(R.id.hhyx_zan_iv);
        // The selected state is what onClick checks to ignore a second like.
        likeIcon.setSelected(goods.liked);
        productList = rootView.findViewById(R.id.addLayout);

        rightImage = rootView.findViewById(R.id.hhyx_right_iv);
        // Builds an android.resource URI to the animated resource so that Fresco can decode and
        // play it; passing the old controller lets Fresco reuse it.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.mipmap.hhyx_right_gif))
                .setOldController(rightImage.getController());
        // play the animated resource automatically
        builder.setAutoPlayAnimations(true);
        rightImage.setController(builder.build());
    }

    /**
     * Handles only events titled "hhyx_message_fragment" with the subtitle "download"; any other
     * event stops after the base class has handled it.
     */
    @Override
    public final void handleEvent(Payload messageEvent) {
        super.handleEvent(messageEvent);
        if (!messageEvent.title.equals("hhyx_message_fragment"))
            return;
        if (messageEvent.subtitle.equals("download")) {//下载
            for (MessageResponse.MessageItem messageModel : materials) {
                // Text materials are skipped. Each picture or video starts its own download, so
                // the user sees one toast per file.
                if (messageModel.type.equals("2") || messageModel.type.equals("3")) {
                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.url = messageModel.content;
                    httpUtils.saveDir = ImageSaveUtil.getDcimDirectory();
                    httpUtils.download(new BaseCallback() {
                        @Override
                        public void onSuccess(Object t) {
                            ToastUtil.showToast("素材下载成功");
                            // The media-scanner broadcast points at the DCIM directory so that
                            // saved files show up in the gallery.
                            MyApplication.getInstance().getApplicationContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                    Uri.parse("file://" + ImageSaveUtil.getDcimDirectory())));
                        }

                        @Override
                        public void onError(String msg) {
                            ToastUtil.showToast("素材下载失败");
                        }
                    });
                }
            }
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_hhyx_message;
    }

    @Override
    public final void initListeners(View rootView) {
        rootView.findViewById(R.id.back_left_tv).setOnClickListener(this);
        rootView.findViewById(R.id.share_zhuan_tv).setOnClickListener(this);
        rootView.findViewById(R.id.right_now_buy_tv).setOnClickListener(this);
        rootView.findViewById(R.id.hhyx_zan_iv).setOnClickListener(this);
        rootView.findViewById(R.id.hhyx_share_iv).setOnClickListener(this);
        rootView.findViewById(R.id.big_imageview).setOnClickListener(this);
        rootView.findViewById(R.id.img_play).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before the view is built, so goods is available to initView, initListeners
        // and loadData.
        goods = ((LikeListResponse.LikeGoods) getArguments().getSerializable("hhyx_goods"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the share case sets intent. The other cases act directly, and it is started once
        // after the switch.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back_left_tv:
                activity.finish();
                break;
            // This plays whichever video the last tapped type "3" material prepared.
            case R.id.img_play:
                playIcon.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoView.start();
                break;
            case R.id.share_zhuan_tv://分享赚
                intent = new Intent(activity, ProductDetailsActivity.class);
                intent.putExtra("goodsID", goods.itemId);
                intent.putExtra("platform", "tb");
                break;
            case R.id.right_now_buy_tv://立即抢购
                // When the user is not logged in, checkLogin returns false and the purchase is not
                // started.
                if (!CommonUtils.checkLogin(activity, true))
                    return;
                if (goods.couponLink != null && goods.couponLink.length() > 0) {
                    // Example: for "x?activityId=A1&k=2" the split gives "A1&k=2", and the split
                    // on "&" below keeps "A1".
                    String[] linkParts = goods.couponLink.split("activityId=");
                    if (linkParts.length > 1) {
                        activityId = linkParts[1];
                        if (activityId.contains("&")) {
                            activityId = activityId.split("&")[0];
                        }
                    }
                }
                // activityId may be null here when couponLink is empty or has no activityId part.
                ShoppingService.getInstance().buyTaobaoItem(activity, goods.itemId, activityId);
                break;
            case R.id.hhyx_zan_iv://点赞
                // A like that is already shown as selected sends no request, so a like is sent at
                // most once per view.
                if (likeIcon.isSelected())
                    return;
                TreeMap<String, String> param = new TreeMap<>();
                param.put("index", String.valueOf(goods.id));
                // The token is read from userInfo without the login check used by the buy case.
                param.put("token", MyApplication.getInstance().userInfo.token);
                String url = UrlBuilder.buildUrl("https://api.example/api/informs/givealikegoodfindyes", param);
                LoadingDialog.getInstance().show(activity, "Loading...");
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.url = url;
                httpUtils.responseClass = ShareInfoResponse.class;
                httpUtils.readTimeout = 20000;
                httpUtils.get(new BaseCallback() {
                    @Override
                    public void onSuccess(Object t) {
                        ShareInfoResponse data = (ShareInfoResponse)t;
                        LoadingDialog.getInstance().dismiss();
                        if (data.code == 1){
                            // The icon is marked only on code 1, so a failed request allows
                            // another try.
                            likeIcon.setSelected(true);
                            EventBus.getDefault().post(new Payload("refresh_list", "HhyxMessageFragment"));
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        LoadingDialog.getInstance().dismiss();
                    }
                });
                break;
            case R.id.hhyx_share_iv://下载
                // When the permission is missing, only the request is made; the user must tap
                // again after granting it.
                if (!PermissionHelper.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new PermissionHelper(activity).requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
                    return;
                }
                ShareDialog dialog = new ShareDialog(activity);
                dialog.showOneButDialog("hhyx_download", "素材下载", "素材下载需要耗费流量，请尽量使用WiFi下载");
                dialog.show();
                break;

            case R.id.big_imageview://隐藏大图
                // While the video is visible, taps here are ignored, and the video touch listener
                // closes the overlay instead.
                if (videoView.getVisibility() == View.VISIBLE)
                    return;
                EventBus.getDefault().post(new Payload("", "setStatusBar1"));
                bigLayout.setVisibility(View.GONE);
                break;
            default:
        }
        // intent is non-null only in the share case.
        if (intent != null)
            startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟页面统计
        MobclickAgent.onPageEnd(getClass().getName());
    }

    /**
     * onPageStart here and onPageEnd in onPause use the same class-name key, so the two must stay
     * paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        //友盟页面统计
        MobclickAgent.onPageStart(getClass().getName());
    }
}
