/*
 * Shows one product's details. It reads the goods id, platform and rebate from the launching
 * Intent, fetches detail data through ShoppingService, and fills the banner, title, price, coupon,
 * shop and score views from the response. One request serves platform "tb" or a missing platform,
 * and a different request serves every other platform. Once the views are filled, recordGoodsLog
 * reads them back to post a footprint record, while a separate collection status query picks the
 * star icon. Scrolling fades the top bar in and swaps its title, and an optional browsing
 * countdown reports its progress through events that handleEvent receives.
 */
package com.qualeto.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.callback.ResultCallback;
import com.qualeto.http.ShoppingService;
import com.qualeto.http.ApiResponseHandler;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.model.GoodsDetailResponse;
import com.qualeto.model.ImageItem;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.model.UserInfo;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.EventCountdown;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.KvStore;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.PackageUtils;
import com.qualeto.util.Payload;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.util.StringUtil;
import com.qualeto.util.ToastUtil;
import com.qualeto.util.ViewUtils;
import com.qualeto.view.adapter.ProductDetailsAdapter;
import com.qualeto.view.base.BaseActivity;
import com.qualeto.view.cuscom.Banner;
import com.qualeto.view.cuscom.CircleRelativeLayout;
import com.qualeto.view.cuscom.IconView;
import com.qualeto.view.cuscom.VerticalCenterImageSpan;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ProductDetailsActivity extends BaseActivity {

    /**头部*/
    public NestedScrollView scrollView;
    public TextView titleText, tabLabel;//标题、图文详情标签
    public CircleRelativeLayout backButton;//返回键背景
    public IconView leftIcon;//返回键
    public RelativeLayout topBar, taskLayout, miaosuLayout, platformDescLayout;
    public RecyclerView detailPicList;
    public List<ImageItem> picItems;
    public ProductDetailsAdapter picAdapter;
    public ImageView floatingButton, shopLogo;
    /**商品*/
    public TextView originalPriceText, monthSalesText, couponPriceText, couponTimeText, goodsTitle, freeShipText, butiePriceText, butieText, buyPriceText, shopNameText, descScoreText, serviceScoreText, shipScoreText, descScoreLabel, serviceScoreLabel, shipScoreLabel, buyNowText, couponActionText, couponPriceLabel, shopTypeText, shareBuyPriceText, countdownText, collectText;//商品属性
    /**状态栏*/
    public LinearLayout titleBar;
    private ProgressBar taskProgress;
    private String goodsId;
    /**
     * couponUrl stays empty until a detail response assigns it. platform is overwritten from the
     * Intent and may become null, which every check treats the same as "tb". fanli, when the
     * Intent gives it, replaces the computed rebate on the "tb" path only.
     */
    String couponUrl = "", activityId, platform = "tb", fanli;
    private String activityType;
    private Banner banner;
    /**
     * The 350 in titleBarHeight only holds until initListeners replaces it with the banner height.
     * Within one scroll callback, scrollAlpha is used first as the bar alpha and then as its
     * inverse. scrollRatio is the fraction of that height already scrolled.
     */
    int titleBarHeight = 350, scrollAlpha = 0;
    float scrollRatio = 0;
    /**
     * titleDark records that the solid bar colors are already applied, so scrolling further down
     * does not set them again on every scroll event.
     */
    boolean titleDark = false;
    /**
     * setBannerUrls fills this list. The banner, the first picture in recordGoodsLog and the
     * share_pic extra all read it. It is cleared and refilled in place, never reassigned.
     */
    private ArrayList<String> pictureUrls = new ArrayList<>();
    /**
     * This stays null unless initListeners decides the browsing task applies, which is why
     * onPause, onRestart and onDestroy all check it before use.
     */
    EventCountdown countDownTimer = null;//计时器

    @Override
    public final void initView() {
        titleBar = findViewById(R.id.ll_bar);
        StatusBarUtil.setStatusBarTransparent(this, false, titleBar);
        StatusBarUtil.setStatusBarDarkMode(this);
        scrollView = findViewById(R.id.scrollView);
        titleText = findViewById(R.id.txTitle);
        leftIcon = findViewById(R.id.btnLeftIcon);
        backButton = findViewById(R.id.back_left_tv);
        topBar = findViewById(R.id.topView);
        detailPicList = findViewById(R.id.detailPics);
        goodsTitle = findViewById(R.id.dtitle);
        freeShipText = findViewById(R.id.freeshipRemoteDistrict);
        originalPriceText = findViewById(R.id.originalPrice);
        monthSalesText = findViewById(R.id.monthSales);
        couponPriceText = findViewById(R.id.couponPrice);
        couponTimeText = findViewById(R.id.couponTime);
        shopLogo = findViewById(R.id.shop_logo);
        shopNameText = findViewById(R.id.shopName);
        descScoreText = findViewById(R.id.descScore);
        serviceScoreText = findViewById(R.id.serviceScore);
        shipScoreText = findViewById(R.id.shipScore);
        descScoreLabel = findViewById(R.id.descScore_);
        serviceScoreLabel = findViewById(R.id.serviceScore_);
        shipScoreLabel = findViewById(R.id.shipScore_);
        butiePriceText = findViewById(R.id.butiePrice);
        butieText = findViewById(R.id.butie);
        buyPriceText = findViewById(R.id.buyPrice);
        buyNowText = findViewById(R.id.q_but);
        couponActionText = findViewById(R.id.lingquan);
        couponPriceLabel = findViewById(R.id.couponPrice_s);
        tabLabel = findViewById(R.id.twxq_tv);
        miaosuLayout = findViewById(R.id.miaosu_rl);
        platformDescLayout = findViewById(R.id.platform_miaosu_rl);
        banner = findViewById(R.id.goodsBanner);
        // Setting the banner height to the screen width makes the banner square. initListeners
        // later reads this height as titleBarHeight, the scroll distance over which the top bar
        // fades in.
        ViewGroup.LayoutParams parms = banner.getLayoutParams();
        parms.height = CommonUtils.getScreenSize(ProductDetailsActivity.this, "screenWidth");
        banner.setLayoutParams(parms);
        floatingButton = findViewById(R.id.floatingActionbt);
        shopTypeText = findViewById(R.id.shop_type_tv);
        shareBuyPriceText = findViewById(R.id.share_buyPrice);
        //协助赚任务
        countdownText = findViewById(R.id.count_time_tv);
        taskProgress = findViewById(R.id.progress_jishi);
        taskLayout = findViewById(R.id.task_rl);
//        收藏
        collectText = findViewById(R.id.collect_tv);
    }

    /**
     * 接受事件
     */
    @Override
    public final void handleEvent(Payload event) {
        super.handleEvent(event);
        // "save_goddsid" marks the browsing task as finished. The countdown text shows the event
        // subtitle and the progress bar is hidden. ",goodsId" is appended to the user's "llsp_id"
        // list so initListeners will not start the task again for this product; for example, a
        // stored ",101" with goodsId 202 becomes ",101,202".
        if (event.title.equals("save_goddsid")) {//完成浏览任务
            countdownText.setText("任务完成\n" + event.subtitle);
            taskProgress.setVisibility(View.GONE);
            KvStore.putString(MyApplication.getInstance().userInfo.userId + "llsp_id", KvStore.getStringOrDefault(MyApplication.getInstance().userInfo.userId + "llsp_id", "") + "," + goodsId);
        } else if (event.title.equals("task_jishi")) {//刷新任务进度
            // Each "task_jishi" event moves the progress bar one step and shows event.type as the
            // seconds in the text.
            countdownText.setText("浏览" + event.type + "秒\n得金币");
            taskProgress.setProgress(taskProgress.getProgress() + 1);
        } else if (event.title.equals("taskover") && event.subtitle.equals("llsp")) {
            shareDialog.showSignSuccessDialog(event.label, "浏览商品任务已达成");
            shareDialog.show();
        }
    }

    /**
     * 收藏和足迹
     */
    public final void recordGoodsLog(final String type) {
        // Nothing is sent without a logged-in user, since the request needs the token. The record
        // is built from text already on screen rather than from a response, so this must run after
        // the detail views are filled, as both load callbacks do.
        if (MyApplication.getInstance().userInfo == null) {
            return;
        }
        HashMap map = new HashMap();
        map.put("mainpic", pictureUrls.isEmpty() ? "" : pictureUrls.get(0));
        map.put("title", goodsTitle.getText().toString());
        map.put("shop_type", shopTypeText.getText());
        map.put("shop_name", shopNameText.getText());
        // Without a coupon, the coupon text is the rebate sentence containing "下单". In that case
        // "0" is recorded instead of that sentence.
        map.put("couponPrice", couponPriceText.getText().toString().contains("下单") ? "0" : couponPriceText.getText());
        map.put("fanli", butieText.getText());
        map.put("butiePrice", butiePriceText.getText());
        map.put("originalPrice", originalPriceText.getText());
        map.put("monthSales", monthSalesText.getText());
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("platform", platform == null ? "tb" : platform);
        // All display fields travel as one URL-encoded JSON string, under SCInfo for "collection"
        // and ZJInfo for any other type, so "footprint" and any unknown type are handled alike.
        requestParams.put(type.equals("collection") ? "SCInfo" : "ZJInfo", URLEncoder.encode(new JSONObject(map).toString()));
        requestParams.put("item", goodsId);
        requestParams.put("token", MyApplication.getInstance().userInfo.token);

        LoadingDialog.getInstance();
        LoadingDialog.show(this, "Loading...");
        HttpUtils request = new HttpUtils();
        // The endpoint follows the same rule: "collection" posts to the gather endpoint, and every
        // other type posts to the footprint endpoint.
        request.url = "https://api.shop.example/api/" + (type.equals("collection") ? "v2/pastrecords/gathergoodslog" : "v2/pastrecords/addusermefootprintgoods");
        request.params = requestParams;
        request.responseClass = ShareInfoResponse.class;
        request.readTimeout = 20000;

        request.post(new BaseCallback() {

            @Override
            public void onSuccess(Object messageInfo) {
                ShareInfoResponse response = (ShareInfoResponse) messageInfo;
                // The star is filled only for a collection whose reply message contains the
                // success text; other replies change nothing. The loading dialog is dismissed on
                // success and on error alike.
                if (response.message.contains("收藏成功") && type.equals("collection")) {
                    ToastUtil.showToast(response.message);
                    collectText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.star_icon2, 0, 0);
                }
                LoadingDialog.getInstance();
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(String exception) {
                LoadingDialog.getInstance();
                LoadingDialog.dismiss();
            }
        });
    }

    //添加详情图
    public final void addDetailPics(String detailPic, String goodsPic) {
        // detailPic must not be null. An empty string means there are no detail images, so the
        // main picture alone is shown; otherwise detailPic is parsed as a JSON array of ImageItem.
        // Items are appended without clearing, so picItems and picAdapter must already exist from
        // initListeners.
        if (detailPic.equals("")) {
            ImageItem item = new ImageItem();
            item.imgUrl = goodsPic;
            picItems.add(item);
        } else {
            ImageItem[] list = new Gson().fromJson(detailPic, ImageItem[].class);
            picItems.addAll(Arrays.asList(list));
        }
        picAdapter.notifyDataSetChanged();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_product_details;
    }

    /**
     * 解析图片链接
     */
    protected final void setBannerUrls(String whiteImages) {
        // whiteImages is a comma-separated list. Each entry that does not start with "http" is
        // treated as protocol-relative and gets "https:" in front: an entry starting with "//"
        // becomes "https:" followed by that entry, while an "https" entry is kept as is.
        String[] parts = whiteImages.split(",");
        // Clearing first means a repeated call replaces the banner pictures instead of adding to
        // them.
        pictureUrls.clear();
        for (String part : parts) {
            pictureUrls.add(part.startsWith("http") ? part : "https:" + part);
        }
        banner.setData(pictureUrls).start();
    }

    @Override
    public final void initListeners() {
        // These extras steer the whole screen. A platform of null or "tb" selects the first detail
        // request, the first description layout and the tb link request. activity_type defaults to
        // empty so it can be passed on without being null.
        goodsId = getIntent().getStringExtra("goodsID");
        platform = getIntent().getStringExtra("platform");//用于获取商品后续的请求
        activityType = StringUtil.defaultIfEmpty(getIntent().getStringExtra("activity_type"), "");
        fanli = getIntent().getStringExtra("fanli");

        UserInfo user = MyApplication.getInstance().userInfo;//协助赚任务
        // The browsing task starts only when all of these hold: a user is logged in, the global
        // "llsp" flag is false, and the user's stored "llsp_id" list does not contain this goods
        // id. handleEvent appends to that list when the task finishes. The timer runs 15000 ms
        // with a 1000 ms step.
        if (user != null && !KvStore.getBoolOrDefault("llsp", false) &&
                !KvStore.getStringOrDefault(MyApplication.getInstance().userInfo.userId + "llsp_id", "").contains(goodsId)) {
            countDownTimer = new EventCountdown(countdownText, 15000, 1000);
            countdownText.setVisibility(View.VISIBLE);
            countDownTimer.start();
            taskLayout.setVisibility(View.VISIBLE);
        }

        // This reads the height that initView set to the screen width, so it depends on initView
        // having run first.
        titleBarHeight = banner.getLayoutParams().height;//设计初始位置
        picItems = new ArrayList<>();
        // Nested scrolling is off so the image list scrolls with the outer NestedScrollView.
        // picItems and picAdapter are created here, before either request can call addDetailPics.
        detailPicList.setNestedScrollingEnabled(false);
        detailPicList.setHasFixedSize(true);
        detailPicList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));//定义布局
        picAdapter = new ProductDetailsAdapter(getApplicationContext(), picItems);
        detailPicList.setAdapter(picAdapter);
        /**监听滑动*/
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Within the banner height the bars fade with scroll distance. Example with
                // titleBarHeight 1000 and scrollY 500: the ratio is 0.5 and alpha is 127, so the
                // title and both bars are drawn at alpha 127 and the back circle gets grey 127.
                // Alpha then inverts to 128, so the icon gets grey 128. At scrollY 0 the bars are
                // transparent, the circle black and the icon white.
                if (scrollY <= titleBarHeight) {
                    titleDark = false;
                    scrollRatio = (float) scrollY / titleBarHeight;
                    scrollAlpha = (int) (scrollRatio * 255);
                    titleText.setTextColor(Color.argb(scrollAlpha, 0, 0, 0));
                    topBar.setBackgroundColor(Color.argb(scrollAlpha, 255, 255, 255));
                    titleBar.setBackgroundColor(Color.argb(scrollAlpha, 255, 255, 255));
                    backButton.setColor(Color.argb(255, scrollAlpha, scrollAlpha, scrollAlpha));
                    scrollAlpha = 255 - scrollAlpha;
                    leftIcon.setTextColor(Color.argb(255, scrollAlpha, scrollAlpha, scrollAlpha));
                } else if (!titleDark) {
                    titleDark = true;
                    titleText.setTextColor(Color.BLACK);
                    topBar.setBackgroundColor(Color.WHITE);
                    titleBar.setBackgroundColor(Color.WHITE);
                    backButton.setColor(Color.WHITE);
                    leftIcon.setTextColor(Color.BLACK);
                }

                // The back-to-top button shows only after scrolling more than twice the screen
                // height, for example beyond 4000 px on a screen 2000 px high.
                floatingButton.setVisibility(scrollY > CommonUtils.getScreenSize(ProductDetailsActivity.this, "screenHeight") * 2 ? View.VISIBLE : View.GONE);

                // 图文详情标签未完整显示或被遮挡时视为 covered
                boolean covered = true;
                // Two conditions make the tab label count as uncovered. First, its visible
                // rectangle must reach its full measured size. Second, no visible view drawn after
                // it, or after any of its ancestors, may overlap it by an area at least equal to
                // its own. If an ancestor is not VISIBLE, the walk stops with covered still true.
                Rect rect = new Rect();
                boolean globalVisible = tabLabel.getGlobalVisibleRect(rect);
                // Example: a label measured 200 by 60 whose visible rectangle is only 200 by 40
                // fails the height test, so it counts as covered without walking the tree.
                boolean fullHeight = rect.bottom - rect.top >= tabLabel.getMeasuredHeight();
                boolean fullWidth = rect.right - rect.left >= tabLabel.getMeasuredWidth();
                if (globalVisible && fullHeight && fullWidth) {
                    View child = tabLabel;
                    outer:
                    while (true) {
                        // A parent that is not a ViewGroup means the walk passed the top of the
                        // hierarchy without finding anything over the label.
                        if (!(child.getParent() instanceof ViewGroup)) {
                            covered = false;
                            break;
                        }
                        ViewGroup parent = (ViewGroup) child.getParent();
                        if (parent.getVisibility() != View.VISIBLE) {
                            break;
                        }
                        // Only children after child in parent are checked, since those are drawn
                        // on top of it. The overlap is the width times the height of the two
                        // rectangles' intersection, compared with the label's measured width times
                        // height.
                        for (int index = ViewUtils.indexOfChild(child, parent) + 1; index < parent.getChildCount(); index++) {
                            Rect labelRect = new Rect();
                            tabLabel.getGlobalVisibleRect(labelRect);
                            View sibling = parent.getChildAt(index);
                            if (sibling.getVisibility() == View.VISIBLE) {
                                Rect siblingRect = new Rect();
                                sibling.getGlobalVisibleRect(siblingRect);
                                if (Rect.intersects(labelRect, siblingRect) && (Math.min(labelRect.right, siblingRect.right)
                                        - Math.max(labelRect.left, siblingRect.left))
                                        * (Math.min(labelRect.bottom, siblingRect.bottom) - Math.max(labelRect.top, siblingRect.top))
                                        >= tabLabel.getMeasuredHeight() * tabLabel.getMeasuredWidth()) {
                                    break outer;
                                }
                            }
                        }
                        child = parent;
                    }
                }
                // A covered label shows the image-and-text title; a fully visible label shows the
                // goods-details title.
                if (covered) {
                    titleText.setText("图文详情");
                } else {
                    titleText.setText("商品详情");
                }
            }
        });

        // The two description layouts are exclusive: the first serves a null or "tb" platform, the
        // second every other platform.
        miaosuLayout.setVisibility((platform == null || platform.equals("tb")) ? View.VISIBLE : View.GONE);
        platformDescLayout.setVisibility((platform == null || platform.equals("tb")) ? View.GONE : View.VISIBLE);

        if (platform == null || platform.equals("tb")) {
            LoadingDialog.getInstance();
            LoadingDialog.show(this, "Loading...");
            ShoppingService.getInstance().loadDataokeGoodsDetails(goodsId, new ResultCallback() {

                @Override
                public void onSuccess(Object messageInfo) {
                    GoodsDetailResponse response = (GoodsDetailResponse) messageInfo;
                    // onDestroy sets banner to null, so a response arriving after the screen is
                    // gone fills nothing. On this path success means the message equals the
                    // success text; the other path checks code 1 instead.
                    if (response.message.equals("成功") && banner != null) { // banner is null once the screen is left
                        try {
                            // A guessLikeStatus of -1 stores nothing. Any other value stores the
                            // guessed goods and posts a "guessGoods" event. Failures here are only
                            // logged, so the rest of the screen still fills.
                            if (response.goods.guessLikeStatus != -1) {
                                KvStore.putString("GUESS_LIKE_GOODS", response.goods.guessLikeGoods);
                                EventBus.getDefault().post(new Payload("guessGoods", "guessGoods"));
                            }
                        } catch (Exception e) {
                            Log.e("获取商品详情异常", String.valueOf(e));
                        }
                        // Share values go into KvStore under fixed keys, so they outlive this
                        // response.
                        KvStore.putString("goods_share_title", response.goods.title);
                        KvStore.putInt("goods_type", response.goods.shopType);
                        KvStore.putString("goods_share_originalPrice", String.valueOf(response.goods.originalPrice));
                        setBannerUrls(response.goods.imgs.equals("") ? response.goods.mainPic : response.goods.imgs);
                        addDetailPics(response.goods.detailPics, response.goods.mainPic);//添加详情图

                        // The two leading spaces leave room for the shop icon, whose span covers
                        // the first character. A shopType of 1 picks one icon; any other value
                        // picks the other.
                        SpannableString ss = new SpannableString("  " + response.goods.title);
                        Drawable d = getResources().getDrawable(response.goods.shopType == 1 ? R.mipmap.tiaomao : R.mipmap.type_taobao_pic);
                        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                        ss.setSpan(new VerticalCenterImageSpan(d), 0, 1, ImageSpan.ALIGN_BASELINE);
                        goodsTitle.setText(ss);

                        freeShipText.setText("包邮");
                        originalPriceText.setText(NumberFormat.getInstance().format(response.goods.originalPrice));//原价
                        KvStore.putString("originalPrice", originalPriceText.getText().toString());
                        // setFlags replaces all paint flags with strike-through plus anti-alias.
                        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); /// *添加删除线

                        // The rebate is actualPrice times commissionRate / 100 times the app-wide
                        // fanliRate, formatted to 2 decimals; a fanli extra overrides it. Example:
                        // 50 × 20 / 100 × 0.5 gives "5.00". The after-rebate price and the buy
                        // price are then 50 − 5 = 45, passed through formatNumber.
                        String rebate = fanli != null ? fanli : StringUtil.formatDecimal(response.goods.actualPrice * response.goods.commissionRate / 100 * MyApplication.getInstance().fanliRate, 2);
                        butieText.setText(String.format("返 %s", rebate));
                        shareBuyPriceText.setText(rebate);
                        KvStore.putString("goods_share_money", shareBuyPriceText.getText().toString());
                        KvStore.putDouble("goods_quan_price", response.goods.actualPrice);
                        // The rebate string is parsed back to a number, so the amount subtracted
                        // is the rounded value the user sees.
                        butiePriceText.setText(StringUtil.formatNumber(response.goods.actualPrice - Double.parseDouble(rebate)));
                        KvStore.putString("goods_share_fanprice", butiePriceText.getText().toString());
                        buyPriceText.setText(StringUtil.formatNumber(response.goods.actualPrice - Double.parseDouble(rebate)));
                        couponUrl = response.goods.couponLink;
                        monthSalesText.setText(String.format("已售%1$s件", StringUtil.formatWan(response.goods.monthSales)));
                        // A non-empty couponStartTime means the product has a coupon. The coupon
                        // price is shown, and both times are cut to their first 10 characters with
                        // dashes turned into dots. Without a coupon, the coupon area becomes a
                        // rebate notice and "0" is stored as the coupon price.
                        if (response.goods.couponStartTime.length() > 0) {
                            couponPriceText.setText(NumberFormat.getInstance().format(response.goods.couponPrice));
                            KvStore.putString("couponPrice", couponPriceText.getText().toString());
                            couponTimeText.setText(String.format("使用期限%1$s-%2$s", response.goods.couponStartTime.substring(0, 10).replace("-", "."), response.goods.couponEndTime.substring(0, 10).replace("-", ".")));
                            // activityId is the part of the coupon link after "activityId=" up to
                            // the next "&". For example, "...activityId=abc&x=1" gives "abc", and
                            // a link without that key gives an empty string. Only this path sets
                            // activityId; sharing and buying on "tb" use it.
                            activityId = couponUrl.contains("activityId=") ? couponUrl.split("activityId=")[1] : "";
                            if (!TextUtils.isEmpty(activityId) && activityId.contains("&")) {
                                activityId = activityId.split("&")[0];
                            }
                        } else {
                            KvStore.putString("couponPrice", "0");
                            couponPriceLabel.setVisibility(View.GONE);
                            couponPriceText.setText(String.format("下单后返利%1$s元", rebate));
                            couponTimeText.setText("确认收货16天后即可提现");
                            couponActionText.setText("立即购买");
                            buyNowText.setText("下单购买");
                        }
                        // An empty shopLogo falls back to the main picture, and a
                        // protocol-relative address gets "https:" as in setBannerUrls. Glide shows
                        // the error icon if loading fails.
                        String smallImg = response.goods.shopLogo.length() == 0 ? response.goods.mainPic : response.goods.shopLogo;
                        if (!smallImg.startsWith("http")) smallImg = "https:" + smallImg;
                        Glide.with(ProductDetailsActivity.this).asBitmap().load(smallImg).error(R.mipmap.goods_error_icon).into(shopLogo);

                        shopNameText.setText(response.goods.shopName);//店铺信息
                        shopTypeText.setText(response.goods.shopType == 1 ? "天猫" : "淘宝");

                        // A non-positive dsrScore hides the score layout, yet the three scores are
                        // still formatted to one decimal.
                        if (response.goods.dsrScore <= 0) {
                            miaosuLayout.setVisibility(View.GONE);
                        }
                        descScoreText.setText(StringUtil.formatDecimal(response.goods.dsrScore, 1));
                        serviceScoreText.setText(StringUtil.formatDecimal(response.goods.serviceScore, 1));
                        shipScoreText.setText(StringUtil.formatDecimal(response.goods.shipScore, 1));
                        // The footprint is logged only after the views are filled, because
                        // recordGoodsLog reads its data from them.
                        recordGoodsLog("footprint");
                    }
                    // The dialog is dismissed even when the message check fails.
                    LoadingDialog.getInstance();
                    LoadingDialog.dismiss();
                }

                @Override
                public void onError(String exception) {
                    LoadingDialog.getInstance();
                    LoadingDialog.dismiss();
                }
            });
        } else {
            LoadingDialog.getInstance();
            LoadingDialog.show(this, "Loading...");
            ShoppingService.getInstance().loadTbkGoodsDetail(platform, goodsId, new ResultCallback() {

                @Override
                public void onSuccess(Object messageInfo) {
                    GoodsDetailResponse response = (GoodsDetailResponse) messageInfo;
                    // This path succeeds on code 1 rather than on the message text, and it uses
                    // the same banner guard as the "tb" path.
                    if (response.code == 1 && banner != null) { // banner is null once the screen is left
                        KvStore.putString("goods_share_title", response.goods.title);
                        KvStore.putInt("goods_type", response.goods.shopType);
                        KvStore.putString("goods_share_originalPrice", String.valueOf(response.goods.originalPrice));
                        setBannerUrls(response.goods.imgs.equals("") ? response.goods.mainPic : response.goods.imgs);
                        addDetailPics(response.goods.detailPics, response.goods.mainPic);//添加详情图

                        shopNameText.setText(response.goods.shopName);
                        SpannableString ss = new SpannableString("  " + response.goods.title);
                        Drawable d = null;
                        // shopType 1001, 1002 and 1003 each choose an icon and a shop-type label.
                        // The icon then covers the first leading space, as on the "tb" path.
                        if (response.goods.shopType == 1001) {
                            d = getResources().getDrawable(R.mipmap.jd_icon);
                            shopTypeText.setText("京东");
                        } else if (response.goods.shopType == 1002) {
                            d = getResources().getDrawable(R.mipmap.pdd_icon);
                            shopTypeText.setText("拼多多");
                        } else if (response.goods.shopType == 1003) {
                            d = getResources().getDrawable(R.mipmap.wph_icon);
                            shopTypeText.setText("唯品会");
                        }
                        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                        ss.setSpan(new VerticalCenterImageSpan(d), 0, 1, ImageSpan.ALIGN_BASELINE);
                        goodsTitle.setText(ss);
                        freeShipText.setText("包邮");
                        originalPriceText.setText(StringUtil.formatNumber(response.goods.originalPrice));//原价
                        KvStore.putString("originalPrice", originalPriceText.getText().toString());
                        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); /// *添加删除线

                        // Here the rebate always uses the commission formula from the "tb" path; a
                        // fanli extra is ignored.
                        String rebate = StringUtil.formatDecimal(response.goods.actualPrice * response.goods.commissionRate / 100 * MyApplication.getInstance().fanliRate, 2);
                        butieText.setText(String.format("返 %s", rebate));
                        shareBuyPriceText.setText(rebate);
                        KvStore.putString("goods_share_money", shareBuyPriceText.getText().toString());
                        KvStore.putDouble("goods_quan_price", response.goods.actualPrice);
                        butiePriceText.setText(StringUtil.formatNumber(response.goods.actualPrice - Double.valueOf(rebate)));
                        KvStore.putString("goods_share_fanprice", butiePriceText.getText().toString());
                        buyPriceText.setText(StringUtil.formatNumber(response.goods.actualPrice - Double.valueOf(rebate)));
                        couponUrl = response.goods.couponLink;
                        Log.e("couponUrl:", couponUrl);
                        monthSalesText.setText(String.format("已售%1$s件", StringUtil.formatWan(response.goods.monthSales)));
                        // There are three coupon cases. With dates, the price and the period are
                        // shown. With no dates but a positive couponPrice, the price is shown and
                        // the period is hidden. Otherwise the rebate notice replaces the coupon,
                        // as on the "tb" path.
                        if (response.goods.couponStartTime.length() > 0) {
                            couponPriceText.setText(NumberFormat.getInstance().format(response.goods.couponPrice));
                            KvStore.putString("couponPrice", couponPriceText.getText().toString());
                            couponTimeText.setText(String.format("使用期限%1$s-%2$s", response.goods.couponStartTime.substring(0, 10).replace("-", "."), response.goods.couponEndTime.substring(0, 10).replace("-", ".")));
                        } else if (response.goods.couponPrice > 0) {
                            couponPriceText.setText(NumberFormat.getInstance().format(response.goods.couponPrice));
                            KvStore.putString("couponPrice", couponPriceText.getText().toString());
                            couponTimeText.setVisibility(View.GONE);
                        } else {
                            KvStore.putString("couponPrice", "0");
                            couponPriceLabel.setVisibility(View.GONE);
                            couponPriceText.setText(String.format("下单后返利%1$s元", rebate));
                            couponTimeText.setText("确认收货16天后即可提现");
                            couponActionText.setText("立即购买");
                            buyNowText.setText("下单购买");
                        }
                        String smallImg = response.goods.shopLogo.length() == 0 ? response.goods.mainPic : response.goods.shopLogo;
                        if (!smallImg.startsWith("http")) smallImg = "https:" + smallImg;
                        Glide.with(ProductDetailsActivity.this).asBitmap().load(smallImg).error(R.mipmap.goods_error_icon).into(shopLogo);//加载店铺图片
                        // Scores are shown raw after their label prefixes, not formatted to one
                        // decimal.
                        descScoreText.setText("宝贝描述：" + response.goods.descScore);
                        serviceScoreText.setText("卖家服务：" + response.goods.serviceScore);
                        shipScoreText.setText("物流服务" + response.goods.shipScore);
                        recordGoodsLog("footprint");
                    }
                    LoadingDialog.getInstance();
                    LoadingDialog.dismiss();
                }

                @Override
                public void onError(String exception) {
                    LoadingDialog.getInstance();
                    LoadingDialog.dismiss();
                }
            });
        }
