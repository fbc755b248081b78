/*
 * Shows paged product search results for one keyword on one platform, with a four-tab sort bar, a
 * coupon filter toggle and a scroll-to-top button. The keyword and platform come from the
 * arguments set in newInstance and are read in onAttach. Initial load, pull-to-refresh, load-more,
 * tab changes, the filter toggle and an external search event all lead to searchTaobao when
 * platform is "tb" and to searchOthers otherwise. Each search sends the shared fields keyword,
 * page, sort state and couponFlag to ShoppingService, and handlers change those fields before the
 * request reads them. Successful replies go through onSearchResult, which fills goodsList and
 * closes the loading dialog and refresh indicators.
 */
package com.qualeto.view.frament;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.callback.ResultCallback;
import com.qualeto.http.ShoppingService;
import com.qualeto.model.RankResponse;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.Payload;
import com.qualeto.util.StringUtil;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.activity.ProductDetailsActivity;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.qualeto.view.cuscom.VerticalCenterImageSpan;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchFragment extends BaseLazyLoadFragment {

    /**
     * Shown only when goodsList is empty after a search result has been handled.
     */
    private TextView emptyView;
    private RecyclerView recyclerView;
    /**
     * Backed by goodsList, which is cleared and appended to in place, so the adapter always sees
     * the current list.
     */
    private QuickAdapter<RankResponse.RankData.RankGoods> adapter;
    private SmartRefreshLayout refreshLayout;

    private String keyword;
    private TabLayout tabLayout;
    private ImageView selectButton;
    private List<RankResponse.RankData.RankGoods> goodsList;
    /**
     * One-based page number: refresh, a sort change and the filter toggle reset it to 1, and
     * load-more adds one before the request is sent.
     */
    int page = 1;
    /**
     * "tb" routes searches to searchTaobao and any other value to searchOthers; the value is also
     * passed to the detail screen.
     */
    String platform;
    /**
     * Flipped each time the current tab is reselected; selecting a different tab keeps the current
     * value.
     */
    private boolean ascending = true;
    /**
     * searchOthers sends sortField and sortDirection, and searchTaobao sends sortCode; couponFlag
     * starts at "1" to match the filter button, which starts selected.
     */
    private String sortField = "zonghe",
            sortCode = "0",
            couponFlag = "1", sortDirection = "desc";
    /**
     * The index order must match the tab positions 0 to 3 that onTabSelected and updateSortState
     * map to sort values.
     */
    private String[] tabTitles = {"综合", "销量", "返利比例", "价格"};
    /**
     * Scroll-to-top control, shown only after the list has scrolled past position 10.
     */
    ImageView floatingActionButton;


    /**
     * The argument keys "keyWord" and "platform" must match the keys read back in onAttach.
     */
    public static SearchFragment newInstance(String keyWord, String platform) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("keyWord", keyWord);
        args.putString("platform", platform);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void initView(View rootView) {
        emptyView = rootView.findViewById(R.id.no_goods_layout);
        recyclerView = rootView.findViewById(R.id.search_goods_recycleview);
        tabLayout = rootView.findViewById(R.id.search_goods_tablayout);
        floatingActionButton = rootView.findViewById(R.id.floatingActionbt);
        selectButton= rootView.findViewById(R.id.select_but);
        // Starts selected so the button agrees with the initial couponFlag of "1".
        selectButton.setSelected(true);
        goodsList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Binds one search result row.
        adapter = new QuickAdapter<RankResponse.RankData.RankGoods>(goodsList) {
            @Override
            public int getLayoutId() {
                return R.layout.first_recyclerview_item;
            }

            @Override
            public void convert(VH holder, final RankResponse.RankData.RankGoods data, int position) {

                TextView sales = holder.findView(R.id.monthSales_first_tv);
                sales.setText(String.format("已售%1$s", StringUtil.formatWan(data.monthSales)));
                // Sales are hidden for shopType 1003 but still formatted.
                sales.setVisibility(data.shopType == 1003 ? View.GONE : View.VISIBLE);
                TextView dTitle = holder.findView(R.id.dtitle_first_tv);

                // The first of the two leading spaces is replaced by the platform icon span below;
                // the short title is used when it is non-empty, otherwise the full title.
                SpannableString spannableString = new SpannableString("  " + (data.dTitle.length() > 0 ? data.dTitle : data.title));//占位符
                Drawable drawable;
                // shopType picks the platform icon, and any value not listed falls back to the
                // last icon.
                if (data.shopType == 1) {

                    drawable = activity.getDrawable(R.mipmap.tiaomao);

                } else if (data.shopType == 1001) {
                    drawable = activity.getDrawable(R.mipmap.jd_icon);

                } else if (data.shopType == 1002) {
                    drawable = activity.getDrawable(R.mipmap.pdd_icon);

                } else if (data.shopType == 1003) {
                    drawable = activity.getDrawable(R.mipmap.wph_icon);

                } else {
                    drawable = activity.getDrawable(R.mipmap.type_taobao_pic);

                }
                // An ImageSpan draws its drawable within its bounds, so without this the icon
                // would have zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                VerticalCenterImageSpan imageSpan = new VerticalCenterImageSpan(drawable);
                spannableString.setSpan(imageSpan, 0, 1, 1);
                dTitle.setText(spannableString);
                TextView shopName = holder.findView(R.id.shopName_first_tv);
                shopName.setText(data.shopName);

                TextView origin = holder.findView(R.id.originalPrice_first_tv);
                // Replaces the paint flags with strike-through plus anti-aliasing, so the original
                // price is shown crossed out.
                origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                origin.setText(String.format("¥%1$s", StringUtil.formatNumber(data.originalPrice)));
                TextView couponPrice = holder.findView(R.id.couponPrice_first_tv);
                // A negative coupon value is clamped to zero and written back into the item, so
                // later rebinds see 0 too.
                if (data.couponPrice < 0) {
                    data.couponPrice = 0.0;
                }
                couponPrice.setText(String.format("%1$s元券", StringUtil.formatNumber(data.couponPrice)));
                TextView commissionRate = holder.findView(R.id.commissionRate_first_tv);
                // Rebate is actualPrice × commissionRate / 100 × the app-wide fanliRate, formatted
                // to two decimals; for example 50 × 20 / 100 × 0.5 gives 5, so the displayed price
                // becomes 45.
                String fanli = StringUtil.formatDecimal(data.actualPrice * data.commissionRate / 100 * MyApplication.getInstance().fanliRate, 2);
                commissionRate.setText(String.format("返 %1$s", fanli));
                TextView actualPrice = holder.findView(R.id.actualPrice_first_tv);
                // The displayed price subtracts the rebate parsed back from its formatted text, so
                // it uses the rounded rebate, not the raw product.
                actualPrice.setText(StringUtil.formatNumber(data.actualPrice - Double.valueOf(fanli)));

                ImageView imageView = holder.findView(R.id.mainPic);
                String url = data.mainPicUrl;
                // Any URL not starting with "http", such as a value like //host/path, gets
                // "https:" prefixed before loading.
                GlideUtils.loadImage(activity, (url.startsWith("http") ? url : ("https:" + url)), imageView);
                // A tap anywhere on the row opens the product detail screen.
                holder.findView(R.id.first_item_layout).setOnClickListener((View v) -> {
                    openDetail(data, v);
                });

            }

            private void openDetail(RankResponse.RankData.RankGoods data, View v) {


                // The detail screen receives the item's goodsId together with this fragment's
                // platform, not the item's shopType.
                Intent intent = new Intent(activity, ProductDetailsActivity.class);
                intent.putExtra("goodsID", data.goodsId);//产品id
                intent.putExtra("platform", platform);
                startActivity(intent);


            }
        };
       // Change animations are turned off so rows rebound in place by notifyDataSetChanged are
       // redrawn without an animated transition.
       adapter.setHasStableIds(true);
       ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Checked only when the scroll state changes, so the button updates when a scroll
                // starts or settles, not on every scrolled pixel.
                int firstVisibleItemPosition=((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                floatingActionButton.setVisibility(firstVisibleItemPosition>10?View.VISIBLE:View.GONE);



            }
        });
        recyclerView.setAdapter(adapter);
        // initTabs runs before refreshLayout is assigned; this is fine because its listeners read
        // refreshLayout only when a tab event fires later.
        initTabs();
        refreshLayout = rootView.findViewById(R.id.search_refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                // A refresh always restarts from the first page, so onSearchResult will replace
                // the list rather than append.
                page = 1;
                if (platform.equals("tb")) {
                    searchTaobao();
                } else {
                    searchOthers();
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                page += 1;
                if (platform.equals("tb")) {
                    searchTaobao();
                } else {
                    searchOthers();
                }
            }
        });

    }

    @Override
    public void initListeners(View rootView) {
        rootView.findViewById(R.id.select_but).setOnClickListener(this);
        rootView.findViewById(R.id.floatingActionbt).setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // The dialog is dismissed by onSearchResult, by either onError callback or by the pdd link
        // rejection in searchOthers.
        LoadingDialog.getInstance().show(activity, "Loading...");
        if (platform.equals("tb")) {
            searchTaobao();
        } else {
            searchOthers();
        }
    }

    private void initTabs() {
        for (int i = 0; i < tabTitles.length; i++) {


            // Each tab uses a custom view so a sort arrow can be drawn next to its title; tab 0
            // has its drawables cleared because it has no direction.
            View imageRoot = LayoutInflater.from(activity).inflate(R.layout.tablayout_item_layout, null);
            TextView tabTv = imageRoot.findViewById(R.id.tablayout_item_tv);
            tabTv.setText(tabTitles[i]);
            if (i == 0) {
                tabTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            tabLayout.addTab(tabLayout.newTab().setCustomView(imageRoot));
        }
        // The listener is added after every tab exists, so the automatic selection of the first
        // added tab does not start a search.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Sort state is updated first and sortField second, then autoRefresh runs the
                // refresh listener, which resets page and searches with the new values.
                updateSortState(tab);
                if (tab.getPosition() == 0) {
                    sortField = "zonghe";
                } else if (tab.getPosition() == 1) {
                    sortField = "inOrderCount30Days";
                } else if (tab.getPosition() == 2) {
                    sortField = "commissionShare";
                } else if (tab.getPosition() == 3) {
                    sortField = "price";
                }
                refreshLayout.autoRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                // Reselecting flips the direction; for tab 0 the icons and page are reset but no
                // new search starts.
                ascending = !ascending;
                updateSortState(tab);
                if (tab.getPosition() == 0) {
                    return;
                }
                refreshLayout.autoRefresh();


            }
        });

    }

    /**
     * Resets page to 1 and every tab's arrow, then sets sortCode and sortDirection from the tab
     * position and ascending. With ascending true: tab 1 gives code 1 and "desc", tab 2 gives 4
     * and "desc", tab 3 gives 6 and "asc". With ascending false: tab 1 gives 2 and "asc", tab 2
     * gives 3 and "asc", tab 3 gives 5 and "desc". Tab 3 also shows the opposite arrow to the
     * other tabs. Tab 0 leaves sortCode at "0" and keeps the previous sortDirection.
     */
    public void updateSortState(TabLayout.Tab tab) {
        page = 1;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View imageRoot = tabLayout.getTabAt(i).getCustomView();
            TextView titleTv = imageRoot.findViewById(R.id.tablayout_item_tv);
            if (i == 0) {
                titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_nonal, 0);
            }

        }
        View imageRoot = tab.getCustomView();
        TextView tabTv = imageRoot.findViewById(R.id.tablayout_item_tv);
        sortCode = "0";


        // Tab 0 returns here, so sortDirection keeps the value from the previously sorted tab.
        if (tab.getPosition() == 0) {
            return;
        }
        sortDirection = ascending ? "desc" : "asc";

        if (ascending) {
            tabTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_1, 0);
            if (tab.getPosition() == 1) {
                sortCode = "1";
            } else if (tab.getPosition() == 2) {
                sortCode = "4";
            } else if (tab.getPosition() == 3) {
                sortCode="6";
                sortDirection = "asc";
                tabTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_2, 0);

            }
        } else {
            tabTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_2, 0);
            if (tab.getPosition() == 1) {
                sortCode = "2";
            } else if (tab.getPosition() == 2) {
                sortCode = "3";
            } else if (tab.getPosition() == 3) {
                sortCode="5";
                sortDirection = "desc";
                tabTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_1, 0);

            }
        }
    }

    public void onSearchResult(RankResponse responses) {

        // The list is cleared on page 1 even when the reply fails, so a failed first page ends up
        // showing the empty view.
        if (page == 1) {
            goodsList.clear();
        }
        // Items are added only when data is present and either statusCode is 1 or the message
        // equals the literal checked here.
        if ((responses.statusCode == 1 || responses.message.equals("成功")) && responses.data != null) {
            goodsList.addAll(responses.data.goods);

        }
        if (page == 1) {
            // On page 1 the adapter is set again instead of notified; later pages notify it of the
            // appended items.
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();

        }
        emptyView.setVisibility(goodsList.size() > 0 ? View.GONE : View.VISIBLE);
        LoadingDialog.getInstance().dismiss();
        // Load-more is allowed only while the list holds at least one item.
        refreshLayout.setEnableLoadMore(goodsList.size() != 0);
        refreshLayout.finishRefresh();
        // "No more data" is reported only for a page after the first whose reply has no data;
        // otherwise load-more simply ends.
        if (page > 1 && responses.data == null) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floatingActionbt:
                floatingActionButton.setVisibility(View.GONE);
                // Jumps straight to the top without smooth scrolling and hides the button right
                // away.
                recyclerView.scrollToPosition(0);
                break;
            case R.id.select_but:
                selectButton.setSelected(!selectButton.isSelected());
                // Toggling the filter searches immediately from page 1, without the loading dialog
                // or the refresh animation.
                couponFlag=selectButton.isSelected()?"1":"0";
                page=1;
                if (platform.equals("tb")) {
                    searchTaobao();
                } else {
                    searchOthers();
                }
                break;

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Read here so keyword and platform are set before initView or loadData use them.
        keyword = getArguments().getString("keyWord");
        platform = getArguments().getString("platform");

    }

    public void searchTaobao() {
        // When the keyword holds a link, it is replaced by the first run of CJK Unified Ideographs
        // longer than five characters; if no run qualifies, the link text is sent as is. The field
        // itself is overwritten, so later pages and refreshes use the extracted text.
        if (keyword.contains("https://") || keyword.contains("http://")) {
            Pattern patternTBMM = Pattern.compile("[\\u4e00-\\u9fa5]+");
            Matcher matcherTBMM = patternTBMM.matcher(keyword);
            while (matcherTBMM.find()) {
                String result = matcherTBMM.group();

                if (result.length() > 5) {
                    keyword = result;
                    break;
                }
            }
        }
        // This request sends sortCode and couponFlag; sortField and sortDirection are not used
        // here.
        ShoppingService.getInstance().searchSuperGoods(keyword, String.valueOf(page), "0",sortCode ,
                couponFlag, new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        RankResponse response = (RankResponse) object;
                        onSearchResult(response);
                    }

                    @Override
                    public void onError(String msg) {
                        // On failure the list is left unchanged and only the loading indicators
                        // are closed.
                        LoadingDialog.getInstance().dismiss();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });

    }

    public void searchOthers() {

        // pdd rejects links before any request is made; the dialog, refresh and load-more end.
        if (platform.equals("pdd") && (keyword.contains("https://") || keyword.contains("http://"))) {
            ToastUtil.showToast("抱歉！拼多多不支持链接搜索");
            LoadingDialog.getInstance().dismiss();
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }


        // Same extraction as searchTaobao, but a run of four or more characters is enough here.
        if (keyword.contains("https://") || keyword.contains("http://")) {
            Pattern patternTBMM = Pattern.compile("[\\u4e00-\\u9fa5]+");
            Matcher matcherTBMM = patternTBMM.matcher(keyword);
            while (matcherTBMM.find()) {
                String result = matcherTBMM.group();

                if (result.length() > 3) {
                    keyword = result;
                    break;
                }
            }
        }
        // This request sends platform, sortDirection and sortField, not sortCode.
        ShoppingService.getInstance().searchTbkGoods(keyword, String.valueOf(page), platform, sortDirection,
                sortField, couponFlag, new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        RankResponse response = (RankResponse) object;
                        onSearchResult(response);
                    }

                    @Override
                    public void onError(String msg) {
                        LoadingDialog.getInstance().dismiss();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported under the same class name, so each resume is paired with
        // a pause.
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void handleEvent(Payload event) {

        super.handleEvent(event);
        // Only this event title changes the search: the keyword becomes the subtitle, and the
        // current sort and filter state are kept for the refresh.
        if (event.title.equals("SearchGoodsActivity_search")) {

            keyword = event.subtitle;
            refreshLayout.autoRefresh();
        }

    }
}
