/*
 * Shows a two-pane category screen: a menu list on one side and a content list on the other, both
 * built from the category list passed in the intent. The first category is dropped before either
 * adapter is built. Tapping a menu entry scrolls the content list to that category. Scrolling the
 * content list moves the menu highlight to the category now at the top. The search field opens
 * SearchActivity and forwards the received hot words.
 */
package com.qualeto.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qualeto.R;
import com.qualeto.model.CategoryResponse;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.view.adapter.HomeCategoryAdapter;
import com.qualeto.view.adapter.MenuAdapter;
import com.qualeto.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现分类页面
 */

public class CategoryActivity extends BaseActivity{

    private MenuAdapter menuAdapter;
    private HomeCategoryAdapter  homeAdapter;
    private ListView menuList;
    private ListView homeList;
    private List<CategoryResponse.Category> categories;
    private int selectedIndex;
    private LinearLayout tabBar;
    private List<Integer> sectionStarts = new ArrayList<>();

    private List<String> hotWords;


    @Override
    public int getLayoutId() {
        return R.layout.activity_category;
    }
    @Override
    public void initView() {
        hotWords=getIntent().getStringArrayListExtra("hotWords");
        categories =(ArrayList<CategoryResponse.Category>) getIntent().getSerializableExtra("category");

        //删除第一个分类
        categories.remove(0);

        // Each category takes exactly one content row, so section i starts at row i; for three
        // categories this holds 0, 1, 2.
        for (int i=0;i<categories.size();i++){
            sectionStarts.add(i);
        }

        tabBar=findViewById(R.id.ll_bar);
        // The bar is passed in so the status-bar helper can offset it below the transparent status
        // bar.
        StatusBarUtil.setStatusBarTransparent(this,false,tabBar);//需要设置tabBar的top距离

        menuList=findViewById(R.id.lv_menu);
        homeList=findViewById(R.id.lv_home);

        menuAdapter=new MenuAdapter(CategoryActivity.this,categories);
        menuList.setAdapter(menuAdapter);

        homeAdapter=new HomeCategoryAdapter(CategoryActivity.this,categories);
        homeList.setAdapter(homeAdapter);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuAdapter.selectedIndex=position;
                // Only the adapter's index changes here; the activity's selectedIndex field is
                // left alone.
                menuAdapter.notifyDataSetInvalidated();
                homeList.setSelection(sectionStarts.get(position));
            }
        });
        homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        homeList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Updates during an idle state are ignored, so only user-driven scrolling moves
                // the highlight.
                if (this.scrollState == SCROLL_STATE_IDLE) {
                    return;
                }
                // indexOf maps the top row to its section; if row 2 is on top, curSect is 2 and
                // menu entry 2 is highlighted. A row with no section start gives -1 and is
                // ignored.
                int curSect = sectionStarts.indexOf(firstVisibleItem);
                if(selectedIndex != curSect && (curSect >=0)){
                    selectedIndex = curSect;
                    menuAdapter.selectedIndex=selectedIndex;
                    menuAdapter.notifyDataSetInvalidated();

                }
            }
        });
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        Intent intent=null;

        switch (v.getId()){
            // Other clicks leave intent null, so nothing is started beyond what the base class
            // handles.
            case R.id.search_et:
                intent=new Intent(CategoryActivity.this,SearchActivity.class);
                intent.putStringArrayListExtra("hotWords",(ArrayList<String>)hotWords);
                break;
        }

        if(intent!=null){
            startActivity(intent);

        }
    }
}
