/*
 * Supplies a fixed list of pre-built fragments to a ViewPager2 hosted by the given fragment. The
 * protected constructor limits creation to subclasses and classes in this package.
 */
package com.qualeto.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class MyFragmentAdapter extends FragmentStateAdapter {

    private List<Fragment> fragments;

    @Override
    public Fragment createFragment(int position) {
        // Hands back the list's instance for the position instead of a new fragment.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    protected MyFragmentAdapter(Fragment fragment, List<Fragment> fragments){
        super(fragment);
        this.fragments = fragments;
    }

}
