/*
 * Supplies a fixed list of fragments and tab titles to a ViewPager through
 * FragmentStatePagerAdapter. The four-argument constructor turns on skipDestroy, which makes
 * destroyItem do nothing, so pages leaving the window stay in the fragment manager.
 * getItemPosition and restoreState are overridden so that pages are rebuilt on every data change
 * and saved pager state is not reapplied.
 */
package com.qualeto.view.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class ViewPagerFragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    private String[] titles;
    /**子Fragment是否不需要销毁 默认需要销毁*/
    private boolean skipDestroy;

    public ViewPagerFragmentAdapter(@NonNull FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * 子Fragment不需要销毁，在切换时还保持原先的状态
     * @param titles 标签栏的标题
     * @param flag 未使用，始终跳过销毁子Fragment
     */
    public ViewPagerFragmentAdapter(@NonNull FragmentManager fm, List<Fragment> fragments, String[] titles, byte flag) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
        this.skipDestroy = true;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Skipping the superclass means the adapter neither removes the page's fragment nor saves
        // its state.
        if (!skipDestroy){
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /*忽略系统默认的防止position不改变而不调用getItem*/
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so notifyDataSetChanged removes and recreates
        // all current pages.
        return POSITION_NONE;
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        // A null titles array gives every page an empty title; otherwise titles must hold at least
        // getCount entries.
        if (titles == null) {
            return "";
        }
        return titles[position];
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // 不恢复状态
    }
}
