/*
 * Shows a two-column grid of video goods that pulls pages from ShoppingService for the channel id
 * passed to newInstance. Pull-to-refresh resets the paging cursor and load-more continues it. Each
 * request fills the shared items list that the adapter draws from. Each cell shows a shop icon, a
 * like count, prices, a coupon and a rebate figure. Tapping a cell opens VideoActivity with the
 * whole list and that cell's position. A floating button appears after scrolling deep and jumps
 * back to the top.
 */
package com.qualeto.view.frament;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.callback.ResultCallback;
import com.qualeto.http.ShoppingService;
import com.qualeto.model.ChannelResponse;
import com.qualeto.model.ChannelResponse.ChannelData.GoodsFeed.FeedItem;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.ImageSaveUtil;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.StringUtil;
import com.qualeto.view.activity.VideoActivity;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.qualeto.view.cuscom.CircleShapeImageView;
import com.qualeto.view.cuscom.VerticalCenterImageSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DhhFragment extends BaseLazyLoadFragment implements OnRefreshListener, OnRefreshLoadMoreListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private QuickAdapter<FeedItem> adapter;
    List<FeedItem> items = new ArrayList<>();
    /**
     * Paging cursor rather than a plain page number: 1 means the first page, and after each
     * successful load it holds the minId returned by the server.
     */
    private int page = 1;
    String cid;
    ImageView floatingButton;

    /**
     * The id is stored as a string under "cid", and onAttach reads it back from there, so the
     * fragment needs to be built through this factory to have arguments.
     */
    public static DhhFragment newInstance(int cid) {
        DhhFragment fragment = new DhhFragment();
        Bundle args = new Bundle();
        args.putString("cid", String.valueOf(cid));
        fragment.setArguments(args);
        return fragment;
    }

    private TextView noDataTv;

    @Override
    public final void loadData() {
        // Dismissing first keeps a single loading dialog on screen if one is already showing.
        LoadingDialog.dismiss();
        LoadingDialog.show(activity, "Loading...");
        requestData();
    }

    @Override
    public final void initView(View root) {
        noDataTv = root.findViewById(R.id.no_data_tv);
        recyclerView = root.findViewById(R.id.dhh_recycleview);
        floatingButton = root.findViewById(R.id.floatingActionbt);
        refreshLayout = root.findViewById(R.id.dhh_rfl);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        // The adapter wraps the same items list that requestData mutates, so notifyDataSetChanged
        // alone is enough to show new data.
        adapter = new QuickAdapter<FeedItem>(items) {

            @Override
            public int getLayoutId() {
                return R.layout.dhh_list_item;
            }

            @Override
            public void convert(@NonNull VH holder, FeedItem item, int position) {
                TextView title = holder.findView(R.id.dhh_dtitle_tv);
                // The leading space is replaced by the shop icon span over index 0..1, and the
                // second space keeps a gap between the icon and the title text.
                String str = "  " + item.shortTitle;
                SpannableString sb = new SpannableString(str);
                Drawable d;
                // A shopType of "B" picks the tiaomao icon and every other value picks the taobao
                // icon.
                if (item.shopType.equals("B")) {
                    d = activity.getDrawable(R.mipmap.tiaomao);
                } else {
                    d = activity.getDrawable(R.mipmap.type_taobao_pic);
                }
                // An ImageSpan draws nothing sensible without bounds, so the drawable is sized to
                // its intrinsic minimum size.
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                VerticalCenterImageSpan imgspan = new VerticalCenterImageSpan(d);
                sb.setSpan(imgspan, 0, 1, 1);
                title.setText(sb);
                TextView dhh_zan_tv = holder.findView(R.id.dhh_zan_tv);
                // 点赞数不足5000时加上随机数
                if (Integer.parseInt(items.get(position).videoLikeCount) < 5000) {
                    // The boosted value is written back into the list item, so later rebinds start
                    // from it. For example "1200" plus a random r becomes the stored string
                    // 1200+r, and it keeps growing on each bind until it reaches 5000.
                    items.get(position).videoLikeCount = String.valueOf(Integer.parseInt(items.get(position).videoLikeCount) + StringUtil.randomInt());
                }
                dhh_zan_tv.setText(StringUtil.formatWan(items.get(position).videoLikeCount));
                TextView itemprice_tv = holder.findView(R.id.itemprice_tv);
                // setFlags replaces all paint flags, so anti-aliasing is set again together with
                // the strike-through on the original price.
                itemprice_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                itemprice_tv.setText(String.format("¥%s", StringUtil.formatNumber(item.itemPrice)));
                TextView couponMoneyTv = holder.findView(R.id.couponmoney_tv);
                couponMoneyTv.setText(String.format("%s元券", item.couponMoney));
                TextView fanTv = holder.findView(R.id.fan_tv);
                // Rebate is tkMoney times the app-wide fanliRate, formatted with 2 decimal places.
                // For example, tkMoney "3.00" with a rate of 0.5 gives "1.50".
                String fan = StringUtil.formatDecimal(Double.parseDouble(item.tkMoney) * MyApplication.getInstance().fanliRate, 2);
                fanTv.setText(String.format("返 %s", fan));
                // Text width is estimated as text size times character count, and CLAMP keeps the
                // end colour past that width.
                float width = fanTv.getPaint().getTextSize() * (fanTv.getText().length());
                fanTv.getPaint().setShader(new LinearGradient(0, 0, width, 0, Color.parseColor("#FF66E5"), Color.parseColor("#A64CFF"), Shader.TileMode.CLAMP));
                fanTv.invalidate();
                TextView itemendprice_tv = holder.findView(R.id.itemendprice_tv);
                // The shown final price subtracts the formatted rebate string, not the raw
                // product. For example, endPrice 19.9 minus 1.50 gives 18.4.
                itemendprice_tv.setText(StringUtil.formatNumber(Double.parseDouble(item.endPrice) - Double.parseDouble(fan)));
                CircleShapeImageView imageView = holder.findView(R.id.dhh_mainPic);
                imageView.setRids(new float[]{ImageSaveUtil.dp2px(5), ImageSaveUtil.dp2px(5), ImageSaveUtil.dp2px(5), ImageSaveUtil.dp2px(5), ImageSaveUtil.dp2px(0), ImageSaveUtil.dp2px(0), ImageSaveUtil.dp2px(0), ImageSaveUtil.dp2px(0)});
                imageView.setIsSquare(false);
                imageView.invalidate();
                GlideUtils.loadFitWidth(activity, item.firstFramePic, imageView);
                holder.findView(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, VideoActivity.class);
                        // The ArrayList cast to Serializable sends every loaded item, and
                        // video_position tells VideoActivity which one was tapped. The sort value
                        // "2" matches the one used in requestData.
                        intent.putExtra("videoList", (Serializable) items);
                        intent.putExtra("cid", cid);
                        intent.putExtra("sort", "2");
                        intent.putExtra("video_position", position);
                        startActivity(intent);
                    }
                });
            }
        };
        adapter.setHasStableIds(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // GridLayoutManager extends LinearLayoutManager, so this cast holds. The check
                // runs only when the scroll state changes. Past position 20, which is about the
                // eleventh row of two, the button shows.
                int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (position > 20) {
                    floatingButton.setVisibility(View.VISIBLE);
                } else {
                    floatingButton.setVisibility(View.GONE);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_dhh;
    }

    @Override
    public final void initListeners(View root) {
        // This is the same view as floatingButton, and clicks are routed to this fragment's
        // onClick.
        root.findViewById(R.id.floatingActionbt).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        cid = arguments.getString("cid");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.floatingActionbt) {
            floatingButton.setVisibility(View.GONE);
            // scrollToPosition jumps without animation. The button is hidden directly because a
            // jump to the top may not fire the scroll-state callback.
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to 1 makes the next success clear the list instead of appending.
        page = 1;
        requestData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more reuses the minId cursor saved by the last successful response.
        requestData();
    }

    private void requestData() {
        ShoppingService.getInstance().loadTrillList("rank", cid, "2", page, "20", new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ChannelResponse response = (ChannelResponse) data;
                if (1 == response.statusCode) {
                    if (null != response.data.goodsFeed) {
                        // This is checked before page is overwritten by minId, so only a
                        // first-page response clears old items.
                        if (1 == page)
                            items.clear();
                        page = response.data.goodsFeed.minId;
                        items.addAll(response.data.goodsFeed.items);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Load-more is enabled only while the list holds items.
                refreshLayout.setEnableLoadMore(items.size() != 0);
                refreshLayout.finishRefresh();
                // A null goodsFeed on a later page marks the end of the data. On the first page
                // the footer just finishes normally.
                if (1 != page && null == response.data.goodsFeed) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else
                    refreshLayout.finishLoadMore();
                noDataTv.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
                LoadingDialog.dismiss();
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(String msg) {
                // Both refresh and load-more states are finished because either gesture may have
                // started this request. The cursor is left unchanged, so a retry asks for the same
                // page.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                LoadingDialog.dismiss();
                LoadingDialog.dismiss();
            }
        });
    }
}
