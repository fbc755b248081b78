/*
 * Shows a two-column ranked grid of hot-selling goods for one ranking type and category, fetched
 * page by page from ShoppingService.loadHotGoods. newInstance stores rType and cid in the
 * arguments, onAttach copies them into fields, and initView builds the grid, the adapter and two
 * scroll listeners. loadData, the category event, pull-to-refresh and load-more all end in
 * loadGoods. loadGoods fills goodsList using the shared page counter, then settles the refresh
 * layout and the loading dialog. Each item shows a shop-type icon before its title, the price
 * after rebate, and a rank badge chosen by its position.
 */
package com.qualeto.view.frament;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.qualeto.model.GoodsSearchResponse;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.Payload;
import com.qualeto.util.StringUtil;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.activity.ProductDetailsActivity;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.qualeto.view.cuscom.VerticalCenterImageSpan;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HotSaleGoodsFragment extends BaseLazyLoadFragment implements OnRefreshListener, OnRefreshLoadMoreListener {

    /**
     * Ranking type and category id sent with every request; these defaults are replaced in
     * onAttach by the values given to newInstance.
     */
    private String rType = "1";
    private String cid = "0";
    /**
     * Backing list handed to the adapter; loadGoods clears and appends to it in place instead of
     * replacing it, then notifies the adapter.
     */
    private List<GoodsSearchResponse.SearchGoods> goodsList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView noDataTv;
    ImageView floatingButton;
    /**
     * One-based page number for loadGoods: refresh sets it to 1, load-more raises it, and a failed
     * load-more lowers it back.
     */
    private int page = 1;
    private SmartRefreshLayout refreshLayout;
    private QuickAdapter<GoodsSearchResponse.SearchGoods> adapter;

    public static HotSaleGoodsFragment newInstance(String rtype, String cid) {
        HotSaleGoodsFragment fragment = new HotSaleGoodsFragment();
        Bundle args = new Bundle();
        args.putString("rType", rtype);
        args.putString("cid", cid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view) {
        noDataTv = view.findViewById(R.id.no_data_tv);
        recyclerView = view.findViewById(R.id.hot_sale_recycleview);
        floatingButton = view.findViewById(R.id.floatingActionbt);
        refreshLayout = view.findViewById(R.id.hotsale_rfl);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        // GridLayoutManager extends LinearLayoutManager, which is why both scroll listeners below
        // can cast the layout manager to LinearLayoutManager.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        adapter = new QuickAdapter<GoodsSearchResponse.SearchGoods>(goodsList) {

            @Override
            public int getLayoutId() {
                return R.layout.recyclerview_item_column;
            }

            @Override
            public void convert(VH holder, GoodsSearchResponse.SearchGoods goods, int position) {

                TextView dTitleTv = holder.findView(R.id.dtitle_first_tv);


                // Two leading spaces: the first is covered by the icon span below, and the second
                // keeps a gap between the icon and the title.
                String targetText = "  " + goods.dTitle;

                SpannableString spannableString = new SpannableString(targetText);

                Drawable drawable;
                // shopType 1 selects the tiaomao icon; any other value falls back to the
                // type_taobao_pic icon.
                if (goods.shopType == 1){
                    //说明是天猫
                    drawable = activity.getDrawable(R.mipmap.tiaomao);
                }else {
                    //说明是淘宝
                    drawable = activity.getDrawable(R.mipmap.type_taobao_pic);
                }


                // An image span needs drawable bounds to draw anything, so the drawable is sized
                // to its own minimum width and height.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                VerticalCenterImageSpan imageSpan = new VerticalCenterImageSpan(drawable);

                // The span covers only index 0, the first space, so the title text itself stays
                // plain.
                spannableString.setSpan(imageSpan, 0, 1, 1);

                dTitleTv.setText(spannableString);

                TextView quanHoujiaTv = holder.findView(R.id.couponPrice_first_tv);
                quanHoujiaTv.setText(String.format(getString(R.string.couponPrice), StringUtil.formatNumber(goods.couponPrice)));
                TextView commissionRateValueTv = holder.findView(R.id.commissionRate_first_tv);
                // Rebate = actualPrice × commissionRate / 100 × the app-wide fanliRate, formatted
                // to two decimals; for example 20 × 30 / 100 × 0.5 gives 3, shown as 3.00.
                String fanliNum = StringUtil.formatDecimal(goods.actualPrice * goods.commissionRate / 100 * MyApplication.getInstance().fanliRate, 2);
                commissionRateValueTv.setText(String.format(getString(R.string.fanLi), fanliNum));
                TextView userActualPriceValueTv = holder.findView(R.id.actualPrice_first_tv);
                // Subtracts the already formatted rebate rather than the raw product, so the shown
                // price and the shown rebate add up to actualPrice; with the example above this
                // shows 17.00.
                userActualPriceValueTv.setText(StringUtil.formatWithPattern(goods.actualPrice - Double.parseDouble(fanliNum), "%.2f"));
                TextView originalPriceValueTv = holder.findView(R.id.originalPrice_first_tv);
                originalPriceValueTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                originalPriceValueTv.setText(String.format(getString(R.string.money), StringUtil.formatNumber(goods.originalPrice)));
                View saleRel = holder.findView(R.id.sale_rel);
                saleRel.setVisibility(View.GONE);
                View salerel2 = holder.findView(R.id.sale_rel2);
                salerel2.setVisibility(View.VISIBLE);
                TextView yueSaleNumTv2 = holder.findView(R.id.monthSales_tv);
                yueSaleNumTv2.setText(StringUtil.formatWan(String.valueOf(goods.monthSales)));

                ImageView coverIv = holder.findView(R.id.mainPic);
                String imgUrl = goods.mainPicUrl;
                imgUrl = imgUrl.startsWith("http") ? imgUrl : "https:" + imgUrl;
                GlideUtils.loadWithOptions(activity, imgUrl, 5, coverIv, false, false);

                LinearLayout saleBg = holder.findView(R.id.sale_bg);
                // Set on every bind because holders are recycled: a holder last used for position
                // 3 or later would otherwise keep the other gradient set in the default branch.
                saleBg.setBackground(getResources().getDrawable(R.drawable.gradient_ff554c_ff1919));

                ImageView ranking_iv = holder.findView(R.id.ranking_iv);
                ranking_iv.setVisibility(View.VISIBLE);
                holder.findView(R.id.rink_ly).setVisibility(View.GONE);
                // Positions 0 to 2 get a top image badge; 3 to 49 show a number one above the
                // position, so position 3 shows 4; from 50 on no rank is shown. Every branch sets
                // both badge views, again because of recycling.
                switch (position) {
                    case 0:
                        ranking_iv.setImageResource(R.mipmap.today_top1);
                        break;
                    case 1:
                        ranking_iv.setImageResource(R.mipmap.today_top2);
                        break;
                    case 2:
                        ranking_iv.setImageResource(R.mipmap.today_top3);
                        break;
                    default:
                        if (position < 50) {
                            ranking_iv.setVisibility(View.GONE);
                            holder.findView(R.id.rink_ly).setVisibility(View.VISIBLE);
                            TextView rink_tv = holder.findView(R.id.rink_tv);
                            rink_tv.setText(String.valueOf(position + 1));
                        } else {
                            ranking_iv.setVisibility(View.GONE);
                            holder.findView(R.id.rink_ly).setVisibility(View.GONE);
                        }
                        saleBg.setBackground(getResources().getDrawable(R.drawable.gradient_ff9966_ff7029));
                        break;
                }


                holder.findView(R.id.first_item_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the details screen with the goods id as a string and the fixed
                        // platform value tb.
                        Intent intent = new Intent(activity, ProductDetailsActivity.class);
                        intent.putExtra("goodsID", String.valueOf(goods.goodsId));
                        intent.putExtra("platform", "tb");
                        startActivity(intent);
                    }
                });
            }
        };
        adapter.setHasStableIds(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Posts the first visible position with the tag is_to_top on the default EventBus each
        // time the scroll state changes, so other components can follow this list's scroll
        // position.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                EventBus.getDefault().post(new Payload(firstVisibleItem, "is_to_top"));
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // The back-to-top button appears once the first visible position is past 10, that
                // is from index 11 on.
                floatingButton.setVisibility(firstVisibleItem > 10 ? View.VISIBLE : View.GONE);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void handleEvent(Payload payload) {
        String title = payload.title;
        // Reloads only when this fragment is visible and has already shown goods, so hidden or
        // never-loaded pages ignore the category event; the reload uses the current page value.
        if (title.equals("hot_fragment_category") && getUserVisibleHint() && goodsList.size() > 0) {
            loadData();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hot_sale_goods;
    }

    @Override
    public void loadData() {
        LoadingDialog.getInstance();
        // Shows the loading dialog that both loadGoods callbacks dismiss.
        LoadingDialog.show(activity, "Loading...");
        loadGoods();
    }

    @Override
    public void initListeners(View view) {
        view.findViewById(R.id.floatingActionbt).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        // Expects the bundle set by newInstance; a key missing from it leaves the field null.
        cid = arguments.getString("cid");
        rType = arguments.getString("rType");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Hides the button at once and jumps to the top without smooth scrolling.
        if (v.getId() == R.id.floatingActionbt) {
            floatingButton.setVisibility(View.GONE);
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        page++;
        loadGoods();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadGoods();
    }

    private void loadGoods() {
        ShoppingService.getInstance().loadHotGoods(rType, cid, page, new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                GoodsSearchResponse resp = (GoodsSearchResponse) response;
                // Page 1 means a first load or a refresh, so the old items are dropped before the
                // response is added; later pages append.
                if (page == 1) {
                    goodsList.clear();
                }
                // A statusCode other than 1 adds nothing, so on page 1 the list stays empty and
                // the no-data text shows.
                if (resp.statusCode == 1) {
                    goodsList.addAll(resp.goods);
                }
                adapter.notifyDataSetChanged();
                noDataTv.setVisibility(goodsList.size() > 0 ? View.GONE : View.VISIBLE);
                LoadingDialog.getInstance();
                LoadingDialog.dismiss();
                // Load-more is offered only when there is something to page after.
                refreshLayout.setEnableLoadMore(goodsList.size() != 0);
                refreshLayout.finishRefresh();
                // An empty later page marks the end of the list so the footer stops asking for
                // more; page 1 with no goods is handled by the no-data text instead.
                if (page > 1 && resp.goods.size() == 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Leaves goodsList untouched so the items already shown stay visible, and closes
                // both refresh and load-more since either may have started the call.
                LoadingDialog.getInstance();
                LoadingDialog.dismiss();
                ToastUtil.showToast(errorMsg);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (page > 1) {
                    page--; // the failed page is asked for again on the next load-more
                }
            }
        });
    }
}
