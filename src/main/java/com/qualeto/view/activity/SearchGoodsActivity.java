/*
 * Shows search results for one keyword in four pages, one per platform, on a ViewPager linked to a
 * TabLayout. The keyword comes from the "keyWord" extra and the starting tab from the "platform"
 * extra. A new search from this screen is not handled here: searchGoods broadcasts the trimmed
 * text on EventBus and leaves the reaction to whoever subscribes. initListeners uses tabLayout, so
 * it depends on initView having already set up the pager and tabs.
 */
package com.qualeto.view.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualeto.R;
import com.qualeto.util.ClipboardUtil;
import com.qualeto.util.Payload;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.util.TabSelectedListener;
import com.qualeto.view.adapter.ViewPagerFragmentAdapter;
import com.qualeto.view.base.BaseActivity;
import com.qualeto.view.frament.SearchFragment;
import com.qualeto.view.frament.WphFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchGoodsActivity extends BaseActivity implements TextView.OnEditorActionListener
{

    public LinearLayout titleBar;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private TabLayout tabLayout;
    private String keyword;
    private EditText searchEditText;
    /**
     * Titles are in the same order as the fragments built in initView and as SearchActivity's
     * platform tabs, so one index means the same platform everywhere.
     */
    private String[] tabTitles = new String[]{"淘宝", "京东", "拼多多", "唯品会"};


    @Override
    public void onPause()
    {
        super.onPause();
        // The MobclickAgent pause and resume calls are paired with the activity's own lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public SearchGoodsActivity()
    {
        // The list is created once, and initView clears it before refilling, so the pager always
        // gets exactly four pages.
        fragments = new ArrayList<>();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_search_goods;
    }

    @Override
    public void initListeners()
    {
        super.initListeners();
        // Tab index from SearchActivity's platform value. It defaults to 0 when the extra is
        // absent.
        int index = getIntent().getIntExtra("platform", 0);

        TabLayout.Tab tab = tabLayout.getTabAt(index);
        tabLayout.selectTab(tab, true);


    }

    @Override
    public void initView()
    {
        // Passed to every page. A missing extra leaves keyword null for the fragments, but the
        // text box shows an empty string.
        keyword = getIntent().getStringExtra("keyWord");

        titleBar = findViewById(R.id.ll_bar);
        StatusBarUtil.setStatusBarTransparent(this, false, titleBar);

        searchEditText = findViewById(R.id.search_et);
        searchEditText.setText(keyword != null ? keyword : "");
        searchEditText.setOnEditorActionListener(this);


        viewPager = findViewById(R.id.search_goods_pager);
        tabLayout = findViewById(R.id.tablayout_search_type);


        fragments.clear();
        // The tb, jd and pdd pages share SearchFragment. The wph page uses WphFragment.
        fragments.add(SearchFragment.newInstance(keyword, "tb"));
        fragments.add(SearchFragment.newInstance(keyword, "jd"));
        fragments.add(SearchFragment.newInstance(keyword, "pdd"));
        fragments.add(WphFragment.newInstance(keyword, "wph"));
        // A limit equal to the page count keeps all four pages alive, so switching tabs does not
        // rebuild them or reload their results.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments, tabTitles));
        // setupWithViewPager creates the tabs from the adapter's page titles. This must happen
        // before initListeners looks up a tab by index.
        tabLayout.setupWithViewPager(viewPager);


        tabLayout.addOnTabSelectedListener(new TabSelectedListener(tabLayout, R.color.color_ffdfcc));
    }


    @Override
    public void onClickView(View view)
    {
        super.onClickView(view);
        switch (view.getId())
        {
            case R.id.search_tv:
                searchGoods();
                break;

            case R.id.search_delete_tv:
                // Only clears the text. The pages keep showing the previous results.
                searchEditText.setText("");
                break;
        }
    }


    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
    {
        if (id == EditorInfo.IME_ACTION_SEARCH)
        {
            searchGoods();
        }
        // Always returns true, but a search runs only on the IME search action.
        return true;
    }

    private void searchGoods()
    {
        // The trimmed text goes out as an event instead of reloading the pages here.
        // SearchActivity also listens for this tag and records it in history.
        EventBus.getDefault().post(new Payload(searchEditText.getText().toString().trim(), "SearchGoodsActivity_search"));

        ClipboardUtil.hideKeyboard(searchEditText);
        // Clearing focus after hiding the keyboard stops the box from bringing the keyboard back
        // up.
        searchEditText.clearFocus();
    }

    @Override
    public void handleEvent(Payload event)
    {
        super.handleEvent(event);
        if (event.subtitle.equals("toFirst"))
        {
            finish();
        }
    }

}
