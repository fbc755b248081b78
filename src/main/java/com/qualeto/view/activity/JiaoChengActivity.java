/*
 * Shows a tutorial screen with four tabs, each paired with one tall image held in a scroll view.
 * Selecting a tab hides all four images, shows the matching one and gives that tab's label a top
 * icon; unselecting a tab clears its icon. A scroll listener swaps the title bar between
 * transparent and a drawable background, and shows or hides the title text, depending on how far
 * the content has scrolled.
 */
package com.qualeto.view.activity;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.tabs.TabLayout;
import com.qualeto.R;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.view.base.BaseActivity;

public class JiaoChengActivity extends BaseActivity {

   /**
    * The order of these titles fixes each tab's position, and onTabSelected maps positions 0 to 3
    * onto the image views in this same order, so reordering the titles means reordering the switch
    * cases too.
    */
   private String[] tabTitles = new String[]{"淘宝攻略", "京东攻略", "拼多多攻略", "唯品会攻略"};
   private ImageView topImage, tbImage, jdImage, pddImage, wphImage;
   private TabLayout tabLayout;
   public LinearLayout titleBar;
   public NestedScrollView scrollView;
   TextView titleText;
   RelativeLayout titleLayout;

   @Override
   public final int getLayoutId() {
      return R.layout.activity_jiao_cheng;
   }

   @SuppressLint("InflateParams")
   @Override
   public final void initView() {
      titleBar = findViewById(R.id.ll_bar);
      StatusBarUtil.setStatusBarTransparent(this, false, titleBar);

      topImage = findViewById(R.id.jc_top);
      titleLayout = findViewById(R.id.jc_rl);
      scrollView = findViewById(R.id.jc_nsv);
      titleText = findViewById(R.id.jc_title_tv);
      tbImage = findViewById(R.id.jc_content_tb);
      jdImage = findViewById(R.id.jc_content_jd);
      pddImage = findViewById(R.id.jc_content_pdd);
      wphImage = findViewById(R.id.jc_content_wph);
      tabLayout = findViewById(R.id.jc_tab);
      // Tabs are added before the selection listener is registered, so the first tab, which
      // TabLayout selects on insertion, never reaches onTabSelected; getItemView gives position 0
      // its icon directly for that reason.
      for (int i = 0; i < tabTitles.length; i++) {
         tabLayout.addTab(tabLayout.newTab().setCustomView(getItemView(i)));
      }
      tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
         @Override
         public void onTabSelected(TabLayout.Tab tab) {
            // Every tab was built with a custom view from getItemView, so getCustomView is not
            // null here.
            TextView view = tab.getCustomView().findViewById(R.id.tablayout_item_tv);
            // All four images are hidden before the switch, so only the image for the chosen
            // position ends up visible.
            tbImage.setVisibility(View.GONE);
            jdImage.setVisibility(View.GONE);
            pddImage.setVisibility(View.GONE);
            wphImage.setVisibility(View.GONE);

            switch (tab.getPosition()) {
               case 0:
                  tbImage.setVisibility(View.VISIBLE);
                  view.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.jc_tb_icon, 0, 0);
                  break;
               case 1:
                  jdImage.setVisibility(View.VISIBLE);
                  view.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.jc_jd_icon, 0, 0);
                  break;
               case 2:
                  pddImage.setVisibility(View.VISIBLE);
                  view.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.jc_pdd_icon, 0, 0);
                  break;
               case 3:
                  wphImage.setVisibility(View.VISIBLE);
                  view.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.jc_wph_icon, 0, 0);
               default:
                  break;
            }
         }
         @Override
         public void onTabReselected(TabLayout.Tab tab) {
         }
         @Override
         public void onTabUnselected(TabLayout.Tab tab) {
            TextView view = tab.getCustomView().findViewById(R.id.tablayout_item_tv);
            // Passing zero for every side removes the icon, so only the selected tab's label
            // carries one.
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
         }
      });
      /* 加载图片*/
      GlideUtils.loadFitWidth(this, R.mipmap.header, topImage);
      // Each content image is loaded to fit the width of its view.
      GlideUtils.loadFitWidth(this, R.mipmap.jiaocheng_tb, tbImage);
      GlideUtils.loadFitWidth(this, R.mipmap.jiaocheng_jd, jdImage);
      GlideUtils.loadFitWidth(this, R.mipmap.jiaocheng_pdd, pddImage);
      GlideUtils.loadFitWidth(this, R.mipmap.jiaocheng_wph, wphImage);

      /* 滚动监听 */
      scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
         // A threshold in pixels: at scrollY 3 both bars stay transparent and the title is hidden;
         // at 6 both take the first_background drawable and the title appears. The listener runs
         // on every scroll change, so the state is reapplied each time.
         if (scrollY > 5) {
            titleBar.setBackground(getDrawable(R.drawable.first_background));
            titleLayout.setBackground(getDrawable(R.drawable.first_background));
            titleText.setVisibility(View.VISIBLE);
         } else {
            titleBar.setBackgroundColor(getColor(R.color.transparent));
            titleLayout.setBackgroundColor(getColor(R.color.transparent));
            titleText.setVisibility(View.GONE);

         }
      });
   }

   /**
    * 标签加载
    */
   @SuppressLint("InflateParams")
   private View getItemView(int position) {
      // Inflated with a null parent because the view is handed to a tab as its custom view rather
      // than attached here.
      @SuppressLint("ViewHolder")
      View view = LayoutInflater.from(this).inflate(R.layout.jiaocheng_tab_item, null);
      TextView textView = view.findViewById(R.id.tablayout_item_tv);
      textView.setText(tabTitles[position]);
      // Only the first tab starts with an icon, which matches it being selected first.
      if (position == 0) {
         textView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.jc_tb_icon, 0, 0);
      }
      return view;
   }

   @Override
   public void onClickView(View v) {
      // Defers entirely to BaseActivity; this screen handles no clicks of its own.
      super.onClickView(v);
   }


}
