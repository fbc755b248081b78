/*
 * Shows one goods item, fetched using the "list" argument. loadData requests the detail and fills
 * the price, sales, promotion, title, banner and detail-picture views that initView looked up,
 * then starts the countdowns. A Timer thread posts a message each second to a main-looper Handler,
 * which decrements the shared detail.data.countZero and redraws it. A separate 15-second
 * EventCountdown runs a browse task for logged-in users whose stored per-user id list lacks this
 * item. handleEvent reacts to that task's events, onClick shares or buys using detail, and the
 * lifecycle methods pause, resume and tear down the timers.
 */
package com.qualeto.view.frament;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.CouponResponse;
import com.qualeto.model.GoodsDetailResponse2;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.http.ShoppingService;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.EventCountdown;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.KvStore;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.Payload;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.util.StringUtil;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.activity.AddFragmentActivity;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.qualeto.view.cuscom.Banner;
import com.qualeto.view.cuscom.RoundBackgroundSpan;
import com.qualeto.view.cuscom.ShareDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class HaoJiaMessageFragment extends BaseLazyLoadFragment {
    private LinearLayout barLayout;
    TextView saleText;
    TextView lastPriceText;
    TextView originalPriceText;
    TextView promoteText;
    TextView countdownText;
    TextView titleText;
    TextView overText;
    TextView countTimeText;
    private TextView buyButtonText;
    public ImageView floatingButton;
    /**
     * Set in onAttach from the "list" argument and appended as-is to the detail URL in loadData.
     */
    private String listParam;
    Banner banner;

    private RecyclerView picsList;
    QuickAdapter<String> picsAdapter;
    List<String> picUrls = new ArrayList<>();

    private ProgressBar progressBar;

    RelativeLayout taskLayout;
    public NestedScrollView scrollView;

    /**
     * Drives the second-by-second countdown; created at most once, only when countZero is above
     * zero, and cancelled and nulled in onDestroy.
     */
    Timer timer;
    /**
     * Last successful detail response; share, buy and the task-complete event read it, so they
     * depend on loadData having succeeded first. The handler decrements its countZero in place.
     */
    GoodsDetailResponse2 detail;
    /**
     * Browse-task countdown; non-null only once the task has started, cancelled on pause and
     * replaced with restart() on resume.
     */
    EventCountdown countDownTimer = null;

    /**
     * The param is stored under "list" and read back in onAttach, so it is available before
     * loadData builds the request.
     */
    public static HaoJiaMessageFragment newInstance(String param) {
        HaoJiaMessageFragment fragment = new HaoJiaMessageFragment();
        Bundle args = new Bundle();
        args.putString("list", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void loadData() {
        // The dialog is dismissed in both callbacks, including when the status code is not 1 and
        // no view is filled.
        LoadingDialog.getInstance().show(activity, "Loading...");
        HttpUtils getHaojiaDetail = new HttpUtils();
        getHaojiaDetail.url = "https://api.shop.example/api/v2/googpricelist/getgpsdetails?list=" + listParam;
        getHaojiaDetail.responseClass = GoodsDetailResponse2.class;
        getHaojiaDetail.readTimeout = 20000;
        getHaojiaDetail.get(new BaseCallback() {
            @Override
            public void onSuccess(Object result) {
                GoodsDetailResponse2 response = (GoodsDetailResponse2) result;
                // Only status code 1 fills the views; any other code leaves them as initView set
                // them.
                if (response.statusCode == 1) {
                    detail = response;
                    // The over label shows only when the remaining seconds are exactly zero.
                    overText.setVisibility(detail.data.countZero == 0 ? View.VISIBLE:View.GONE);
                    titleText.setText(CommonUtils.prependPlatformIcon(detail.data.title, detail.data.platform));
                    String price = StringUtil.formatNumber(detail.data.theirPrice);
                    lastPriceText.setText(price);
                    // The buy button shows this goods' price in place of the layout's, 16sp and bold as set up in initView.
                    SpannableString buyText = new SpannableString("¥" + price + "\n立即购买");
                    // The span covers only the price digits: for price "58.4" the text starts
                    // "¥58.4" and the range is 1 to 5, the same range initView uses for its
                    // placeholder.
                    buyText.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, MyApplication.getInstance().getResources().getDisplayMetrics())), 1, 1 + price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    buyText.setSpan(new StyleSpan(Typeface.BOLD), 1, 1 + price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    buyButtonText.setText(buyText);
                    // Setting the flags replaces the paint's flags with strike-through plus
                    // anti-alias.
                    originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    originalPriceText.setText("¥" + StringUtil.formatNumber(detail.data.originalPrice));
                    saleText.setText("已售" + StringUtil.formatWan(detail.data.salesSum));
                    promoteText.setText(Html.fromHtml("已推广 <strong><font color=#FFFF7F>" + Html.escapeHtml(String.valueOf(detail.data.winMarket)) + "</font></strong>/" + Html.escapeHtml(String.valueOf(detail.data.marketSum))));
                    countdownText.setText(formatCountdown(detail.data.countZero));

                    // The null check keeps a repeated load from starting a second Timer, which
                    // would also post ticks and decrement the count twice per second.
                    if (timer == null) {
                        if (detail.data.countZero > 0) {
                            timer = new Timer();
                            // With delay 0 and period 1000 ms the first tick fires at once, so the
                            // shown value drops from countZero to countZero - 1 immediately and
                            // then once a second. The TimerTask runs off the main thread, so it
                            // only posts to the handler and never touches views.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Message message = handler.obtainMessage(1);
                                    message.obj = detail;
                                    handler.sendMessage(message);
                                }
                            }, 0, 1000);
                        }
                    }
                    banner.setData(detail.data.mainPics).start();

                    // Urls are appended to the list the adapter already holds, so
                    // notifyDataSetChanged alone refreshes the RecyclerView.
                    picUrls.addAll(detail.data.detailPics);
                    picsAdapter.notifyDataSetChanged();

                    // The browse task starts only when a user is logged in, the "llsp" flag is
                    // false, time remains, and this item's id is not in the per-user comma-joined
                    // list; contains is a substring match on that string.
                    if (MyApplication.getInstance().userInfo != null) {
                        if (!KvStore.getBoolOrDefault("llsp", false)) {
                            if (detail.data.countZero > 0) {
                                String id = KvStore.getStringOrDefault(MyApplication.getInstance().userInfo.userId + "llsp_id", "");
                                if (!id.contains(detail.data.itemId)) {  //看过的商品id则不开启任务
                                    // 15000 ms in total with 1000 ms ticks, drawn into
                                    // countTimeText.
                                    countDownTimer = new EventCountdown(countTimeText, 15000, 1000);
                                    countTimeText.setVisibility(View.VISIBLE);
                                    countDownTimer.start();
                                    taskLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(String errorMsg) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Bound to the main looper so updates triggered by the Timer thread run on the UI thread. Each
     * what == 1 message decrements the shared countZero by one; at zero it calls onDestroy, which
     * cancels the Timer, stops the banner and cancels the browse countdown.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                GoodsDetailResponse2 result = (GoodsDetailResponse2) msg.obj;
                if (result.data.countZero <= 0) {
                    onDestroy();   //结束倒计时
                    return;
                }
                // The message carries the same detail object, so reading result and writing detail
                // touch one value: 5 becomes 4, which is shown and stored for the next tick.
                long time = result.data.countZero - 1;
                countdownText.setText(formatCountdown(time));
                detail.data.countZero = time;   //更新倒计时
            }
        }
    };

    /**
     * Splits a second count into two-digit day, hour, minute and second fields. For 90061: days
     * 90061/86400 = 1, hours 3661/3600 = 1, minutes 61/60 = 1, seconds 1, giving "01天01:01:01".
     */
    public static SpannableString formatCountdown(long time) {
        DecimalFormat formater = new DecimalFormat("00");
        String day = formater.format(time / 3600 / 24);
        String hour = formater.format(time % (3600 * 24) / 3600);
        String minute = formater.format(time % 3600 / 60);
        String second = formater.format(time % 60);
        SpannableString spannableString = new SpannableString(day + "天" + hour + ":" + minute + ":" + second);
        // The fixed ranges 0-2, 3-5, 6-8 and 9-11 put a rounded background behind each two-digit
        // field. They line up only while the day count stays below 100, since a third day digit
        // shifts every later field.
        spannableString.setSpan(new RoundBackgroundSpan(Color.parseColor("#4D423D"), Color.parseColor("#FFFFFF")), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RoundBackgroundSpan(Color.parseColor("#4D423D"), Color.parseColor("#FFFFFF")), 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RoundBackgroundSpan(Color.parseColor("#4D423D"), Color.parseColor("#FFFFFF")), 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RoundBackgroundSpan(Color.parseColor("#4D423D"), Color.parseColor("#FFFFFF")), 9, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public final void initView(View view) {
        barLayout = view.findViewById(R.id.ll_bar);
        StatusBarUtil.setStatusBarTransparent(activity, false, barLayout);
        saleText = view.findViewById(R.id.hjxq_sale_tv);
        lastPriceText = view.findViewById(R.id.last_price_tv);
        promoteText = view.findViewById(R.id.tuiguang_tv);
        countdownText = view.findViewById(R.id.daojishi_tv);
        originalPriceText = view.findViewById(R.id.original_price_tv);
        titleText = view.findViewById(R.id.haojia_title_tv);
        overText = view.findViewById(R.id.is_over_tv);
        buyButtonText = view.findViewById(R.id.but_buy_tv);

        // Placeholder text; loadData replaces it with the real price, spanned the same way.
        SpannableString spannableString = new SpannableString("¥58.4\n立即购买");
        //设置字体大小
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, MyApplication.getInstance().getResources().getDisplayMetrics()));
        // Range 1 to 5 covers "58.4", skipping the currency sign and the line below.
        spannableString.setSpan(absoluteSizeSpan, 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置字体粗体
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(styleSpan, 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        buyButtonText.setText(spannableString);

        banner = view.findViewById(R.id.hj_xq_banner);
        ViewGroup.LayoutParams bannerParams = banner.getLayoutParams();
        // Height is set to the screen width, making the banner square.
        bannerParams.height = CommonUtils.getScreenSize(activity, "screenWidth");
        banner.setLayoutParams(bannerParams);

        picsList = view.findViewById(R.id.detailPics);
        picsList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        picsAdapter = new QuickAdapter<String>(picUrls) {
            @Override
            public int getLayoutId() {
                return R.layout.detailpics_list_item;
            }

            @Override
            public void convert(VH holder, String bean, int position) {
                ImageView gifImage = holder.findView(R.id.detailpics_item);
                GlideUtils.loadFitWidth(activity, bean, gifImage);
            }
        };
        // Change animations are turned off on the next line, so the notifyDataSetChanged in
        // loadData redraws image rows without the default cross-fade.
        picsAdapter.setHasStableIds(true);
        ((SimpleItemAnimator) picsList.getItemAnimator()).setSupportsChangeAnimations(false);
        picsList.setAdapter(picsAdapter);

        taskLayout = view.findViewById(R.id.task_rl);
        countTimeText = view.findViewById(R.id.count_time_tv);
        progressBar = view.findViewById(R.id.progress_jishi);

        floatingButton = view.findViewById(R.id.floatingActionbt);
        scrollView = view.findViewById(R.id.hj_nscrollv);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The back-to-top button appears only after the scroll passes twice the screen
                // height, and hides again above that.
                floatingButton.setVisibility(scrollY > CommonUtils.getScreenSize(activity, "screenHeight") * 2 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public final void handleEvent(Payload eventMessage) {
        super.handleEvent(eventMessage);
        // Task-complete event: shows the message, hides the progress bar and records the item so
        // the task is not offered again. Like the task check, it reads userInfo and detail. With
        // an empty store the saved value becomes "," + itemId, e.g. ",123", and later ids follow
        // after further commas.
        if (eventMessage.title.equals("save_goddsid")) {
            countTimeText.setText("任务完成\n" + eventMessage.subtitle);
            progressBar.setVisibility(View.GONE);

            String oldLlspId = KvStore.getStringOrDefault(MyApplication.getInstance().userInfo.userId + "llsp_id", "");
            oldLlspId += "," + detail.data.itemId;
            KvStore.putString(MyApplication.getInstance().userInfo.userId + "llsp_id", oldLlspId);
        } else if (eventMessage.title.equals("task_jishi")) {
            countTimeText.setText("浏览" + eventMessage.type + "秒\n得金币");
            progressBar.setProgress(progressBar.getProgress() + 1);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_hao_jia_message;
    }

    @Override
    public final void initListeners(View view) {
        // All four views go to onClick below, which switches on the view id.
        view.findViewById(R.id.shouye_tv).setOnClickListener(this);
        view.findViewById(R.id.share_tv).setOnClickListener(this);
        view.findViewById(R.id.but_buy_tv).setOnClickListener(this);
        view.findViewById(R.id.floatingActionbt).setOnClickListener(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Without arguments listParam stays null, and string concatenation makes the detail URL
        // end in "list=null".
        if (getArguments() != null)
            listParam = getArguments().getString("list");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.shouye_tv:
                activity.finish();
                break;
            case R.id.share_tv:
                // A false result ends the click before detail or the user token is read.
                if (!CommonUtils.checkLogin(activity, true))
                    return;

                // The TreeMap keeps the keys sorted when UrlBuilder builds the URL from them;
                // activity_id is sent empty.
                TreeMap<String, String> params = new TreeMap<>();
                params.put("item_id", detail.data.itemId);
                params.put("activity_id", "");
                params.put("activity_type", "free_order");
                params.put("token", MyApplication.getInstance().userInfo.token);

                LoadingDialog.getInstance().show(activity, "Loading...");
                HttpUtils addCommission = new HttpUtils();
                addCommission.url = UrlBuilder.buildUrl("https://api.shop.example/api/tbk/gy", params);
                addCommission.responseClass = CouponResponse.class;
                addCommission.readTimeout = 20000;
                addCommission.get(new BaseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        CouponResponse response = (CouponResponse) result;
                        // Dismissed before the status check so both branches close it.
                        LoadingDialog.dismiss();
                        if (response.statusCode == 1) {
                            StringBuilder shareContent = new StringBuilder();
                            shareContent.append("1、").append(detail.data.title)
                                    .append("\n————————————").append("\n【原   价】").append(StringUtil.formatNumber(detail.data.originalPrice))
                                    .append("元").append("\n【到手价】").append(StringUtil.formatNumber(detail.data.theirPrice))
                                    .append("元").append("\n————————————").append("\n").append(response.data.data.tpwdSimple)
                                    .append("\n咑开【掏宝】即可√埋/");

                            ToastUtil.showToast("口令复制成功");
                            // The cast requires the host activity to be an AddFragmentActivity;
                            // its shared dialog is filled with the built text and shown as a text
                            // share.
                            AddFragmentActivity addFragmentActivity = (AddFragmentActivity) activity;
                            ShareDialog shareDialog = addFragmentActivity.shareDialog;
                            shareDialog.shareTitle = "";
                            shareDialog.shareContent = shareContent.toString();
                            shareDialog.showShareDialog(null, "textshare", "");
                            addFragmentActivity.shareDialog.show();
                        } else
                            ToastUtil.showToast(response.message);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        LoadingDialog.dismiss();
                    }
                });
                break;
            case R.id.but_buy_tv:   //立即购买
                if (!CommonUtils.checkLogin(activity, true))
                    return;
                // Requests the purchase link for this item with the same free_order type as the
                // share request.
                ShoppingService.getInstance().requestTbkLink(activity, detail.data.itemId, "", "free_order");
                break;
            case R.id.floatingActionbt:
                floatingButton.setVisibility(View.GONE);
                scrollView.scrollTo(0, 0);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending what == 1 messages keeps ticks already posted by the Timer from running
        // after teardown. Each field is nulled after cleanup so a later call skips it.
        handler.removeMessages(1);
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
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
        // Only cancels; the field is kept so onResume can restart it.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // restart() returns the countdown to use from now on, so the field is replaced.
        if (countDownTimer != null)
            countDownTimer = countDownTimer.restart();
    }
}