//        查询收藏状态
        ShoppingService service = ShoppingService.getInstance();
        // The status reply is treated as plain text. Any "true" in it shows the filled star,
        // anything else the empty star, and an error leaves the icon unchanged.
        ResultCallback collectCallback = new ResultCallback() {
            @Override
            public void onSuccess(Object info) {
                String response = (String) info;
                collectText.setCompoundDrawablesWithIntrinsicBounds(0, response.contains("true") ? R.mipmap.star_icon2 : R.mipmap.star_icon, 0, 0);
            }

            @Override
            public void onError(String exception) {

            }
        };
        if (MyApplication.getInstance().userInfo != null) {
            // The TreeMap hands the parameters to UrlBuilder sorted by key. The query runs only
            // for a logged-in user, alongside the detail request.
            TreeMap<String, String> collectParams = new TreeMap<>();
            collectParams.put("item", goodsId);
            collectParams.put("platform", platform);
            collectParams.put("token", MyApplication.getInstance().userInfo.token);
            String collectUrl = UrlBuilder.buildUrl("https://api.shop.example/api/v2/pastrecords/inquirycollectgoods", collectParams);
            HttpUtils request = new HttpUtils();
            request.url = collectUrl;
            request.responseClass = String.class;
            request.readTimeout = 20000;
            request.get(new ApiResponseHandler(service, collectCallback));
        }
    }

    @Override
    public void onClickView(View view) {
        super.onClickView(view);
        Intent intent = null;
        switch (view.getId()) {
            case R.id.share_buy:
                // Sharing and buying require a login, with true as checkLogin's second argument;
                // collecting passes false.
                if (!CommonUtils.checkLogin(this, true)) return;
                intent = new Intent(this, GoodsShareActivity.class);
                intent.putExtra("goodsID", goodsId);
                // A non-"tb" share passes the platform and coupon link. A "tb" share passes the
                // activity type and id; the id is empty if no coupon link set it. Pictures are
                // added only once the banner has some.
                if (platform != null && !platform.equals("tb")) {
                    intent.putExtra("platform", platform);
                    intent.putExtra("coupon_url", couponUrl);
                } else {
                    intent.putExtra("activity_type", activityType);
                    intent.putExtra("activity_id", activityId == null ? "" : activityId);
                }
                if (pictureUrls != null && pictureUrls.size() > 0) {
                    intent.putStringArrayListExtra("share_pic", pictureUrls);
                }
                break;
            case R.id.but_buy:
            case R.id.quan_rl://立即购买
                if (!CommonUtils.checkLogin(this, true)) return;
                //platform，coupon_url,goodsID
                if (platform == null || platform.equals("tb")) {
                    ShoppingService.getInstance().requestTbkLink(this, goodsId, activityId, activityType);
                } else {
                    ShoppingService.getInstance().requestRecommendLink(this, platform, couponUrl, goodsId, new ResultCallback() {

                        @Override
                        public void onSuccess(Object messageInfo) {
                            ShareInfoResponse response = (ShareInfoResponse) messageInfo;
                            if (response.code == 1 && platform.equals("jd")) {
                                ShoppingService.getInstance().openJdWebView(ProductDetailsActivity.this, response.info.longUrl);
                            } else if (response.code == 1 && platform.equals("pdd")) {
                                ShoppingService.getInstance().openPinduoduo(ProductDetailsActivity.this, response.info.deeplinkUrl);
                            } else if (response.code == 1 && platform.equals("wph")) {
                                if (!PackageUtils.isAppInstalled(ProductDetailsActivity.this, "com.achievo.vipshop")) {
                                    ToastUtil.showToast("手机未安装唯品会APP客户端");
                                    return;
                                }
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.info.longUrl)));
                            }
                        }

                        @Override
                        public void onError(String exception) {
                        }
                    });
                }
                break;
            case R.id.floatingActionbt://悬浮按钮
                // The button is hidden right away; after scrollTo the listener would also hide it,
                // since scrollY returns to 0.
                floatingButton.setVisibility(View.GONE);
                scrollView.scrollTo(0, 0);
                break;
            case R.id.howbutie://常见问题
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "常见问题");
                intent.putExtra("url", "https://api.shop.example/views/problem.html");
                break;
            case R.id.collection_ll://收藏
                if (!CommonUtils.checkLogin(this, false)) return;
                recordGoodsLog("collection");
                break;
            case R.id.enter_shop_tv://进店
                intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // A VIEW intent carrying this custom scheme URI; neither goodsId nor the shop name
                // is added to it.
                intent.setData(Uri.parse("taobao://shop.example/?weexShopTab=shopindexbar&weexShopSubTab=shopindex"));
                break;
            case R.id.togo_first_tv:
                // The "toFirst" event is posted before this screen finishes.
                EventBus.getDefault().post(new Payload("toFirst", "finish"));
                finish();
                break;
        }
        // Only cases that built an intent start one. A failed login check returns before this
        // point.
        if (intent != null) startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling banner is the signal that both load callbacks check before filling views.
        if (banner != null) {
            banner.stopAutoPlay();
            banner = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is cancelled but the reference is kept, so onRestart can resume it.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (countDownTimer != null) {
            // The timer is replaced with whatever restart() returns.
            countDownTimer = countDownTimer.restart();
        }
    }
}
