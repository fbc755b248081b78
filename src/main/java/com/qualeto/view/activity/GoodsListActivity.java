/*
 * Lists goods of one category, passed in as "subcid", in a staggered grid that switches between
 * one and two columns, with four sort tabs. Selecting a tab sets sortType and page and then
 * triggers the refresh layout. Its refresh and load-more callbacks call loadGoods, which appends
 * the server page to goodsList and clears the list first when page is 1. page, sortType,
 * priceAscending and spanCount are fields shared by the request, the adapter and the tab listener,
 * so each must be set before autoRefresh fires. A floating button appears once the user scrolls
 * past the tenth item and scrolls back to the top.
 */
package com.qualeto.view.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.GoodsPageResponse;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.StringUtil;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseActivity;
import com.qualeto.view.cuscom.VerticalCenterImageSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class GoodsListActivity extends BaseActivity {

    private TextView titleTv;                           // 标题栏
    /**
     * Category id read from the "subcid" extra and sent as catId on every page request.
     */
    private String catId;

    TabLayout tabLayout;

    private StaggeredGridLayoutManager layoutManager;// 布局管理器
    private ImageView updateLayoutIv;

    SmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    private QuickAdapter<GoodsPageResponse.GoodsPage.GoodsEntry> adapter;
    private ImageView floatingButton;

    //分页参数
    int page = 1;

    //排序参数
    String sortType = "";

    //列表内容
    private List<GoodsPageResponse.GoodsPage.GoodsEntry> goodsList = new ArrayList<>();

    /**
     * Direction of the price tab: false goes with sortType "2_2" and true with "2_1". Any newly
     * selected tab resets it to false.
     */
    boolean priceAscending = false;

    private String[] tabTitles = {"综合", "销量", "返利比例", "价格"};

    /**
     * Number of grid columns, 1 or 2. It picks the item layout, the background colour and the
     * image options, and decides whether the shop name is bound.
     */
    int spanCount = 2;



    /**
     * page is advanced before the request, and loadGoods appends the result. The footer is closed
     * at once rather than when the response arrives.
     */
    private void onLoadMore(RefreshLayout refreshLayout) {//上拉加载
        page++;
        loadGoods();
        refreshLayout.finishLoadMore();
    }

    /**
     * Resetting page to 1 makes loadGoods clear the list and scroll to the top when the answer
     * arrives.
     */
    private void onRefresh(RefreshLayout refreshLayout) {//刷新加载
        page = 1;
        loadGoods();
        refreshLayout.finishRefresh();
    }

    /**
     * The parameters are collected in a TreeMap, so they reach UrlBuilder in key order. Only
     * statusCode 1 changes the list; on error the message is printed and the list is left as it
     * is.
     */
    private void loadGoods() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("pages", String.valueOf(page));
        params.put("sechSort",sortType);
        params.put("catId",catId);

        String url = UrlBuilder.buildUrl("https://api.rebate.example/api/index/actbwlajaxdbtbkdgmaterialoptional", params);
        HttpUtils utils = new HttpUtils();
        utils.url = url;
        utils.responseClass = GoodsPageResponse.class;
        utils.get(new BaseCallback() {
            @Override
            public final void onSuccess(Object response) {
                GoodsPageResponse goodsPageResponse = (GoodsPageResponse) response;
                if (goodsPageResponse.statusCode == 1) {
                    if (page == 1){
                        goodsList.clear();
                        recyclerView.scrollToPosition(0);
                    }

                    goodsList.addAll(goodsPageResponse.page.goodsList);
                    adapter.notifyDataSetChanged();
                }

                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public final void onError(String msg) {
                System.out.println(msg);
                LoadingDialog.getInstance().dismiss();
            }
        });
    }

    /**
     * Runs again on every layout toggle, making a new layout manager and a new adapter over the
     * same goodsList. That way the item layout and the column-dependent bindings follow the
     * current spanCount.
     */
    private void setupRecyclerView() {

        recyclerView.setBackgroundColor(getColor(spanCount == 1?R.color.white:R.color.color_f9));
        layoutManager = new StaggeredGridLayoutManager(spanCount, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new QuickAdapter<GoodsPageResponse.GoodsPage.GoodsEntry>(goodsList) {
            @Override
            public final int getLayoutId() {

                if (spanCount == 1) {
                    return R.layout.first_recyclerview_item;
                } else {
                    return R.layout.recyclerview_item_column;
                }

            }

            @Override
            public final void convert(VH holder, GoodsPageResponse.GoodsPage.GoodsEntry goodsEntry, int position) {
                TextView dTitle_first_tv = holder.findView(R.id.dtitle_first_tv);

                // The two leading spaces give the image span a character to cover. The short title
                // dTitle is used unless it is empty, in which case title is used.
                SpannableString spannable = new SpannableString("  " + (goodsEntry.dTitle.length() > 0 ? goodsEntry.dTitle : goodsEntry.title));

                // shopType 1 picks the tiaomao icon and any other value the taobao one. Bounds are
                // set from the drawable's minimum size so the span has a size to draw.
                Drawable zhizai = getDrawable(goodsEntry.shopType == 1 ? R.mipmap.tiaomao : R.mipmap.type_taobao_pic);
                zhizai.setBounds(0, 0, zhizai.getMinimumWidth(), zhizai.getMinimumHeight());
                VerticalCenterImageSpan span = new VerticalCenterImageSpan(zhizai);
                spannable.setSpan(span,0,1, 1);

                dTitle_first_tv.setText(spannable);

                TextView originalPrice_first_tv = holder.findView(R.id.originalPrice_first_tv);
                originalPrice_first_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                originalPrice_first_tv.setText(String.format(getString(R.string.money), StringUtil.formatNumber(goodsEntry.actualPrice)));

                ((TextView) holder.findView(R.id.couponPrice_first_tv)).setText(String.format(getString(R.string.couponPrice), StringUtil.formatNumber(goodsEntry.couponPrice)));

                TextView commissionRate_first_tv = holder.findView(R.id.commissionRate_first_tv);

                // Rebate = (actualPrice − couponPrice) × commissionRate / 10000 × fanliRate,
                // passed through formatDecimal with 2. For example, 100 − 20 = 80; with a rate of
                // 3000 that gives 24, and with fanliRate 0.5 about 12.
                double couponPrice = Double.parseDouble(goodsEntry.couponPrice);
                double discount = Double.parseDouble(goodsEntry.actualPrice) - couponPrice;
                double commissionRate = Double.parseDouble(goodsEntry.commissionRate);
                final String fanLi = StringUtil.formatDecimal(discount * commissionRate / 10000.0 * MyApplication.getInstance().fanliRate, 2);
                commissionRate_first_tv.setText(String.format(getString(R.string.fanLi), fanLi));

                TextView actualPrice_first_tv = holder.findView(R.id.actualPrice_first_tv);
                // The big price is actualPrice minus the coupon minus the rebate string parsed
                // back. With the numbers above, 100 − 20 − 12 gives 68.00.
                actualPrice_first_tv.setText(StringUtil.formatWithPattern(Double.parseDouble(goodsEntry.actualPrice) - Double.parseDouble(goodsEntry.couponPrice) - Double.parseDouble(fanLi), "%.2f"));

                TextView monthSales_first_tv = holder.findView(R.id.monthSales_first_tv);
                monthSales_first_tv.setText(String.format(getString(R.string.sales30), StringUtil.formatWan(goodsEntry.monthSales)));

                // The shop name is looked up and set only in the one-column layout.
                if (spanCount == 1){
                    TextView shopName_first_tv = holder.findView(R.id.shopName_first_tv);
                    shopName_first_tv.setText(goodsEntry.shopName);
                }

                ImageView mainPic = holder.findView(R.id.mainPic);

                // Protocol-relative URLs such as "//img/a.jpg" get "https:" prefixed. Anything
                // starting with "http" is kept as is.
                String picUrl = goodsEntry.mainPicUrl.startsWith("http") ? goodsEntry.mainPicUrl : "https:" + goodsEntry.mainPicUrl;

                GlideUtils.loadWithOptions(GoodsListActivity.this, picUrl, 5, mainPic, spanCount==1,  spanCount==1);

                // The detail screen receives the goods id as a string and the rebate computed
                // above.
                holder.findView(R.id.first_item_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        Intent intent = new Intent(GoodsListActivity.this, ProductDetailsActivity.class);
                        intent.putExtra("goodsID",String.valueOf(goodsEntry.goodsId));
                        intent.putExtra("fanli", fanLi);
                        startActivity(intent);
                    }
                });

            }
        };

        adapter.setHasStableIds(true);


        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                // The array needs one slot per span. Only the first column's first visible
                // position is checked, and above 10 the floating button shows.
                int[] firstVisiblePositions = new int[GoodsListActivity.this.layoutManager.getSpanCount()];

                layoutManager.findFirstVisibleItemPositions(firstVisiblePositions);

                floatingButton.setVisibility(firstVisiblePositions[0] > 10?View.VISIBLE:View.GONE);

            }
        });

        recyclerView.setAdapter(adapter);
    }


    @Override
    public final void initView() {
        titleTv = findViewById(R.id.title_tv);
        titleTv.setText(getIntent().getStringExtra("title"));

        catId = getIntent().getStringExtra("subcid");

        tabLayout = findViewById(R.id.goodslist_tab);
        // Only the last tab, price, gets a custom view, because the tab listener later calls
        // getTabAt(3).getCustomView() to set its sort arrow. The other tabs use plain text.
        for (int i = 0; i < tabTitles.length; i++) {
            if (i == tabTitles.length - 1) {
                View numCheckView = LayoutInflater.from(this).inflate(R.layout.tablayout_item_layout, null);
                TextView textView = numCheckView.findViewById(R.id.tablayout_item_tv);
                textView.setText(tabTitles[i]);
                tabLayout.addTab(tabLayout.newTab().setCustomView(numCheckView));
            } else {
                tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                page = 1;
                priceAscending = false;
                TextView textView = tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tablayout_item_tv);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, tab.getPosition() != 3 ? R.mipmap.sort_nonal : R.mipmap.sort_2, 0);

                sortType = tab.getPosition() == 0 ? "" : tab.getPosition() == 1 ? "1_1" : tab.getPosition() == 2 ? "3_1" : "2_2";
                refreshLayout.autoRefresh();
            }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {

            }

            // Only reselecting the price tab does anything. It flips priceAscending, swaps
            // sortType between "2_1" and "2_2" with the matching arrow, and reloads from page 1
            // through autoRefresh.
            @Override
            public final void onTabReselected(TabLayout.Tab tab) {

                if (tab.getPosition() != 3) {
                    return;
                }
                priceAscending = !priceAscending;
                TextView textView = tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tablayout_item_tv);
                sortType = priceAscending ? "2_1" : "2_2";
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, priceAscending ? R.mipmap.sort_1 : R.mipmap.sort_2, 0);
                refreshLayout.autoRefresh();
            }
        });


        recyclerView = findViewById(R.id.goodslist_recycleview);
        setupRecyclerView();

        // Refresh resets page and reloads, while load-more advances page and appends.
        refreshLayout = findViewById(R.id.sga_refreshLayout);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            onRefresh(refreshLayout);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            onLoadMore(refreshLayout);
        });

        updateLayoutIv = findViewById(R.id.update_layout_iv);

        floatingButton = findViewById(R.id.floatingActionbt);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_goods_list;
    }

    @Override
    public final void initListeners() {
        // The first page is loaded by triggering the refresh layout, which runs onRefresh and so
        // calls loadGoods with page 1 and the default empty sortType.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        switch (v.getId()) {

            // The toggle flips the icon's selected state and switches between one and two columns,
            // then rebuilds the grid and the adapter.
            case R.id.update_layout_iv:
                updateLayoutIv.setSelected(!updateLayoutIv.isSelected());
                spanCount = spanCount == 1? 2: 1;
                setupRecyclerView();
                break;

            // The floating button hides itself and jumps to the first item. The scroll listener
            // shows it again once the user is past item 10.
            case R.id.floatingActionbt:
                floatingButton.setVisibility(View.GONE);
                recyclerView.scrollToPosition(0);
                break;
            default:
                break;
        }

    }


}
