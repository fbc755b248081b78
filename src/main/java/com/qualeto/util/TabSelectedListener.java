/*
 * Recolors a TabLayout's text once in the constructor and forwards only selection events to
 * onTabChanged. The constructor does not register the listener, so the caller must still add it to
 * the TabLayout.
 */
package com.qualeto.util;

import android.content.res.ColorStateList;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

/**
 * 标签栏文字着色：未选中的标签用给定颜色，选中的用标签栏自己的选中色。
 * 子类覆写 onTabChanged 响应切换。
 */
public class TabSelectedListener implements TabLayout.OnTabSelectedListener {

    public TabSelectedListener(TabLayout tabLayout, @ColorRes int normalColor) {
        ColorStateList colors = tabLayout.getTabTextColors();
        // Keeps the layout's current selected color, or its default color when no selected state
        // is defined.
        int selectedColor = colors.getColorForState(new int[]{android.R.attr.state_selected}, colors.getDefaultColor());
        tabLayout.setTabTextColors(ContextCompat.getColor(tabLayout.getContext(), normalColor), selectedColor);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        onTabChanged(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * 选中的标签变了
     */
    public void onTabChanged(TabLayout.Tab tab) {
    }
}
