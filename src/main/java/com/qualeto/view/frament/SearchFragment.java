package com.qualeto.view.frament;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.qualeto.R;
import com.qualeto.callback.ResultCallback;
import com.qualeto.http.ShoppingService;
import com.qualeto.model.RankResponse;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.Payload;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Search results for one keyword on one platform. "tb" goes through searchTaobao and any other
 * platform through searchOthers; both feed onSearchResult.
 */
public class SearchFragment extends BaseLazyLoadFragment {

    private TextView emptyView;
    private RecyclerView recyclerView;
    private QuickAdapter<RankResponse.RankData.RankGoods> adapter;
    private SmartRefreshLayout refreshLayout;

    private String keyword;
    private TabLayout tabLayout;
    private ImageView selectButton;
    private List<RankResponse.RankData.RankGoods> goodsList;
    /**
     * Page sent with each request. At 1, onSearchResult replaces the list instead of appending to
     * it.
     */
    int page = 1;
    String platform;
    /**
     * Flipped on every reselect of the same tab. True maps to sortDirection "desc" in
     * updateSortState (the reverse for price), so the name does not match the direction sent.
     */
    private boolean ascending = true;
    /**
     * searchOthers sends sortField and sortDirection, and searchTaobao sends sortCode. couponFlag
     * is "1" while selectButton is selected, which it is from initView on.
     */
    private String sortField = "zonghe",
            sortCode = "0",
            couponFlag = "1", sortDirection = "desc";
    private String[] tabTitles = {"综合", "销量", "返利比例", "价格"};
    ImageView floatingActionButton;


    /**
     * onAttach reads the arguments back under the same "keyWord" and "platform" keys.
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
        emptyView = (TextView) rootView.findViewById(R.id.no_goods_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.search_goods_recycleview);
        tabLayout = (TabLayout) rootView.findViewById(R.id.search_goods_tablayout);
        floatingActionButton = (ImageView) rootView.findViewById(R.id.floatingActionbt);
        selectButton= (ImageView) rootView.findViewById(R.id.select_but);
        selectButton.setSelected(true);
        goodsList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new SearchFragment$2(this, goodsList);
       adapter.setHasStableIds(true);
       ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(new SearchFragment$3(this));
        recyclerView.setAdapter(adapter);
        initTabs();
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.search_refreshLayout);
        refreshLayout.setOnRefreshListener(new SearchFragment$6(this));
        refreshLayout.setOnLoadMoreListener(new SearchFragment$7(this));

    }

    @Override
    public void initListeners(View rootView) {
        rootView.findViewById(R.id.select_but).setOnClickListener(this);
        rootView.findViewById(R.id.floatingActionbt).setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // platform is read in onAttach, so this must run after attach. A null platform throws
        // here.
        LoadingDialog.getInstance().show(activity, "Loading...");
        if (platform.equals("tb")) {
            searchTaobao();
        } else {
            searchOthers();
        }
    }

    private void initTabs() {
        for (int i = 0; i < tabTitles.length; i++) {


            View imageRoot = LayoutInflater.from(activity).inflate(R.layout.tablayout_item_layout, null);
            TextView tabTv = (TextView) imageRoot.findViewById(R.id.tablayout_item_tv);
            tabTv.setText(tabTitles[i]);
            // The first tab never shows a sort arrow, and updateSortState clears it again.
            if (i == 0) {
                tabTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            tabLayout.addTab(tabLayout.newTab().setCustomView(imageRoot));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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
                refreshLayout.g();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                // Reselecting flips the direction. On tab 0 only the arrows are reset and nothing
                // reloads, since that tab has no direction.
                ascending = !ascending;
                updateSortState(tab);
                if (tab.getPosition() == 0) {
                    return;
                }
                refreshLayout.g();


            }
        });

    }

    /**
     * Resets paging and every tab's arrow, then sets sortCode for the chosen tab. Tab 1 gives "1"
     * or "2", tab 2 gives "4" or "3", and tab 3 gives "6" or "5", depending on ascending.
     */
    public void updateSortState(TabLayout.Tab tab) {
        page = 1;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View imageRoot = tabLayout.getTabAt(i).getCustomView();
            TextView beyond = (TextView) imageRoot.findViewById(R.id.tablayout_item_tv);
            if (i == 0) {
                beyond.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                beyond.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_nonal, 0);
            }

        }
        View imageRoot = tab.getCustomView();
        TextView tabTv = (TextView) imageRoot.findViewById(R.id.tablayout_item_tv);
        sortCode = "0";


        // Tab 0 keeps sortCode "0" and leaves sortDirection at whatever the last sorted tab set.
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
                // Price runs opposite to the other tabs: with ascending set it sends "asc" and
                // shows the sort_2 arrow.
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

    /**
     * Page 1 clears the list even when the response is rejected, so a failed first page shows the
     * empty view.
     */
    public void onSearchResult(RankResponse responses) {

        if (page == 1) {
            goodsList.clear();
        }
        // message is read only when statusCode is not 1. data.goods is appended as is.
        if ((responses.statusCode == 1 || responses.message.equals("成功")) && responses.data != null) {
            goodsList.addAll(responses.data.goods);

        }
        if (page == 1) {
            // On page 1 the adapter is set again, which rebinds every row. Later pages only
            // notify.
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();

        }
        emptyView.setVisibility(goodsList.size() > 0 ? View.GONE : View.VISIBLE);
        LoadingDialog.getInstance().dismiss();
        refreshLayout.b(goodsList.size() != 0);
        refreshLayout.b();
        if (page > 1 && responses.data == null) {
            refreshLayout.f();
        } else {
            refreshLayout.c();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floatingActionbt:
                floatingActionButton.setVisibility(View.GONE);
                recyclerView.scrollToPosition(0);
                break;
            case R.id.select_but:
                selectButton.setSelected(!selectButton.isSelected());
                // The toggle decides couponFlag, and the reload starts over at page 1. Unlike
                // loadData, this path does not show the loading dialog.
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

        // This must run before loadData reads platform. Both values come from newInstance's
        // arguments.
        keyword = getArguments().getString("keyWord");
        platform = getArguments().getString("platform");

    }

    public void searchTaobao() {
        // For a pasted link, keyword becomes the first run of Chinese characters longer than 5.
        // Example: runs of 3 then 7 characters yield the 7-character run. With no such run the
        // whole link is sent. keyword is overwritten, so later pages reuse the extracted text.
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
        ShoppingService.getInstance().searchSuperGoods(keyword, String.valueOf(page), "0",sortCode ,
                couponFlag, new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        RankResponse response = (RankResponse) object;
                        onSearchResult(response);
                    }

                    @Override
                    public void onError(String msg) {
                        LoadingDialog.getInstance().dismiss();
                        refreshLayout.b();
                        refreshLayout.c();
                    }
                });

    }

    public void searchOthers() {

        // pdd rejects links before any request is made, and only the dialog is dismissed.
        if (platform.equals("pdd") && (keyword.contains("https://") || keyword.contains("http://"))) {
            ToastUtil.showToast("抱歉！拼多多不支持链接搜索");
            LoadingDialog.getInstance().dismiss();
            return;
        }


        // Same extraction as in searchTaobao, but a run longer than 3 characters is enough.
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
                        refreshLayout.b();
                        refreshLayout.c();
                    }
                });


    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Only this event title replaces keyword. The current sort and coupon settings are kept.
        if (event.title.equals("SearchGoodsActivity_search")) {

            keyword = event.subtitle;
            refreshLayout.g();
        }

    }
}
