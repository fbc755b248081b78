/*
 * Hosts the home screen's category tabs, the rotating hot-word search hint and the top background.
 * loadData sends two independent requests. The category response rebuilds the tab list as a
 * recommend page plus one CategoryFragment per category and binds it through a ViewPager. The
 * hot-word response starts a TextSwitcherState rotation. Tab changes recolor the top background
 * and post EventBus events. handleEvent reacts to events posted from elsewhere, and clicks open
 * other activities that carry the loaded hot words and categories.
 */
package com.qualeto.view.frament;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.qualeto.R;
import com.qualeto.animation.TextSwitcherState;
import com.qualeto.callback.ResultCallback;
import com.qualeto.http.ApiResponseHandler;
import com.qualeto.http.ShoppingService;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.model.CategoryResponse;
import com.qualeto.model.HotWordsResponse;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.NetworkUtils;
import com.qualeto.util.Payload;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.util.TabSelectedListener;
import com.qualeto.view.activity.CategoryActivity;
import com.qualeto.view.activity.MessageActivity;
import com.qualeto.view.activity.SearchActivity;
import com.qualeto.view.adapter.ViewPagerFragmentAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public class BlankFragment2 extends BaseLazyLoadFragment {
    /**
     * Stays null until a "homepage_top_bg" event arrives, and until then onTabChanged never
     * replaces the background.
     */
    private int[] topBgColors;
    ArrayList<Fragment> fragments = new ArrayList<>();
    TabLayout tabLayout;
    private ImageView newMsgIcon;
    private SimpleDraweeView moreCategoryImage;
    ViewPager viewPager;
    TextSwitcher hotWordsSwitcher;
    /**
     * Static, so the value is shared by every instance; it indexes categories directly.
     */
    public static int selectedTab;// 选中的 tab位置
    public LinearLayout barLayout;

    public LinearLayout topBgLayout;

    List<String> hotWords = new ArrayList<>();
    TextSwitcherState textSwitcherState;
    /**
     * Index 0 holds a synthetic recommend entry, so each tab position equals its index in this
     * list.
     */
    List<CategoryResponse.Category> categories = new ArrayList<>();

    @Override
    public final void loadData() {
        // The no-network layout only reflects connectivity; both requests are still sent when
        // offline.
        loadingLayout.setVisibility(NetworkUtils.isNetworkConnected() ? View.GONE : View.VISIBLE);
        ShoppingService service = ShoppingService.getInstance();
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                CategoryResponse response = (CategoryResponse) o;
                if (response.statusCode == 1) {
                    // 分类 数据请求成功 ~
                    EventBus.getDefault().post(new Payload(response, "hotSaleFragment_tab"));
                    // The synthetic entry gets only a name and no categoryId, so the loop below
                    // starts at 1 and never parses its id.
                    CategoryResponse.Category category1 = new CategoryResponse.Category();
                    category1.categoryName = "推荐";
                    // Clearing both lists makes a repeated load replace the tabs instead of
                    // appending; for example, 5 server categories give 6 entries, 6 fragments and
                    // 6 titles.
                    categories.clear();
                    categories.add(category1);
                    categories.addAll(response.categories);
                    fragments.clear();
                    fragments.add(HomePageFragment.newInstance());
                    List<String> tabs = new ArrayList<>();
                    tabs.add("推荐");
                    for (int i = 1; i < categories.size(); i++) {
                        fragments.add(CategoryFragment.newInstance(
                                Integer.valueOf(categories.get(i).categoryId),
                                categories.get(i).subCategories));
                        String categoryName = categories.get(i).categoryName;
                        tabs.add(categoryName);
                    }
                    BlankFragment2.this.viewPager.setAdapter(new ViewPagerFragmentAdapter(
                            getChildFragmentManager(), fragments,
                            tabs.toArray(new String[tabs.size()]), (byte) 0));
                    // TabLayout takes its tab titles from the adapter, so the titles must be in
                    // the same order as fragments.
                    tabLayout.setupWithViewPager(viewPager);
                }
            }

            @Override
            public void onError(String message) {
                System.out.println("获取类目接口请求异常==>>" + message);
            }
        };
        // The TreeMap hands the parameters to UrlBuilder in key order.
        TreeMap<String, String> kv = new TreeMap<>();
        kv.put("isAll", null);
        String url = UrlBuilder.buildUrl("https://api.shop.example/api/index/acwtsajaxdbSuperCategory",
                kv);
        HttpUtils categoriesHttpUtils = new HttpUtils();
        categoriesHttpUtils.url = url;
        categoriesHttpUtils.responseClass = CategoryResponse.class;
        categoriesHttpUtils.readTimeout = 20000;
        categoriesHttpUtils.get(new ApiResponseHandler(service, resultCallback));
        // 加载热搜词信息
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.url = "https://api.shop.example/api/index/acappsearchinputhotnounrecordslist";
        httpUtils.responseClass = HotWordsResponse.class;
        httpUtils.readTimeout = 20000;
        httpUtils.get(new BaseCallback() {
            @Override
            public final void onSuccess(Object o) {
                HotWordsResponse response = (HotWordsResponse) o;
                if (response.statusCode == 1) {
                    // The list is refilled in place rather than replaced, so the same ArrayList
                    // instance keeps being passed to the search and category intents.
                    hotWords.clear();
                    hotWords.addAll(response.data.hotWords);
                    // 滚动控件初始化请在此处理
                    // Stopping the previous state's rotation keeps repeated responses from
                    // stacking rotation tasks on the handler.
                    if (textSwitcherState != null) {
                        textSwitcherState.handler.removeCallbacks(textSwitcherState.scrollTask);
                    }
                    textSwitcherState = new TextSwitcherState(hotWordsSwitcher,
                            hotWords);
                    // Rotation restarts from the first word every time new hot words arrive.
                    textSwitcherState.position = 0;
                    String warning;
                    if (textSwitcherState.texts == null) {
                        warning = "texts is null";
                    } else {
                        // A first line is shown and animations are built only when a switcher
                        // exists; for example, two words a and b display as "a | b | a".
                        if (textSwitcherState.textSwitcher != null) {
                            // Fewer than three hot words repeat from the first, as the rotation does.
                            textSwitcherState.textSwitcher.setText(textSwitcherState.texts.get(0) + " | "
                                    + textSwitcherState.texts.get(1 % textSwitcherState.texts.size()) + " | " + textSwitcherState.texts.get(2 % textSwitcherState.texts.size()));
                            // Before layout the height is 0, so the switcher is measured with
                            // unspecified specs to get a distance for the slide.
                            int height = textSwitcherState.textSwitcher.getHeight();
                            if (height <= 0) {
                                textSwitcherState.textSwitcher.measure(0, 0);
                                height = textSwitcherState.textSwitcher.getMeasuredHeight();
                            }
                            // 进入动画：淡入并自下而上移入
                            textSwitcherState.inAnimation = new AnimationSet(true);
                            textSwitcherState.outAnimation = new AnimationSet(true);
                            AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
                            // The incoming text starts one full switcher height below and slides
                            // to its resting place while fading in.
                            TranslateAnimation moveIn = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, height, Animation.ABSOLUTE, 0.0F);
                            textSwitcherState.inAnimation.addAnimation(fadeIn);
                            textSwitcherState.inAnimation.addAnimation(moveIn);
                            textSwitcherState.inAnimation.setDuration(1000L);
                            // 退出动画：淡出并向上移出
                            AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
                            // The outgoing text moves up by the same height while fading out; both
                            // sets last 1000 ms, so the two halves stay in step.
                            TranslateAnimation moveOut = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, -height);
                            textSwitcherState.outAnimation.addAnimation(fadeOut);
                            textSwitcherState.outAnimation.addAnimation(moveOut);
                            textSwitcherState.outAnimation.setDuration(1000L);
                            textSwitcherState.textSwitcher.setInAnimation(textSwitcherState.inAnimation);
                            textSwitcherState.textSwitcher.setOutAnimation(textSwitcherState.outAnimation);
                            // The rotation starts by posting scrollTask after the state's
                            // interval.
                            textSwitcherState.handler.postDelayed(textSwitcherState.scrollTask,
                                    textSwitcherState.interval);
                            // Returning here skips the warning, which is logged only when texts or
                            // the switcher is missing.
                            return;
                        }
                        warning = "textSwitcher is null";
                    }
                    Log.w("TextSwitcherAnimation", warning);
                }
            }

            @Override
            public final void onError(String message) {
                // A failed hot-word request leaves the previous words and rotation in place.
                System.out.println("获取热搜记录请求失败" + message);
            }
        });
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_blank2;
    }

    @Override
    public final void initView(View view) {

        tabLayout = view.findViewById(R.id.leimu_tablayout);
        viewPager = view.findViewById(R.id.leimu_viewPager);
        // The listener is attached before any adapter exists; tabs appear later, once the category
        // response calls setupWithViewPager.
        tabLayout.addOnTabSelectedListener(new TabSelectedListener(tabLayout, R.color.color_70ffffff) {

            @Override
            public final void onTabChanged(TabLayout.Tab tab) {
                // 其他分类tab 背景 固定橙色
                EventBus.getDefault().post(new Payload("home_page", "TO_TOP"));
                selectedTab = tab.getPosition();
                GradientDrawable gradientDrawable;
                // The recommend tab reuses the colors received by handleEvent; every other tab
                // gets the fixed two-color gradient.
                if (tab.getPosition() == 0) {
                    gradientDrawable =
                            new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                    topBgColors);
                } else {
                    int[] bgColors = new int[] {
                            Color.parseColor("#FF6A4C"), Color.parseColor("#FFAC78")
                    };
                    gradientDrawable =
                            new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, bgColors);
                    // Because of the placeholder at index 0, tab 2 reads categories.get(2), which
                    // is the second category from the server.
                    EventBus.getDefault().post(new Payload(
                            Integer.valueOf(categories.get(selectedTab).categoryId),
                            "home_page_category"));// 发送当前 fragment 分类id
                }

                // The gradient is applied only after handleEvent has supplied colors, so early tab
                // changes leave the background untouched.
                if (topBgColors != null && topBgColors.length > 0) {
                    topBgLayout.setBackground(gradientDrawable);
                }
            }
        });
        barLayout = view.findViewById(R.id.ll_bar);
        StatusBarUtil.setStatusBarTransparent(activity, false, barLayout);
        topBgLayout = view.findViewById(R.id.home_page_top_bg);
        newMsgIcon = view.findViewById(R.id.new_msg_iv);
        hotWordsSwitcher = view.findViewById(R.id.hotWords_tv);
        // ViewSwitcher asks this factory for its two child views, which alternate as the hot words
        // rotate.
        hotWordsSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(activity);
                // getResources needs the fragment to be attached when the switcher builds its
                // views.
                textView.setTextColor(getResources().getColor(R.color.color_999));
                textView.setTextSize(12);
                return textView;
            }
        });
        // loadData reads loadingLayout, so it relies on this assignment having happened.
        loadingLayout = view.findViewById(R.id.no_network_layout);
        moreCategoryImage = view.findViewById(R.id.more_category);
        // Builds an android.resource URI from the package name and the mipmap id, so the local
        // icon loads through the same image helper as remote images.
        CommonUtils.loadDraweeImage(moreCategoryImage, "android.resource://"
                + activity.getPackageName() + "/" + R.mipmap.category_more_icon);// 右侧分类图标显示
    }

    @Override
    public final void initListeners(View view) {
        view.findViewById(R.id.title_right_message_iv).setOnClickListener(this);
        view.findViewById(R.id.search_title).setOnClickListener(this);
        view.findViewById(R.id.more_category).setOnClickListener(this);
        // refresh_but has no case in this class's switch, so only the superclass's onClick acts on
        // it.
        view.findViewById(R.id.refresh_but).setOnClickListener(this);
    }

    @Override
    public final String getPageName() {
        return "首页";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids with no case leave intent null, and nothing is started.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.more_category:
                intent = new Intent(activity, CategoryActivity.class);
                // The casts hold because hotWords and categories are always ArrayList instances
                // that are refilled in place, and ArrayList is Serializable.
                intent.putStringArrayListExtra("hotWords", (ArrayList<String>) hotWords);
                intent.putExtra("category", (Serializable) categories);
                break;
            case R.id.search_title:
                intent = new Intent(activity, SearchActivity.class);
                intent.putStringArrayListExtra("hotWords", (ArrayList<String>) hotWords);
                break;
            case R.id.title_right_message_iv:
                // If the login check fails, the method returns without opening the message screen.
                if (!CommonUtils.checkLogin(activity, false)) {
                    return;
                }
                intent = new Intent(activity, MessageActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public final void handleEvent(Payload payload) {
        super.handleEvent(payload);
        // The subtitle is tested first for any title, so these two subtitles always jump back to
        // the recommend tab.
        if (payload.subtitle.equals("useRedP") || payload.subtitle.equals("to_blankfragment")) {
            tabLayout.getTabAt(0).select();
        } else if (payload.title.equals("newmsg")) {
            // Only the subtitle "have" shows the new-message icon; any other subtitle hides it.
            newMsgIcon.setVisibility(
                    payload.subtitle.equals("have") ? View.VISIBLE : View.GONE);
        } else if (payload.title.equals("homepage_top_bg")) {
            // Each item is parsed with Color.parseColor in order, top to bottom, and the array is
            // kept so that later selections of tab 0 reuse it.
            topBgColors = new int[payload.items.size()];
            for (int i = 0; i < payload.items.size(); i++) {
                topBgColors[i] = Color.parseColor(payload.items.get(i));
            }
            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, topBgColors);
            topBgLayout.setBackground(gradientDrawable);
        } else if (payload.title.equals("to_search")) {
            Intent intent = new Intent(activity, SearchActivity.class);
            intent.putStringArrayListExtra("hotWords", (ArrayList<String>) hotWords);
            // The tab index travels under the key "tab_postion", spelled as the receiver reads it.
            intent.putExtra("tab_postion", payload.type);
            startActivity(intent);
        }
    }
}
