/*
 * Serves a fixed list of pre-built fragments to a ViewPager, one page per entry.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page on screen reach RESUMED, while the
 * others are held at STARTED.
 */
package com.qualeto.view.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public final class FragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    public FragmentAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final Fragment getItem(int position) {
        // Returns the same list instance for a position each time rather than building a new
        // fragment.
        return fragments.get(position);
    }

}
