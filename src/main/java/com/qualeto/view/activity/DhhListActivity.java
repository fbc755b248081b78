/*
 * Builds a tabbed pager of DhhFragment pages, one per category returned by
 * ShoppingService.loadTrillList. The tabs and pager stay empty until that call succeeds with
 * statusCode 1. The pager adapter is created inside the success callback, with tab titles from the
 * category names. The activity finishes itself when it receives a "finish"/"toFirst" payload
 * event.
 */
package com.qualeto.view.activity;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualeto.R;
import com.qualeto.callback.ResultCallback;
import com.qualeto.http.ShoppingService;
import com.qualeto.model.ChannelResponse;
import com.qualeto.util.Payload;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.util.TabSelectedListener;
import com.qualeto.view.base.BaseActivity;
import com.qualeto.view.frament.DhhFragment;

import java.util.ArrayList;

public class DhhListActivity extends BaseActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
  ArrayList<Fragment> fragments=new ArrayList<>();
    @Override
    public int getLayoutId() {
        return R.layout.activity_dhh_list;
    }

    @Override
    public void initView() {
        StatusBarUtil.setStatusBarTransparent(this,false,null);

        viewPager=findViewById(R.id.dhh_viewPager);
        tabLayout=findViewById(R.id.dhh_tab);
        // The listener receives the tab layout and a colour resource; how tabs are styled on
        // selection is left to TabSelectedListener.
        tabLayout.addOnTabSelectedListener(new TabSelectedListener(tabLayout,R.color.color_70ffffff));

    }

    @Override
    public void handleEvent(Payload payload) {
        super.handleEvent(payload);
        // Both title and subtitle must match for the event to close this screen.
        if(payload.title.equals("finish") && payload.subtitle.equals("toFirst")){
            this.finish();
        }
    }

    @Override
    public void onClickView(View v) {

        super.onClickView(v);
    }

    @Override
    public void initListeners() {
        ShoppingService.getInstance().loadTrillList("list","0", "2",1, "1", new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                final ChannelResponse  response=(ChannelResponse)obj;
                if(response.statusCode==1){
                    // Clearing first means a repeated success rebuilds the pages instead of
                    // appending duplicates.
                    fragments.clear();
                    for(int i=0;i<response.data.categories.size();i++){
                        fragments.add(DhhFragment.newInstance(response.data.categories.get(i).categoryId));
                    }
                    FragmentStatePagerAdapter fragmentPagerAdapter=new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                        @NonNull
                        @Override
                        public Fragment getItem(int i) {
                            return fragments.get(i);
                        }

                        @Override
                        public int getCount() {
                            // The count comes from the response rather than from fragments, and
                            // the two match because one fragment is added per category.
                            return response.data.categories.size() ;
                        }

                        @Nullable
                        @Override
                        public CharSequence getPageTitle(int position) {
                            return response.data.categories.get(position).categoryName;
                        }

                        // Empty overrides skip the base adapter's restore of saved page state and
                        // its removal of off-screen pages.
                        @Override
                        public void restoreState(Parcelable state, ClassLoader loader) {

                        }
                        @Override
                        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

                        }

                        @Override
                        public int getItemPosition(Object object) {
                            // POSITION_NONE makes the ViewPager treat every page as changed and
                            // recreate it whenever the adapter is notified.
                            return POSITION_NONE;
                        }
                    };
                    viewPager.setAdapter(fragmentPagerAdapter);
                    // Tabs are generated from the adapter's page titles, so this must run after
                    // setAdapter.
                    tabLayout.setupWithViewPager(viewPager);
                }
            }

            // Errors are ignored, which leaves the screen with no tabs or pages.
            @Override
            public void onError(String msg) {

            }
        });
    }
}
