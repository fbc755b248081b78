/*
 * Hosts a tabbed ViewPager of HotSaleGoodsFragment pages whose tabs are built when a
 * "hotSaleFragment_tab" payload delivers categories over EventBus. Two fixed tabs come first, with
 * types "3" and "1", followed by one type "2" tab per category, so category i sits at tab i + 2.
 * Other payloads select tabs using that offset, each tab change is broadcast, and the more button
 * opens a SearchPopupWindow over the categories. loadData only toggles the no-network layout.
 */
package com.qualeto.view.frament;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualeto.R;
import com.qualeto.model.CategoryResponse;
import com.qualeto.util.NetworkUtils;
import com.qualeto.util.Payload;
import com.qualeto.util.TabSelectedListener;
import com.qualeto.view.adapter.ViewPagerFragmentAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.qualeto.view.cuscom.SearchPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能描述: 热销榜
 */
public class HotSaleFragment extends BaseLazyLoadFragment {

    private TabLayout tabLayout;

    private ViewPager viewPager;
    private ImageView moreImage;
    /**
     * Replaced whole by each successful tab payload and handed to SearchPopupWindow.
     */
    public List<CategoryResponse.Category> categories = new ArrayList<>();
    /**
     * Tab to select once the pager is built; set as type + 1 from "toHotSale_fragment", so a
     * request before the tabs exist takes effect later (type 0 gives tab 1).
     */
    private int selectedIndex;

    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hot_sale;
    }

    @Override
    public void initView(View view) {
        moreImage = view.findViewById(R.id.more_iv);
        tabLayout = view.findViewById(R.id.hot_sale_tab);
        // Every tab change posts "hot_fragment_category".
        tabLayout.addOnTabSelectedListener(new TabSelectedListener(tabLayout, R.color.color_999) {
            @Override
            public void onTabChanged(TabLayout.Tab tab) {
                super.onTabChanged(tab);
                EventBus.getDefault().post(new Payload("hot_fragment_category", "hot_fragment_category"));
            }
        });
        viewPager = view.findViewById(R.id.hotsale_viewPager);
        loadingLayout = view.findViewById(R.id.no_network_layout);
    }

    @Override
    public void initListeners(View view) {
        view.findViewById(R.id.more_iv).setOnClickListener(this);
        view.findViewById(R.id.refresh_but).setOnClickListener(this);
    }

    @Override
    public String getPageName() {
        return "热销榜";
    }


    @Override
    public void loadData() {
        // Shows the no-network layout only while NetworkUtils reports no connection.
        loadingLayout.setVisibility(NetworkUtils.isNetworkConnected() ? View.GONE : View.VISIBLE);
    }


    @Override
    public void handleEvent(Payload payload) {
        super.handleEvent(payload);
        // The subtitle is a category index; + 2 skips the fixed tabs, so "0" selects tab 2.
        if (payload.title.equals("categroy_updata")) {
            moreImage.setSelected(false);
            tabLayout.getTabAt(Integer.valueOf(payload.subtitle) + 2).select();
        }

        if (payload.title.equals("toHotSale_fragment")) {
            selectedIndex = payload.type + 1;
            // Returns while the tab is missing, leaving selectedIndex to be applied when tabs are
            // built.
            if (tabLayout == null || tabLayout.getTabAt(payload.type + 1) == null) return;
            tabLayout.getTabAt(payload.type + 1).select();
        }
        if (payload.title.equals("hotSaleFragment_tab")) {
            CategoryResponse response = (CategoryResponse) payload.data;
            // titles and fragments are cleared and refilled in step, so each title index matches
            // its page.
            if (response.statusCode == 1) {
                categories.clear();
                categories.addAll(response.categories);
                titles.clear();
                titles.add("热销榜");
                titles.add("实时榜");
                fragments.clear();
                fragments.add(HotSaleGoodsFragment.newInstance("3", "0"));
                fragments.add(HotSaleGoodsFragment.newInstance("1", "0"));

                for (CategoryResponse.Category c : response.categories) {
                    titles.add(c.categoryName);
                    fragments.add(HotSaleGoodsFragment.newInstance("2", c.categoryId));
                }


                // setupWithViewPager recreates the tabs from the adapter titles, after which the
                // stored index is selected.
                viewPager.setAdapter(new ViewPagerFragmentAdapter(getChildFragmentManager(), fragments, titles.toArray(new String[titles.size()])));
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.getTabAt(selectedIndex).select();
            }
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.more_iv:
                // The popup gets the selected tab minus 2 so it indexes categories; either fixed
                // tab gives −2 or −1.
                moreImage.setSelected(!v.isSelected());
                new SearchPopupWindow(activity, tabLayout, categories, tabLayout.getSelectedTabPosition() - 2);
                break;

        }
    }


}
