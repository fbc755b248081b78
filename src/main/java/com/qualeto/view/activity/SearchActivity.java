/*
 * Runs the search screen: a text box with live suggestions, platform tabs, a stored search
 * history, a random sample of hot words from the intent, and a hot-search list loaded from the
 * server. initView looks up the views and sets up the tabs. initListeners then fills the lists and
 * starts the hot-list request. It relies on initView having already assigned hotWordLayout and
 * hotRecycler. Text changes go through SuggestWatcher and SuggestCallback. Every search path ends
 * in search(), which checks the platform, opens SearchGoodsActivity and updates history. The
 * helper classes in this package read the package-private fields directly.
 */
package com.qualeto.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.qualeto.R;
import com.qualeto.model.HotWordResponse;
import com.qualeto.model.KeywordResponse;
import com.qualeto.model.StringList;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.KvStore;
import com.qualeto.util.Payload;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.util.TabSelectedListener;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseActivity;
import com.qualeto.view.cuscom.LineBreakLayout;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener
{

    /**
     * Index of the selected platform tab, 0 to 3, in the same order as SearchGoodsActivity's tabs,
     * so it can be passed on as that screen's tab index.
     */
    int platform = 0;
    EditText searchEditText;
    RecyclerView wordRecycler;
    ImageView clearButton;
    List<KeywordResponse.KeywordItem> suggestions;
    List<HotWordResponse.HotWord> hotWordItems;
    QuickAdapter<KeywordResponse.KeywordItem> suggestAdapter;
    QuickAdapter<HotWordResponse.HotWord> hotAdapter;
    private LinearLayout historyContainer;
    private TabLayout typeTabs;
    private LinearLayout titleBar;
    private LineBreakLayout historyLayout;
    private LineBreakLayout hotWordLayout;
    private RecyclerView hotRecycler;
    private List<String> hotWords;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_search;
    }

    @Override
    public void initListeners()
    {
        super.initListeners();
        suggestions = new ArrayList<>();
        // The hot-word list comes from the launching intent and is not null-checked here.
        hotWords = getIntent().getStringArrayListExtra("hotWords");


        // 随机取15个热搜词展示
        int min = 1;
        int max = 84;
        // Math.random() lies in [0, 1). Multiplying by 83 and adding 1 gives 1.0 up to just under
        // 84, so num is 1 to 83. For example, 0.5 gives 42.5, so num is 42 and entries 42 to 56
        // are shown. The list needs at least num + 15 entries, which is at most 98.
        int num = (int) (Math.random() * (max - min) + min);

        hotWordLayout.setIfSelect(true);
        hotWordLayout.setLables(hotWords.subList(num, num + 15));


        updateHistoryVisibility();

        wordRecycler = findViewById(R.id.word_recycler);

        wordRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        suggestAdapter = new SearchWordAdapter(this, suggestions);
        wordRecycler.setAdapter(suggestAdapter);

        hotWordItems = new ArrayList<>();
        hotRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        hotAdapter = new HotWordAdapter(this, hotWordItems);
        // Stable ids depend on how QuickAdapter reports item ids.
        hotAdapter.setHasStableIds(true);
        // 去除条目item改变时候之前item闪烁的问题
        ((SimpleItemAnimator) hotRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        hotRecycler.setAdapter(hotAdapter);


        HttpUtils request = new HttpUtils();
        request.url = "https://api.shop.example/api/features/getHomeSearchHotList";
        request.responseClass = HotWordResponse.class;
        request.readTimeout = 20000;
        // Starts the hot-list request. HotWordCallback fills hotWordItems when it answers.
        request.get(new HotWordCallback(this));

    }

    @Override
    public void initView()
    {
        titleBar = findViewById(R.id.ll_bar);
        StatusBarUtil.setStatusBarTransparent(this, false, titleBar);
        searchEditText = findViewById(R.id.search_et);

        searchEditText.setOnEditorActionListener(this);

        historyLayout = findViewById(R.id.lineBreakLayout);
        hotWordLayout = findViewById(R.id.all_user_search);
        historyContainer = findViewById(R.id.history_search_layout);

        clearButton = findViewById(R.id.search_delete_tv);
        // The clear button starts hidden. SuggestWatcher shows it once the box holds text.
        clearButton.setVisibility(View.GONE);

        hotRecycler = findViewById(R.id.search_hot_rv);
        ImageView hotBg = findViewById(R.id.search_hot_bg);

        // Bitmaps are decoded as RGB_565 with rounded corners of radius 20, then set directly on
        // hotBg through a CustomTarget.
        RequestOptions roundedCorners = RequestOptions.bitmapTransform(new RoundedCorners(20));
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.search_hot_bg)
                .format(DecodeFormat.PREFER_RGB_565)
                .apply(roundedCorners)
                .into(new CustomTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition)
                    {
                        hotBg.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder)
                    {
                    }
                });


        typeTabs = findViewById(R.id.tablayout_search_type);
        typeTabs.addTab(typeTabs.newTab().setText("淘宝"));
        typeTabs.addTab(typeTabs.newTab().setText("京东"));
        typeTabs.addTab(typeTabs.newTab().setText("拼多多"));
        typeTabs.addTab(typeTabs.newTab().setText("唯品会"));


        typeTabs.addOnTabSelectedListener(new TabSelectedListener(typeTabs, R.color.color_ffdfcc)
        {
            @Override
            public void onTabChanged(TabLayout.Tab tab)
            {
                super.onTabChanged(tab);
                // Each tab position 0 to 3 maps to the same platform number. Positions outside
                // that range leave platform as it was.
                if (tab.getPosition() == 0)
                {
                    platform = 0;
                }
                else if (tab.getPosition() == 1)
                {
                    platform = 1;
                }
                else if (tab.getPosition() == 2)
                {
                    platform = 2;
                }
                else if (tab.getPosition() == 3)
                {
                    platform = 3;
                }
            }
        });
        // Selected once the listener is on, so platform follows the tab asked for.
        TabLayout.Tab tab = typeTabs.getTabAt(getIntent().getIntExtra("tab_postion", 0));

        typeTabs.selectTab(tab);


        // Added last, so setting up the tabs does not trigger a suggestion request.
        searchEditText.addTextChangedListener(new SuggestWatcher(this));
    }

    /**
     * Hides the history block when nothing is stored. Otherwise it loads the stored strings into
     * historyLayout and shows the block. Every path that adds to history calls this afterwards.
     */
    public void updateHistoryVisibility()
    {
        if (KvStore.getObject(StringList.class) == null)
        {
            historyContainer.setVisibility(View.GONE);
        }
        else
        {
            historyLayout.setLables(KvStore.getObject(StringList.class).values);
            historyLayout.getSelectedLables();
            historyContainer.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClickView(View view)
    {
        super.onClickView(view);
        switch (view.getId())
        {
            case R.id.clear_search_history:
                // Only opens a confirmation dialog. The history is actually cleared in the
                // delete_search branch of handleEvent.
                shareDialog.showOneButDialog("delete_search", "搜索", "确定清除历史搜索");
                shareDialog.show();
                break;
            case R.id.search_tv:
                search(searchEditText.getText().toString());
                break;

            case R.id.search_delete_tv:
                searchEditText.setText("");
                // Emptying the box also empties the suggestion list right away, without waiting
                // for a request.
                suggestions.clear();
                suggestAdapter.notifyDataSetChanged();
                break;
        }
    }


    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
    {
        if (id == EditorInfo.IME_ACTION_SEARCH)
        {
            search(searchEditText.getText().toString());
        }

        InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
        {//如果开启
            imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
        }

        return true;
    }


    /**
     * Blank or empty text does nothing. A non-blank keyword opens the results screen with the
     * current platform and is then added to history.
     */
    public void search(String keyword)
    {
        if (!TextUtils.isEmpty(keyword))
        {
            // 如果是拼多多的话不让用户输入有链接的
            if (platform == 2 && (keyword.contains("https://") || keyword.contains("http://")))
            {
                ToastUtil.showToast("拼多多禁止用链接搜索或带链接搜索");
            }
            else
            {
                Intent intent = new Intent(this, SearchGoodsActivity.class);
                intent.putExtra("keyWord", keyword);
                intent.putExtra("platform", platform);
                startActivity(intent);
                CommonUtils.addSearchHistory(keyword);
                updateHistoryVisibility();
            }
        }
    }

    @Override
    public void handleEvent(Payload event)
    {
        super.handleEvent(event);
        // The branches are checked in order. A "textview" title searches its subtitle. A "toFirst"
        // subtitle closes the screen. Only other events reach the history branches.
        if (event.title.equals("textview"))
        {
            search(event.subtitle);
        }
        else if (event.subtitle.equals("toFirst"))
        {
            finish();
        }
        else
        {
            if (event.title.equals("search_activity") && event.subtitle.equals("delete_search"))
            {
                // Removes the MMKV entry keyed by StringList's class name and empties the history
                // view in place, without reloading it.
                MMKV.defaultMMKV().removeValueForKey(StringList.class.getName());
                historyLayout.setLables(null);
                historyContainer.setVisibility(View.GONE);
            }

            // This tag matches the one SearchGoodsActivity posts from searchGoods, so searches
            // made on the results screen also reach this history.
            if (event.title.equals("SearchGoodsActivity_search"))
            {
                CommonUtils.addSearchHistory(event.subtitle);
                updateHistoryVisibility();
            }
        }
    }

    @Override
    public void onBack()
    {
        super.onBack();
        // The keyboard is hidden after the base back handling runs.
        InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
        {//如果开启
            imm.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), 0);
        }
    }
}
