/*
 * Shows a paged, sortable list of goods for a keyword and platform taken from the fragment
 * arguments. The three tabs and their reselection set sortType, sortOrder and the shared ascending
 * flag. They then trigger a pull-to-refresh, which resets pageNum to 1 and calls loadGoods, while
 * load-more increments pageNum first. loadGoods sends the current keyword, page, platform and sort
 * fields to ShoppingService and, on success, either replaces the list or appends to it, depending
 * on pageNum. A search event swaps the keyword and refreshes, and a floating button scrolls back
 * to the top.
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
import com.qualeto.view.activity.ProductDetailsActivity;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.qualeto.view.cuscom.VerticalCenterImageSpan;

import java.util.ArrayList;
import java.util.List;

public class WphFragment extends BaseLazyLoadFragment {
    private SmartRefreshLayout refreshLayout;
    private TabLayout tabLayout;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private QuickAdapter<RankResponse.RankData.RankGoods> adapter;
    private String keyWord;
    String platform;
    private List<RankResponse.RankData.RankGoods> goodsList;
    private String sortType = "zonghe";
    ImageView floatingButton;
    private String[] tabTitles = {"精品", "折扣", "价格"};
    // 分页查询，记录当前是第几页
    int pageNum = 1;
    /**
     * Sent unchanged with every request, and nothing in this class ever changes it.
     */
    private String filter = "1";
    private String sortOrder = "desc"; // 传给接口的排序方向，只有 asc 和 desc
    private boolean ascending = true; // 再次点击同一标签时取反，用来切换排序方向

    /**
     * The only way these arguments are set. onAttach reads both keys, so creating the fragment
     * without this method leaves getArguments() null.
     */
    public static WphFragment newInstance(String keyWord, String platform) {
        Bundle bundle = new Bundle();
        WphFragment fragment = new WphFragment();
        bundle.putString("keyWord", keyWord);
        bundle.putString("platform", platform);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 初始化标题列表
     */
    private void initTabs() {
        for (int i = 0; i < tabTitles.length; i++) {
            View tabView = LayoutInflater.from(activity).inflate(R.layout.tablayout_item_layout, null);
            TextView title = tabView.findViewById(R.id.tablayout_item_tv);
            title.setText(tabTitles[i]);
            // Tab 0 never shows a sort arrow, here or in updateSortArrows.
            if (i == 0) {
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabView));
        }
        // The listener is attached only after all tabs are added, so TabLayout selecting the first
        // added tab never reaches onTabSelected or calls refreshLayout, which is not assigned yet.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The arrows are updated before sortType changes. ascending is not reset when
                // switching tabs, so the direction carries over from the last reselection.
                updateSortArrows(tab);
                if (tab.getPosition() == 0) {
                    sortType = "zonghe";
                } else if (tab.getPosition() == 1) {
                    sortType = "discount";
                } else if (tab.getPosition() == 2) {
                    sortType = "price";
                }
                // autoRefresh leads to onRefresh, which sets pageNum to 1 and calls loadGoods with
                // the new sortType.
                refreshLayout.autoRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // 再次选中 切换升序和降序
                ascending = !ascending;
                updateSortArrows(tab);
                // Reselecting tab 0 still flips ascending and resets pageNum, but it does not
                // reload. The flipped flag affects the next sorted tab that is chosen.
                if (tab.getPosition() == 0) {
                    return;
                }
                refreshLayout.autoRefresh();
            }

        });
    }

    /**
     * 更新排序标题，同时更新正倒序字段
     *
     * @param curTab 当前选中的标签
     */
    public void updateSortArrows(TabLayout.Tab curTab) {
        // 更改页面，排序相关的都要重新置第一页
        pageNum = 1;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView title = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tablayout_item_tv);
            if (i == 0) {
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                // 先全部置为未选状态
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_nonal, 0);
            }
        }
        // On tab 0 the method returns before this view or sortOrder is touched, so sortOrder keeps
        // whatever the last sorted tab set.
        TextView title = curTab.getCustomView().findViewById(R.id.tablayout_item_tv);

        if (curTab.getPosition() == 0) {
            return;
        }

        // 根据切换标志更新排序方向
        sortOrder = ascending ? "desc" : "asc";

        // Traced: with ascending true, the discount tab sends "desc" with sort_1, while the price
        // tab sends "asc" with sort_2. With ascending false, discount sends "asc" with sort_2 and
        // price sends "desc" with sort_1. For the same flag, price always runs opposite to
        // discount.
        if (ascending) {
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_1, 0);
            if (curTab.getPosition() == 2) {
                // 如果点的是价格 需要强制变
                sortOrder = "asc"; // 价格的最低的在前面
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_2, 0);
            }
        } else {
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_2, 0);
            if (curTab.getPosition() == 2) {
                // 如果点的是价格 需要强制变
                sortOrder = "desc";
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_1, 0);
            }
        }

    }

    @Override
    public void loadData() {
        // The loading dialog shown here is dismissed in both the success and error callbacks of
        // loadGoods.
        LoadingDialog.getInstance().show(activity, "Loading...");
        loadGoods();
    }

    @Override
    public void initView(View rootView) {
        emptyView = rootView.findViewById(R.id.no_goods_layout);
        recyclerView = rootView.findViewById(R.id.search_goods_recycleview);
        tabLayout = rootView.findViewById(R.id.search_goods_tablayout);
        floatingButton = rootView.findViewById(R.id.floatingActionbt);
        goodsList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new QuickAdapter<RankResponse.RankData.RankGoods>(goodsList) {
            @Override
            public int getLayoutId() {
                return R.layout.first_recyclerview_item;
            }

            @Override
            public void convert(VH holder, final RankResponse.RankData.RankGoods goods, int position) {
                TextView monthSales = holder.findView(R.id.monthSales_first_tv);
                monthSales.setText("已售" + StringUtil.formatWan(String.valueOf(goods.monthSales)));
                // 类型 1003 不显示销量
                monthSales.setVisibility(goods.shopType == 1003 ? View.GONE : View.VISIBLE);
                TextView dTitle = holder.findView(R.id.dtitle_first_tv);

                // An empty dTitle falls back to title. A null dTitle would throw here.
                String title = goods.dTitle.length() > 0 ? goods.dTitle : goods.title;
                // The first of the two leading spaces is replaced on screen by the shop icon span
                // set on range 0 to 1.
                String titleText = "  " + title;
                SpannableString spannableString_title = new SpannableString(titleText);
                // Chosen by shopType: 1, 1001, 1002 and 1003 each map to their own icon, and any
                // other value gets the default icon.
                Drawable shopIconDrawable = goods.shopType == 1 ? activity.getDrawable(R.mipmap.tiaomao) :
                        (goods.shopType == 1001 ? activity.getDrawable(R.mipmap.jd_icon) :
                                (goods.shopType == 1002 ? activity.getDrawable(R.mipmap.pdd_icon) :
                                        (goods.shopType == 1003 ? activity.getDrawable(R.mipmap.wph_icon) : activity.getDrawable(R.mipmap.type_taobao_pic))));
                // An ImageSpan drawable needs bounds to take space. Using the minimum width and
                // height keeps the icon at its own size.
                shopIconDrawable.setBounds(0, 0, shopIconDrawable.getMinimumWidth(), shopIconDrawable.getMinimumHeight());
                VerticalCenterImageSpan span = new VerticalCenterImageSpan(shopIconDrawable);
                spannableString_title.setSpan(span, 0, 1, 1);
                dTitle.setText(spannableString_title);

                TextView shopName = holder.findView(R.id.shopName_first_tv);
                shopName.setText(goods.shopName);
                TextView originalPrice = holder.findView(R.id.originalPrice_first_tv); // 原价
                originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                originalPrice.setText(String.format("¥%1$s", StringUtil.formatNumber(goods.originalPrice)));

                TextView couponPrice = holder.findView(R.id.couponPrice_first_tv); // 优惠券
                if (goods.couponPrice < 0) {
                    // A negative coupon price is clamped to 0 on the model object itself, so the
                    // change persists across rebinds.
                    goods.couponPrice = 0.0;
                }
                couponPrice.setText(String.format("%1$s元券", StringUtil.formatNumber(goods.couponPrice)));
                // 隐藏优惠券
                couponPrice.setVisibility(View.GONE);

                TextView fanli = holder.findView(R.id.commissionRate_first_tv); // 返利 佣金
                // For example, an actualPrice of 50 and a commissionRate of 20, with fanliRate
                // 0.5, give 50 × 20 / 100 × 0.5 = 5, formatted with 2 as the second argument.
                String rebate = StringUtil.formatDecimal(goods.actualPrice * goods.commissionRate / 100 * MyApplication.getInstance().fanliRate, 2);
                fanli.setText(String.format("返 %1$s", rebate));

                TextView actualPrice = holder.findView(R.id.actualPrice_first_tv); // 实价
                // 扣除返利后自己计算
                actualPrice.setText(StringUtil.formatNumber(goods.actualPrice - Double.valueOf(rebate)));

                ImageView mainPic = holder.findView(R.id.mainPic);
                String mainPicUrl = goods.mainPicUrl;
                // Addresses that lack a scheme, such as the protocol-relative form starting with
                // "//", get "https:" prepended.
                mainPicUrl = mainPicUrl.startsWith("http") ? mainPicUrl : "https:" + mainPicUrl;
                GlideUtils.loadImage(activity, mainPicUrl, mainPic);

                holder.findView(R.id.first_item_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ProductDetailsActivity.class);
                        intent.putExtra("goodsID", goods.goodsId);
                        // platform is the fragment's argument, not a field of the goods item, so
                        // every item opens with the same platform.
                        intent.putExtra("platform", platform);
                        startActivity(intent);
                    }
                });
            }
        };
        adapter.setHasStableIds(true);
        //不让刷新，如果刷新会有闪动问题
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Checked only when the scroll state changes. The button appears once the first
                // visible position passes 10, that is, from item 11 on.
                floatingButton.setVisibility(firstVisibleItem > 10 ? View.VISIBLE : View.GONE);
            }
        });

        recyclerView.setAdapter(adapter);
        // initTabs must run after tabLayout is found above. refreshLayout is only used inside its
        // listeners, so assigning it after this call is enough.
        initTabs();
        refreshLayout = rootView.findViewById(R.id.search_refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageNum = 1;
                loadGoods();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // pageNum is shared with the tab and refresh handlers, and loadGoods reads it both
                // for the request and again in its callback.
                pageNum++;
                loadGoods();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wph;
    }

    @Override
    public void initListeners(View rootView) {
        rootView.findViewById(R.id.floatingActionbt).setOnClickListener(this);
    }

    public void loadGoods() {
        ShoppingService.getInstance().searchTbkGoods(keyWord, String.valueOf(pageNum), platform, sortOrder, sortType, filter,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object t) {
                        RankResponse response = (RankResponse) t;
                        // Only page 1 clears the list, so a refresh replaces the results and
                        // load-more appends to them.
                        if (pageNum == 1) {
                            goodsList.clear();
                        }
                        // When statusCode is not 1, nothing is appended. On page 1 this leaves the
                        // list empty, and the empty view is shown.
                        if (response.statusCode == 1) {
                            goodsList.addAll(response.data.goods);
                        }
                        if (pageNum == 1) {
                            // Setting the adapter again rebinds every row from the start. Later
                            // pages only notify the adapter of the appended rows.
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        emptyView.setVisibility(goodsList.size() > 0 ? View.GONE : View.VISIBLE);
                        LoadingDialog.getInstance().dismiss();
                        // An empty list disables load-more, so paging can't start before the first
                        // page returns items.
                        refreshLayout.setEnableLoadMore(goodsList.size() != 0);
                        refreshLayout.finishRefresh();

                        // A null data object on a later page marks the end of the data. On page 1
                        // the footer is only finished.
                        if (pageNum > 1 && response.data == null) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onError(String mssage) {
                        // pageNum is left unchanged here, and the list keeps what it already had.
                        LoadingDialog.getInstance().dismiss();
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        keyWord = getArguments().getString("keyWord");
        platform = getArguments().getString("platform");
    }

    @Override
    public void onClick(View v) {
        // 回到顶部
        if (v.getId() == R.id.floatingActionbt) {
            // The button is hidden at once, because the scroll listener only checks its position
            // on state changes.
            floatingButton.setVisibility(View.GONE);
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void handleEvent(Payload payload) {
        super.handleEvent(payload);
        // Only this event title is handled. The new keyword is used by the refresh, which reloads
        // page 1 with the current sort settings.
        if (payload.title.equals("SearchGoodsActivity_search")) {
            keyWord = payload.subtitle;
            refreshLayout.autoRefresh();
        }
    }
}
