/*
 * Shows one goods category as three blocks: a scrollable grid of subcategory shortcuts with a
 * progress bar that tracks its horizontal scroll, a top-three "today fire" strip, and a paged
 * goods list with four sort tabs. newInstance stores the category id and subcategory list as
 * arguments, and onAttach reads them back before initView builds the views. loadData fetches the
 * strip and the list with separate requests. Each response handler then calls removeMatchedGoods,
 * so no product shows in both blocks, whichever request returns last. The fields pageId, sortType,
 * sortAscending and viewType are shared by the tab, refresh and EventBus handlers, and each change
 * triggers a reload or an adapter rebuild.
 */
package com.qualeto.view.frament;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.callback.ScrollCallback;
import com.qualeto.model.CategoryResponse;
import com.qualeto.model.GoodsListResponse;
import com.qualeto.model.RankResponse;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.ImageSaveUtil;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.Payload;
import com.qualeto.util.StringUtil;
import com.qualeto.view.activity.GoodsListActivity;
import com.qualeto.view.activity.ProductDetailsActivity;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.qualeto.view.cuscom.CircleShapeImageView;
import com.qualeto.view.cuscom.ObservableScrollView;
import com.qualeto.view.cuscom.ProgressbarView;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class CategoryFragment extends BaseLazyLoadFragment {
    /**
     * Read from the "nineCid" argument in onAttach and sent as "cid" by loadTodayFire and as
     * "cids" by loadGoodsList.
     */
    private int categoryId;
    private LinearLayout titleLayout;
    private LinearLayout tabContainer;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView goodsRecyclerView;
    private ImageView floatingActionButton;
    private ImageView todayGoImage;
    private QuickAdapter<RankResponse.RankData.RankGoods> goodsAdapter;
    private QuickAdapter<GoodsListResponse.GoodsItem> todayFireAdapter;
    /**
     * Set in onAttach from the "category" argument. initView reads its size and hands it to the
     * shortcut adapter, so the argument must be present before the view is built.
     */
    private List<CategoryResponse.Category.SubCategory> categories;
    private RecyclerView hotRecycler;
    ProgressbarView progressBar;
    ObservableScrollView scrollView;
    private ImageView updateLayoutImage;
    private AppBarLayout appBarLayout;
    private RecyclerView baoGoodsRecycler;
    TabLayout goodsTabLayout;
    /**
     * One-based page of the goods list. Refresh and every tab change set it back to 1, load-more
     * increments it before requesting, and a response for page 1 replaces the list instead of
     * appending to it.
     */
    int pageId = 1;
    /**
     * Backs goodsAdapter. setupGoodsAdapter wraps this same list each time it rebuilds the
     * adapter, so loaded goods survive a layout toggle.
     */
    private List<RankResponse.RankData.RankGoods> goodsList = new ArrayList<>();
    /**
     * Backs todayFireAdapter, filled from a request sent with limit 3, and is the reference set
     * removeMatchedGoods filters goodsList against.
     */
    private List<GoodsListResponse.GoodsItem> todayFireList = new ArrayList<>();
    /**
     * Either 1 or 2. setupGoodsAdapter uses it both as the grid span count and to pick the item
     * layout.
     */
    private int viewType = 1;
    /**
     * Sent as the "sort" parameter. The tab listener sets it: positions 0, 1 and 2 give "0", "2"
     * and "4", and the last tab gives "6" or "5" depending on sortAscending.
     */
    String sortType = "0";
    /**
     * Only the last tab uses this. Reselecting that tab flips it, and selecting any tab resets it
     * to false.
     */
    boolean sortAscending = false;
    /**
     * Array order is the tab position order the selection listener switches on. Only the last
     * entry gets a sort-direction icon.
     */
    private String[] tabTitles = {"综合", "销量", "返利比例", "价格"};

    @Override
    public int getLayoutId() {
        return R.layout.fragment_goods;
    }

    /**
     * The list is cast to Serializable, so callers must pass a serializable implementation such as
     * ArrayList, or the cast fails at runtime.
     */
    public static CategoryFragment newInstance(int cid, List<CategoryResponse.Category.SubCategory> categories) {
        CategoryFragment categoryFragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("nineCid", cid);
        bundle.putSerializable("category", (Serializable) categories);
        categoryFragment.setArguments(bundle);
        return categoryFragment;
    }

    @Override
    public void initListeners(View view) {
        // The fragment itself is the listener, and onClick below dispatches on the view id.
        view.findViewById(R.id.floatingActionbt).setOnClickListener(this);
        view.findViewById(R.id.update_layout_iv).setOnClickListener(this);
        view.findViewById(R.id.today_go).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floatingActionbt:
                // Hidden at once. The goods list scroll listener shows it again once the first
                // visible item is past position 10.
                floatingActionButton.setVisibility(View.GONE);
                scrollToTop();
                break;
            case R.id.update_layout_iv:
                updateLayoutImage.setSelected(!updateLayoutImage.isSelected());
                // The icon's selected state and viewType flip together. It starts selected with
                // viewType 1, so selected means the single-column list.
                viewType = viewType == 1 ? 2 : 1; // Toggle 1 <-> 2
                // Posted instead of applied directly. handleEvent reacts to this title by storing
                // the type and rebuilding the goods adapter.
                EventBus.getDefault().post(new Payload(viewType, "rv_viewtypeitem"));
                break;
            case R.id.today_go:
                // 热销榜 is MainActivity's second page, or its third with HhyxFragment.
                EventBus.getDefault().post(new Payload(HhyxFragment.sHasLoaded ? 2 : 1, "select_fragment"));
                // Second event carrying the tab index currently stored in
                // BlankFragment2.selectedTab.
                EventBus.getDefault().post(new Payload(BlankFragment2.selectedTab, "toHotSale_fragment"));
                break;
        }
    }

    @Override
    public void initView(View view) {
        // Find views
        goodsRecyclerView = view.findViewById(R.id.nan_recycleview);
        refreshLayout = view.findViewById(R.id.sga_refreshLayout);
        floatingActionButton = view.findViewById(R.id.floatingActionbt);
        titleLayout = view.findViewById(R.id.title_layout);
        titleLayout.setVisibility(View.VISIBLE);
        goodsTabLayout = view.findViewById(R.id.goods_fragment_tab);
        goodsTabLayout.setVisibility(View.VISIBLE);
        updateLayoutImage = view.findViewById(R.id.update_layout_iv);
        updateLayoutImage.setSelected(true);
        updateLayoutImage.setVisibility(View.VISIBLE);
        baoGoodsRecycler = view.findViewById(R.id.bao_goods_rv);
        todayGoImage = view.findViewById(R.id.today_go);

        // Load today go image
        Glide.with(activity)
                .load(R.mipmap.today_go)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(todayGoImage);

        // Setup app bar layout
        appBarLayout = view.findViewById(R.id.appbarlayout);
        tabContainer = view.findViewById(R.id.tab_layout);
        // Runs on every app bar offset change. When the tab bar's window Y equals the fragment
        // root's, the header is fully collapsed and the tabs sit at the top, so both rows turn
        // white. Otherwise they use color_f9.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int[] rvLocation = new int[2];
                view.getLocationInWindow(rvLocation);
                int[] tabLocation = new int[2];
                goodsTabLayout.getLocationInWindow(tabLocation);

                tabContainer.setBackgroundColor(
                        activity.getColor((tabLocation[1] == rvLocation[1]) ? R.color.white : R.color.color_f9)
                );
                goodsTabLayout.setBackgroundColor(
                        activity.getColor((tabLocation[1] == rvLocation[1]) ? R.color.white : R.color.color_f9)
                );
            }
        });

        // Setup hot categories recycler view
        hotRecycler = view.findViewById(R.id.hot_recycler);
        progressBar = view.findViewById(R.id.progressbar);
        scrollView = view.findViewById(R.id.scrollview);
        scrollView.setScrollViewListener(new ScrollCallback() {
            @Override
            public void onScroll(ObservableScrollView scrollView) {
                int scrollX = scrollView.getScrollX(); //for horizontalScrollView
                int measuredWidth = CategoryFragment.this.scrollView.getChildAt(0).getMeasuredWidth();
                // Start position as a percentage of content width. For example, scrollX 180 over a
                // 1200px content width gives 15, and the int cast truncates any fraction.
                progressBar.setStartX((int) ((scrollX / (float) measuredWidth) * 100));
            }
        });

        // Lays the subcategories out in two rows of ceil(n/2) columns, with at least five columns.
        // Seven categories give 4, which is raised to 5, and fourteen give 7. Vertical layout
        // manager with horizontal scroll turned off, so the enclosing scroll view does the
        // horizontal scrolling.
        int spanCount = categories.size() % 2 == 0 ? categories.size() / 2 : categories.size() / 2 + 1;
        if (spanCount <= 5) {
            spanCount = 5;
        }
        hotRecycler.setLayoutManager(new GridLayoutManager(getActivity(), spanCount) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        ((SimpleItemAnimator) hotRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        QuickAdapter<CategoryResponse.Category.SubCategory> hotCategoriesAdapter = new QuickAdapter<CategoryResponse.Category.SubCategory>(categories) {
            @Override
            public int getLayoutId() {
                return R.layout.hot_text_item;
            }

            @Override
            public void convert(VH holder, CategoryResponse.Category.SubCategory subCategory, int position) {
                ((TextView) holder.findView(R.id.hot_tv)).setText(subCategory.categoryName);
                holder.findView(R.id.top_iv).setVisibility(View.GONE);

                RelativeLayout relativeLayout = holder.findView(R.id.first_hot_rl);
                // Each cell is one fifth of the screen wide, so five columns fill the screen
                // exactly and any extra columns overflow into the scroll view.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils.getScreenSize(activity, "screenWidth") / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
                relativeLayout.setLayoutParams(layoutParams);

                ImageView imageView = holder.findView(R.id.hot_iv);

                Glide.with(activity).load(subCategory.categoryPicUrl)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .error(R.mipmap.goods_error_icon)
                        .into(imageView);

                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the goods list for this subcategory, passing its name as the title
                        // and its id as "subcid".
                        Intent intent = new Intent(activity, GoodsListActivity.class);
                        intent.putExtra("title", subCategory.categoryName);
                        intent.putExtra("subcid", subCategory.categoryId);
                        startActivity(intent);
                    }
                });
            }
        };
        hotRecycler.setAdapter(hotCategoriesAdapter);

        // Setup view tree observer
        scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Sets the thumb length as the visible share of the content. A 1080px screen over
                // 2160px of content gives 50. The listener removes itself so this runs once, and
                // returning false cancels only this frame's draw.
                int measurementWidth = CategoryFragment.this.scrollView.getChildAt(0).getMeasuredWidth();
                int screenWidth = CommonUtils.getScreenSize(activity, "screenWidth");
                progressBar.setProgress((int) ((screenWidth / (float) measurementWidth) * 100));
                CategoryFragment.this.scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        // Setup goods list and adapter
        setupGoodsAdapter();

        // Setup tabs
        for (int i = 0; i < this.tabTitles.length; i++) {
            // Each tab uses a custom view so the last tab can carry a sort icon. It starts with
            // the neutral icon, and the other tabs have their drawables cleared.
            View customView = LayoutInflater.from(activity).inflate(R.layout.tablayout_item_layout, null);
            TextView textView = customView.findViewById(R.id.tablayout_item_tv);
            textView.setText(this.tabTitles[i]);
            if (i == this.tabTitles.length - 1) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_nonal, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            TabLayout.Tab tab = goodsTabLayout.newTab().setCustomView(customView);
            goodsTabLayout.addTab(tab);
        }
        // Registered after the tabs are added. TabLayout auto-selects the first added tab, and
        // that selection fires no listener, so building the tabs triggers no request.
        goodsTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabReselected(TabLayout.Tab tab) {
                // Only the last tab responds to a reselect. Each tap flips the direction:
                // ascending sends "5" with sort_1, and descending sends "6" with sort_2.
                if (tab.getPosition() == 3) {
                    sortAscending = !sortAscending;
                    TextView tv = goodsTabLayout.getTabAt(3).getCustomView().findViewById(R.id.tablayout_item_tv);
                    sortType = (sortAscending ? "5" : "6");
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortAscending ? R.mipmap.sort_1 : R.mipmap.sort_2, 0);
                    pageId = 1; // the new order starts from its first page
                    LoadingDialog.getInstance();
                    LoadingDialog.show(activity, "Loading...");
                    loadGoodsList();
                }
            }

            public void onTabSelected(TabLayout.Tab tab) {
                // Any new selection starts from page 1 in descending direction. The last tab opens
                // on "6" with sort_2, so its first reselect switches to ascending "5". Leaving
                // that tab resets its icon to the neutral one.
                pageId = 1;
                sortAscending = false;
                TextView textView = goodsTabLayout.getTabAt(3).getCustomView().findViewById(R.id.tablayout_item_tv);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, (tab.getPosition() == 3) ? R.mipmap.sort_2 : R.mipmap.sort_nonal, 0);
                if (tab.getPosition() == 0) {
                    sortType = "0";
                } else if (tab.getPosition() == 1) {
                    sortType = "2";
                } else if (tab.getPosition() == 2) {
                    sortType = "4";
                } else {
                    sortType = "6";
                }
                LoadingDialog.getInstance();
                LoadingDialog.show(activity, "Loading...");
                loadGoodsList();
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // Three fixed columns with vertical scrolling off, so the strip lays out all its items
        // instead of scrolling inside its parent.
        baoGoodsRecycler.setLayoutManager(new GridLayoutManager(activity, 3) {
            @Override
            public boolean canScrollVertically() { // Prevent scrolling
                return false;
            }
        });
        todayFireAdapter = new QuickAdapter<GoodsListResponse.GoodsItem>(todayFireList) {
            @Override
            public int getLayoutId() {
                return R.layout.today_fire_item;
            }

            @Override
            public void convert(VH holder, GoodsListResponse.GoodsItem item, int position) {
                ((TextView) holder.findView(R.id.xsqg_banner_item_title)).setText(item.title);
                TextView dailySales = holder.findView(R.id.today_sale_tv);
                String salesText = "今日已售：" + StringUtil.formatWan(String.valueOf(item.dailySales)) + "单";
                dailySales.setText(salesText);
                dailySales.setVisibility(View.VISIBLE);
                TextView xsqg_price_tv = holder.findView(R.id.xsqg_banner_price_tv);

                // Rebate is actualPrice times commissionRate percent times fanliRate, then the
                // shown price subtracts it. For actualPrice 50, commissionRate 20 and fanliRate
                // 0.5, the rebate is 5.000 and the price is "45.00". NumberFormat then renders
                // that as 45 in the default locale. Locale.US keeps the decimal point so
                // Double.valueOf can parse the string.
                String salePrice = String.format(Locale.US, "%.3f", item.actualPrice * item.commissionRate / 100 * MyApplication.getInstance().fanliRate);
                xsqg_price_tv.setText(NumberFormat.getInstance().format(Double.valueOf(String.format(Locale.US, "%.2f", item.actualPrice - Double.valueOf(salePrice)))));

                ImageView goodPic = holder.findView(R.id.xsqg_banner_item_img);
                ViewGroup.LayoutParams vp = goodPic.getLayoutParams();
                // Square image sized so three cells fit across the screen width, after dp2px(60)
                // and another 60 pixels are taken off.
                vp.width = (CommonUtils.getScreenSize(activity, "screenWidth") - ImageSaveUtil.dp2px(60) - 60) / 3;
                vp.height = vp.width;
                goodPic.setLayoutParams(vp);
                String picUrl = item.mainPicUrl;
                RequestOptions options = new RequestOptions().transform(new RoundedCorners(10));
                Glide.with(activity)
                        .load(picUrl.startsWith("http") ? picUrl : ("https:" + picUrl))
                        .error(R.mipmap.goods_error_icon)
                        .centerCrop()
                        .apply(options)
                        .into(goodPic);
                ImageView topIv = holder.findView(R.id.ranking_iv);
                // Only the first three positions get a rank badge, and any later cell hides its
                // badge view.
                if (position == 0) topIv.setImageResource(R.mipmap.today_top1);
                else if (position == 1) topIv.setImageResource(R.mipmap.today_top2);
                else if (position == 2) topIv.setImageResource(R.mipmap.today_top3);
                else topIv.setVisibility(View.GONE);
                holder.findView(R.id.xsqg_item_layout).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ProductDetailsActivity.class);
                        intent.putExtra("goodsID", item.goodsId);
                        // The strip always opens details with platform "tb". The main list's
                        // startDetail passes no platform.
                        intent.putExtra("platform", "tb");
                        startActivity(intent);
                    }
                });
            }
        };

        todayFireAdapter.setHasStableIds(true);
        ((SimpleItemAnimator) baoGoodsRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        baoGoodsRecycler.setAdapter(todayFireAdapter);
        // Refresh resets to page 1 and empties the list at once, then reloads both blocks. It ends
        // the refresh indicator immediately instead of waiting for either response.
        final OnRefreshListener onRefresh = refreshLayout -> {
            CategoryFragment.this.pageId = 1;
            CategoryFragment.this.goodsList.clear();
            CategoryFragment.this.goodsAdapter.notifyDataSetChanged();
            CategoryFragment.this.loadTodayFire();
            CategoryFragment.this.loadGoodsList();
            refreshLayout.finishRefresh();
        };
        refreshLayout.setOnRefreshListener(onRefresh);
        final OnLoadMoreListener onLoadMore = refreshLayout -> {
            // The page is advanced before the request. loadGoodsList's callbacks end the load-more
            // indicator on success or error.
            CategoryFragment.this.pageId++;
            CategoryFragment.this.loadGoodsList();
        };
        refreshLayout.setOnLoadMoreListener(onLoadMore);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before the view is created, so categoryId and categories are set by the
        // time initView and loadData read them.
        categoryId = getArguments().getInt("nineCid");
        categories = (List<CategoryResponse.Category.SubCategory>) getArguments().getSerializable("category");
    }

    @Override
    public void handleEvent(Payload payload) {
        // "rv_viewtypeitem" rebuilds the adapter for the posted layout type. "TO_TOP" scrolls up.
        // "home_page_category" reloads only while this fragment is visible and already has goods.
        if (payload.title.equals("rv_viewtypeitem")) {
            this.viewType = payload.type;
            setupGoodsAdapter();
        } else if (payload.title.equals("TO_TOP")) {
            scrollToTop();
        } else if (payload.title.equals("home_page_category") && getUserVisibleHint() && goodsList.size() > 0) {
            loadData();
        }
    }

    @Override
    public void loadData() {
        // The dialog opened here is dismissed only by loadGoodsList's callbacks, because
        // loadTodayFire does not touch it.
        LoadingDialog.getInstance();
        LoadingDialog.show(activity, "Loading...");
        loadTodayFire();
        loadGoodsList();
    }

    private void setupGoodsAdapter() {
        goodsRecyclerView.setBackgroundColor(activity.getColor(viewType == 1 ? R.color.white : R.color.color_f9)); // Set background color
        // viewType doubles as the span count: 1 gives a single-column list and 2 gives a
        // two-column grid.
        goodsRecyclerView.setLayoutManager(new GridLayoutManager(activity, viewType)); // SpanCount
        goodsAdapter = new QuickAdapter<RankResponse.RankData.RankGoods>(goodsList) {
            @Override
            public int getLayoutId() {
                // The adapter reads viewType when it inflates a holder, and a full rebuild follows
                // every change so old holders are not reused across layouts.
                return viewType == 1 ? R.layout.first_recyclerview_item : R.layout.my_guess_item_layout;
            }

            @Override
            public void convert(VH holder, RankResponse.RankData.RankGoods item, int position) {
                ((TextView) holder.findView(R.id.dtitle_first_tv)).setText(CommonUtils.prependPlatformIcon(item.dTitle, item.shopType == 1 ? "tm" : "tb"));
                TextView originalPrice = holder.findView(R.id.originalPrice_first_tv);
                originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                originalPrice.setText(String.format(getString(R.string.money), StringUtil.formatNumber(item.originalPrice)));
                TextView couponPriceTv = holder.findView(R.id.couponPrice_first_tv);
                couponPriceTv.setText(String.format(getString(R.string.couponPrice), StringUtil.formatNumber(item.couponPrice)));
                TextView rateTv = holder.findView(R.id.commissionRate_first_tv);
                // The rebate is rounded to two decimals first, and the price subtracts that
                // rounded value, so the two shown figures add up. For actualPrice 30,
                // commissionRate 10 and fanliRate 0.5, the rebate is 1.5 and the price is 28.50.
                String rate = StringUtil.formatDecimal(item.actualPrice * item.commissionRate / 100 * MyApplication.getInstance().fanliRate, 2);
                rateTv.setText(String.format(getString(R.string.fanLi), rate));
                TextView actualPriceTv = holder.findView(R.id.actualPrice_first_tv);
                actualPriceTv.setText(StringUtil.formatWithPattern(item.actualPrice - Double.parseDouble(rate), "%.2f"));
                TextView monthSalesTv = holder.findView(R.id.monthSales_first_tv);
                monthSalesTv.setText(String.format(getString(R.string.sales30), StringUtil.formatWan(item.monthSales)));

                if (viewType == 1) {
                    // Only the single-column layout shows a shop name, so this view is looked up
                    // only in that mode.
                    TextView shopName = holder.findView(R.id.shopName_first_tv);
                    shopName.setText(item.shopName);
                }

                CircleShapeImageView imageView = holder.findView(R.id.mainPic);
                String picUrl = item.mainPicUrl;
                if (viewType == 2) {
                    // The grid layout passes a radii array of four 5dp values followed by four
                    // zeros, then redraws the view.
                    imageView.setRids(new float[]{ImageSaveUtil.dp2px(5), ImageSaveUtil.dp2px(5), ImageSaveUtil.dp2px(5), ImageSaveUtil.dp2px(5), ImageSaveUtil.dp2px(0), ImageSaveUtil.dp2px(0), ImageSaveUtil.dp2px(0), ImageSaveUtil.dp2px(0)});
                    imageView.invalidate();
                }

                Glide.with(activity).load(picUrl.startsWith("http") ? picUrl : ("https:" + picUrl))
                        .error(R.mipmap.goods_error_icon)
                        .centerCrop()
                        .into(imageView);

                holder.findView(R.id.first_item_layout).setOnClickListener(v -> startDetail(item, v));
            }

            private void startDetail(RankResponse.RankData.RankGoods item, View view) {
                // Opens details with the goods id only. The clicked view is passed in but not
                // read.
                Intent intent = new Intent(activity, ProductDetailsActivity.class);
                intent.putExtra("goodsID", item.goodsId);
                startActivity(intent);
            }
        };

        goodsAdapter.setHasStableIds(true);
        ((SimpleItemAnimator) goodsRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        goodsRecyclerView.setAdapter(goodsAdapter);
        goodsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast holds because GridLayoutManager extends LinearLayoutManager. The button
                // is re-evaluated each time the scroll state changes.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                floatingActionButton.setVisibility(firstVisibleItemPosition > 10 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void scrollToTop() {
        // Setting the app bar behavior's offset to 0 re-expands the header, and then the list
        // jumps to its first item. If the behavior is some other type, only the list scrolls.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            // Expand the app bar by resetting its offset
            ((AppBarLayout.Behavior) behavior).setTopAndBottomOffset(0);
        }
        goodsRecyclerView.scrollToPosition(0);
    }

    private void loadTodayFire() {
        // TreeMap hands UrlBuilder the parameters sorted by key.
        TreeMap<String, String> stringStringTreeMap = new TreeMap<>();
        stringStringTreeMap.put("cid", String.valueOf(categoryId));
        stringStringTreeMap.put("limit", "3");
        stringStringTreeMap.put("pages", "1");
        String buildUrl = UrlBuilder.buildUrl("https://shop.example/api/index/acvtsxjtabhotcakelit", stringStringTreeMap);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.url = buildUrl;
        httpUtils.responseClass = GoodsListResponse.class;
        httpUtils.readTimeout = 10000;
        httpUtils.get(new BaseCallback() {
            @Override
            public void onSuccess(Object response) {
                GoodsListResponse todayFireBean = (GoodsListResponse) response;
                // Only status code 1 replaces the strip. Any other code, or an error, leaves the
                // previous items in place.
                if (todayFireBean.statusCode == 1) {
                    todayFireList.clear();
                    todayFireList.addAll(todayFireBean.goods);
                    todayFireAdapter.notifyDataSetChanged();
                    // Filters the goods already loaded against the new strip. The goods handler
                    // does the same against the strip, so duplicates are dropped whichever
                    // response arrives second.
                    removeMatchedGoods(goodsList, todayFireList);
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Drops from goods every entry whose goodsId matches a today-fire item, so a product shown in
     * the top three is not listed again. Matches are collected first and removed afterwards, so
     * the index loop never walks a shrinking list. If either list is empty, nothing is removed;
     * the adapter is notified either way.
     */
    public void removeMatchedGoods(List<RankResponse.RankData.RankGoods> goods, List<GoodsListResponse.GoodsItem> todayFire) {
        List<RankResponse.RankData.RankGoods> removeList = new ArrayList<>();
        if (goods.size() > 0 && todayFire.size() > 0) {
            for (GoodsListResponse.GoodsItem todayItem : todayFire) {
                for (int i = 0; i < goods.size(); i++) {
                    if (todayItem.goodsId.equals(goods.get(i).goodsId)) {
                        removeList.add(goods.get(i));
                    }
                }
            }
            for (RankResponse.RankData.RankGoods rankGoods : removeList) {
                goods.remove(rankGoods);
            }
        }
        // Called unconditionally, so the goods handler's appended page is always shown even when
        // nothing is removed.
        goodsAdapter.notifyDataSetChanged();
    }

    public void loadGoodsList() {
        TreeMap<String, String> ranksMap = new TreeMap<>();
        // Pages of 20 items, with the page number and sort taken from the shared fields at call
        // time.
        ranksMap.put("pageId", String.valueOf(pageId));
        ranksMap.put("pageSize", "20");
        ranksMap.put("sort", sortType);
        ranksMap.put("cids", String.valueOf(categoryId));
        String buildUrl = UrlBuilder.buildUrl("https://shop.example/api/index/acdtkajaxdbgetgoodlist", ranksMap);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.url = buildUrl;
        httpUtils.responseClass = RankResponse.class;
        httpUtils.get(new BaseCallback() {
            @Override
            public void onSuccess(Object response) {
                RankResponse body = (RankResponse) response;
                if (body.statusCode == 1) {
                    // Page 1 replaces the list and jumps to the top. A later page that returns
                    // empty tells the refresh layout there is no more data, which stops further
                    // load-more.
                    if (pageId == 1) {
                        goodsList.clear();
                        goodsRecyclerView.scrollToPosition(0);
                    } else if (pageId != 1 && body.data.goods.size() == 0) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    goodsList.addAll(body.data.goods);
                    // New items are appended and then filtered. If strip item A is on page 2, it
                    // is dropped from that page as it arrives.
                    removeMatchedGoods(goodsList, todayFireList);
                }
                // Runs for any parsed response, including one whose status code is not 1, so the
                // indicator and the dialog never stay up.
                refreshLayout.finishLoadMore();
                LoadingDialog.getInstance();
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(String error) {
                System.out.println(error);
                // The error path resets the same indicator and dialog as success, so a failed page
                // does not leave the UI waiting.
                refreshLayout.finishLoadMore();
                LoadingDialog.getInstance();
                LoadingDialog.dismiss();
            }
        });
    }
}
