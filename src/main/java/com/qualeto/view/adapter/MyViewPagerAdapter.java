/*
 * Serves a fixed list of fragments to a ViewPager through FragmentPagerAdapter's single-argument
 * constructor, which keeps its default resume behavior. destroyItem and instantiateItem only pass
 * through to the superclass.
 */
package com.qualeto.view.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MyViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    public MyViewPagerAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }


    @Override
    @NonNull
    public Fragment getItem(int position) {
        // Because getCount is the list size, the modulo leaves in-range positions unchanged: with
        // 3 fragments, position 2 gives 2, and only a position past the end would wrap, 3 to 0.
        return fragments.get(position % fragments.size());
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

}
