/*
 * Hosts two goods-list pages in a ViewPager tied to a TabLayout, one created with "0" and one with
 * "1", titled from the titles array. The pages are created once in initView and the adapter never
 * destroys them. Page start and end are reported to the analytics agent on resume and pause.
 */
package com.qualeto.view.frament;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualeto.R;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.util.TabSelectedListener;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HhyxFragment extends BaseLazyLoadFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index i must match titles[i]; getCount uses the title count, so both must hold the same
     * number of entries.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String []titles = {"今日热卖","明日预告"};
    public static boolean sHasLoaded = false;

    @Override
    public final void loadData() {
    }

    @Override
    public final void initView(View view) {
        LinearLayout barLayout = view.findViewById(R.id.ll_bar);
        StatusBarUtil.setStatusBarTransparent(activity,false,barLayout);

        fragments.add(HhyxGoodsFragment.newInstance("0"));
        fragments.add(HhyxGoodsFragment.newInstance("1"));

        tabLayout = view.findViewById(R.id.hhyx_sale_tab);
        tabLayout.addOnTabSelectedListener(new TabSelectedListener(tabLayout,R.color.color_70ffffff));

        viewPager = view.findViewById(R.id.hhyx_viewpager);
        // Uses the child fragment manager, so the pages are owned by this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the item id, giving each of the two pages a fixed id.
                return position;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            // Left empty so a page scrolled out of range keeps its fragment and view instead of
            // being destroyed.
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                //不销毁已创建的fragment
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_hhyx;
    }

    @Override
    public final String getPageName() {
        return "好货优选";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same class name.
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }
}
