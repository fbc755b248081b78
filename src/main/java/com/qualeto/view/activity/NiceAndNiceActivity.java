/*
 * Shows a goods screen with four swipeable pages of GoodsFragment under a tab bar and a
 * transparent status bar. initView finds the views, and initListeners builds the pages and binds
 * the tabs to the pager.
 */
package com.qualeto.view.activity;

import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualeto.R;
import com.qualeto.util.Payload;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.view.adapter.ViewPagerFragmentAdapter;
import com.qualeto.view.base.BaseActivity;
import com.qualeto.view.frament.GoodsFragment;

import java.util.ArrayList;
import java.util.List;

public class NiceAndNiceActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index-aligned with the fragments built in initListeners; the adapter uses these as tab
     * labels.
     */
    private String[] titles = {"精选", "5.9元区", "9.9元区", "19.9元区"};
    private List<Fragment> fragments = new ArrayList<>();
    public LinearLayout barLayout;//状态栏透明需要

    @Override
    public final void initView() {
        barLayout = findViewById(R.id.ll_bar);
        StatusBarUtil.setStatusBarTransparent(this, false, barLayout);
        tabLayout = findViewById(R.id.tablayout_nan);
        viewPager = findViewById(R.id.view_pager_nan);
    }

    @Override
    public final void handleEvent(Payload payload) {
        super.handleEvent(payload);
        // Closes on any event whose subtitle is "toFirst", whatever its title.
        if(payload.subtitle.equals("toFirst"))finish();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_nice_and_nice;
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // Cleared first so a repeated call doesn't add a second set of pages.
        fragments.clear();
        fragments.add(GoodsFragment.newInstance(-1));
        fragments.add(GoodsFragment.newInstance(1));
        fragments.add(GoodsFragment.newInstance(2));
        fragments.add(GoodsFragment.newInstance(3));
        // A limit equal to the page count keeps all four fragments alive, so switching tabs
        // doesn't recreate them.
        viewPager.setOffscreenPageLimit(fragments.size());
        ViewPagerFragmentAdapter pagerFragmentAdapter=new ViewPagerFragmentAdapter(getSupportFragmentManager(),fragments,titles);
        viewPager.setAdapter(pagerFragmentAdapter);
        // The tabs are generated from the adapter's pages and take their labels from titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
