/*
 * Shows a paged, pull-to-refresh list of discounted goods, filtered by platform and price range,
 * with a per-item countdown. Tapping a filter tab opens a popup, and the chosen values come back
 * through handleEvent, which resets to page 1 and refetches. loadGoods builds each request from
 * the shared fields page, platform, minPrice and maxPrice, and its callback fills items and
 * notifies the adapter. The first successful load starts a one-second Timer that posts message 1
 * to a main-looper handler. The handler decrements every item's countZero and rewrites only the
 * visible rows; onDestroy stops the timer and drops queued messages.
 */
package com.qualeto.view.frament;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.qualeto.R;
import com.qualeto.model.PlatformResponse;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.Payload;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.util.StringUtil;
import com.qualeto.view.activity.AddFragmentActivity;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.qualeto.view.cuscom.SearchPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * One instance serves as the refresh and load-more listener for the same SmartRefreshLayout, and
 * initListeners also hands it to the filter tabs as their click listener.
 */
public class HaoJiaFragment extends BaseLazyLoadFragment implements OnRefreshListener, OnRefreshLoadMoreListener {

    /**
     * Kept as a field because the countdown handler asks it for the first and last visible
     * positions each tick.
     */
    private LinearLayoutManager layoutManager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hao_jia;
    }

    private LinearLayout barLayout;
    private SearchPopupWindow filterPopup;
    private TextView platformText;
    private TextView priceText;
    private View lineView;
    private LinearLayout tabLayout;

    @Override
    public void initView(@NonNull View view) {
        barLayout = view.findViewById(R.id.ll_bar);
        StatusBarUtil.setStatusBarTransparent(activity, false, barLayout);

        // handleEvent reacts to payload titles "HaoJiaFragment", "HaoJiaFragment_price" and
        // "HaoJiaFragment_platform", which share the name passed here.
        filterPopup = new SearchPopupWindow(activity, "HaoJiaFragment");
        lineView = view.findViewById(R.id.view_line);
        tabLayout = view.findViewById(R.id.tab_layout);
        platformText = view.findViewById(R.id.platform_tv);
        priceText = view.findViewById(R.id.price_tv);
        noDataText = view.findViewById(R.id.no_data_tv);
        recyclerView = view.findViewById(R.id.haojia_recyclerview);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the same items list that loadGoods fills and the handler mutates, so
        // those changes only need a notify to show.
        adapter = new QuickAdapter<PlatformResponse.PlatformGoods>(items) {

            @Override
            public int getLayoutId() {
                return R.layout.haojia_item;
            }

            @Override
            public void convert(final VH vh, final PlatformResponse.PlatformGoods goods, final int position) {
                ((TextView) vh.findView(R.id.daojishi_tv)).setText(CommonUtils.formatCountdown(goods.countZero));
                // The ended label depends on countZero at bind time, and the handler rewrites only
                // the countdown text, so this visibility changes when the row is bound again.
                vh.findView(R.id.is_over_tv).setVisibility(goods.countZero <= 0 ? View.VISIBLE : View.GONE);

                ((TextView) vh.findView(R.id.goods_title_tv)).setText(CommonUtils.prependPlatformIcon(goods.title, goods.platform));
                ((TextView) vh.findView(R.id.last_price_tv)).setText(StringUtil.formatNumber(goods.theirPrice));
                TextView tvOriginalPrice = vh.findView(R.id.original_price_tv);
                // setFlags replaces the paint flags rather than adding to them, so anti-aliasing
                // is listed again alongside strike-through. This runs on every bind because
                // holders are reused.
                tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                tvOriginalPrice.setText("¥" + StringUtil.formatNumber(goods.originalPrice));
                ((TextView) vh.findView(R.id.sale_num_tv)).setText("已售" + StringUtil.formatWan(goods.salesSum));
                // A promoted count at or above the total turns red, otherwise grey; for example
                // 5/5 is red and 3/5 is grey.
                String color = goods.winMarket >= goods.marketSum ? "<strong><font color=#FF554C>" : "<strong><font color=#999999>";
                ((TextView) vh.findView(R.id.tuiguang_tv)).setText(Html.fromHtml("已推广 " + color + goods.winMarket + "</font></strong>/" + goods.marketSum));
                ImageView img = vh.findView(R.id.main_pic_iv);
                GlideUtils.loadRounded(activity, goods.mainPicUrl, 5, img);
                vh.findView(R.id.haojia_item_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen receives listId as a String extra under "list".
                        Intent intent = new Intent(activity, AddFragmentActivity.class);
                        intent.putExtra("type", "好价详情");
                        intent.putExtra("list", String.valueOf(goods.listId));
                        startActivity(intent);
                    }
                });
            }
        };
        adapter.setHasStableIds(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.haojia_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    List<PlatformResponse.PlatformGoods> items = new ArrayList<>();
    /**
     * 1-based page number: onLoadMore raises it before the request, a failed load lowers it again,
     * and refreshes or filter changes reset it to 1.
     */
    int page = 1;

    @Override
    public void handleEvent(Payload payload) {
        super.handleEvent(payload);
        // The bare title only clears both tab highlights and returns without a reload. The price
        // title stores label as the minimum and subtitle as the maximum. The platform title maps
        // four known codes to tab labels; any other code leaves the label unchanged but is still
        // sent in the query.
        if (payload.title.equals("HaoJiaFragment")) {
            //取消选中
            platformText.setSelected(false);
            priceText.setSelected(false);
            return;
        } else if (payload.title.equals("HaoJiaFragment_price")) {
            minPrice = payload.label;
            maxPrice = payload.subtitle;
        } else if (payload.title.equals("HaoJiaFragment_platform")) {
            platform = payload.subtitle;
            if (platform.equals("")) {
                platformText.setText("平台");
            } else if (platform.equals("tm")) {
                platformText.setText("天猫");
            } else if (platform.equals("tb")) {
                platformText.setText("淘宝");
            } else if (platform.equals("jd")) {
                platformText.setText("京东");
            }
        } else {
            return;
        }
        // Returning to page 1 makes onSuccess clear items, so the filtered result replaces the
        // list instead of being appended.
        page = 1;
        LoadingDialog.getInstance();
        LoadingDialog.show(activity, "Loading...");
        loadGoods();
    }

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper once per timer tick. Each positive countZero drops by one,
            // and only rows between first and last are redrawn. For example, with first=2 and
            // last=6 only those five holders are touched; other rows show the new value when
            // convert binds them again.
            if (msg.what == 1) {
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                for (int i = 0; i < items.size(); i++) {
                    PlatformResponse.PlatformGoods goods = items.get(i);
                    if (goods.countZero > 0) {
                        goods.countZero = goods.countZero - 1;
                        items.set(i, goods);
                        //界定控制-只刷新这些数据，减少不必要的刷新
                        if (i >= first && i <= last) {
                            final QuickAdapter.VH holder = (QuickAdapter.VH) recyclerView.findViewHolderForPosition(i);
                            final int position = i;
                            // The handler already runs on the main thread, so runOnUiThread
                            // executes this Runnable immediately rather than queueing it.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) holder.findView(R.id.daojishi_tv)).setText(CommonUtils.formatCountdown(items.get(position).countZero));
                                }
                            });
                        }
                    }
                }
            }
        }
    };


    private RecyclerView recyclerView;
    QuickAdapter<PlatformResponse.PlatformGoods> adapter;
    SmartRefreshLayout refreshLayout;
    TextView noDataText;
    Timer countdownTimer;

    private void loadGoods() {
        // Parameters go through a TreeMap, so they reach UrlBuilder sorted by key. Filters that
        // were never chosen are sent as empty strings, and each page holds 20 items.
        String url = UrlBuilder.buildUrl("https://api.shop.example/api/v2/googpricelist/getgpslsit", new TreeMap<String, String>() {{
            put("page", String.valueOf(page));
            put("size", "20");
            put("platform", platform);
            put("min", minPrice);
            put("max", maxPrice);
        }});
        HttpUtils http = new HttpUtils();
        http.url = url;
        http.responseClass = PlatformResponse.class;
        http.readTimeout = 20 * 1000;
        http.get(new BaseCallback() {

            @Override
            public void onSuccess(Object body) {
                PlatformResponse response = (PlatformResponse) body;
                if (response.statusCode == 1) {
                    // For page 1 with 0 goods, the no-data text shows and load-more is disabled.
                    // For page 3 with 0 goods, load-more stays enabled and the layout is marked as
                    // having no more data.
                    noDataText.setVisibility(page == 1 && response.platformGoods.size() == 0 ? View.VISIBLE : View.GONE);
                    refreshLayout.setEnableLoadMore(page != 1 || response.platformGoods.size() != 0);
                    if (page == 1) {
                        items.clear();
                    }
                    if (page > 1 && response.platformGoods.size() == 0) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    items.addAll(response.platformGoods);
                    adapter.notifyDataSetChanged();
                    //起计时器，每秒刷新一次数据
                    if (countdownTimer == null) {
                        countdownTimer = new Timer();
                        countdownTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = handler.obtainMessage(1);
                                msg.arg1 = 1;
                                handler.sendMessage(msg);
                            }
                            //每隔1000毫秒执行一次
                        }, 0, 1000);
                    }
                } else if (page > 1) {
                    page -= 1; // the failed page is asked for again on the next load-more
                }
                // Both finish calls are made whichever gesture started the load, so the spinner of
                // either a refresh or a load-more stops.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                LoadingDialog.getInstance();
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(String msg) {
                // Same rollback as a non-success status code, so the next load-more asks for the
                // same page again. Page 1 is never lowered below 1.
                if (page > 1) {
                    page -= 1;
                }
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                LoadingDialog.getInstance();
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Start empty and are replaced only by handleEvent. They are also passed to the popup so it
     * can show the current selection.
     */
    private String platform = "", minPrice = "", maxPrice = "";

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadGoods();
    }

    @Override
    public void initListeners(View view) {
        // Both tabs route to onClick below, which toggles their selected state.
        view.findViewById(R.id.platform_tv).setOnClickListener(this);
        view.findViewById(R.id.price_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.platform_tv:
                // A second tap on a selected tab deselects it and returns without a popup.
                // Otherwise the other tab is deselected and the popup opens: under lineView for
                // platform, under tabLayout for price.
                platformText.setSelected(!platformText.isSelected());
                if (!platformText.isSelected()) {
                    return;
                }
                priceText.setSelected(!platformText.isSelected());
                filterPopup.showHaoJiaFilter(lineView, "平台", platform, minPrice, maxPrice);
                break;
            case R.id.price_tv:
                priceText.setSelected(!priceText.isSelected());
                if (!priceText.isSelected()) {
                    return;
                }
                platformText.setSelected(!priceText.isSelected());
                filterPopup.showHaoJiaFilter(tabLayout, "价格", platform, minPrice, maxPrice);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing queued messages and cancelling the timer stops ticks from reaching views after
        // destruction. Nulling the field lets a later successful load create a new timer.
        handler.removeMessages(1);
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is raised before the request. Both callbacks lower it again on failure, so a
        // failed page is retried rather than skipped.
        page += 1;
        loadGoods();
    }

    @Override
    public void loadData() {
        // The lazy first fetch uses the current page and filters, which start as 1 and empty
        // strings.
        loadGoods();
    }
}
