/*
 * Robolectric tests for SearchGoodsActivity, whose ViewPager holds one page per platform tab, each
 * with its own refresh layout, sort tabs and results list. open starts the screen with a keyword
 * and a platform index as SearchActivity does, page reaches a platform's page through the pager
 * adapter, and rows moves the main looper clock until that page has settled on an expected number
 * of rows. The tests switch coupon filter, sort order, paging and platform, check the top row, and
 * tap rows to check the ProductDetailsActivity intent; the second test feeds a pasted text with a
 * link and checks how each platform takes it.
 */
package com.qualeto.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.view.adapter.ViewPagerFragmentAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchGoodsActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    /** Opens the results as SearchActivity does: the keyword and the platform tab's index. */
    private static SearchGoodsActivity open(String keyword, int platform) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchGoodsActivity.class)
                .putExtra("keyWord", keyword).putExtra("platform", platform);
        // setup takes the activity through create, start and resume, so the pages exist on return.
        return Robolectric.buildActivity(SearchGoodsActivity.class, intent).setup().get();
    }

    /** The page of one platform tab. */
    private static View page(SearchGoodsActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.search_goods_pager);
        // getItem gives the fragment at that index, whose view holds the page's own list and tabs.
        return ((ViewPagerFragmentAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Runs the clock (refresh animations) until the page's list holds count rows and shows them. */
    private static RecyclerView rows(View page, int count) {
        RecyclerView list = page.findViewById(R.id.search_goods_recycleview);
        StandInServer.until(() -> {
            // Each poll runs 100 ms of main-looper time so refresh and load-more animations can
            // finish; without this the state would not return to None.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A count of 0 is accepted without child views, since an empty list has none to lay
            // out.
            return list.getAdapter().getItemCount() == count && (count == 0 || list.getChildCount() > 0)
                    && ((SmartRefreshLayout) page.findViewById(R.id.search_refreshLayout)).getState() == RefreshState.None;
        });
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        // row is a child index of the laid-out list, so it names rows as they are shown, the top
        // one being 0.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void clickTab(View page, int index) {
        ((TabLayout) page.findViewById(R.id.search_goods_tablayout)).getTabAt(index).view.performClick();
    }

    private static void clickPlatform(SearchGoodsActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tablayout_search_type)).getTabAt(index).view.performClick();
    }

    @Test
    public void taobaoJdAndVipResultsSortFilterPageAndOpenTheGoods() {
        SearchGoodsActivity activity = open("正品包邮", 0);
        View taobao = page(activity, 0);
        // Coupon-only at first: the 14 Taobao/Tmall goods with a coupon.
        RecyclerView list = rows(taobao, 14);
        assertEquals("  碎花雪纺连衣裙", text(list, 0, R.id.dtitle_first_tv));
        assertEquals("3元券", text(list, 0, R.id.couponPrice_first_tv));

        // Turning the coupon filter off shows all 20 goods of the first page.
        taobao.findViewById(R.id.select_but).performClick();
        rows(taobao, 20);
        ((SmartRefreshLayout) taobao.findViewById(R.id.search_refreshLayout)).autoLoadMore();
        rows(taobao, 22);

        clickTab(taobao, 1);   // sales, most sold first
        // A new sort reloads the first page, 20 rows, with the best seller on top.
        StandInServer.until(() -> text(rows(taobao, 20), 0, R.id.dtitle_first_tv).equals("  磁吸无线充电宝"));
        clickTab(taobao, 3);   // price, lowest first
        StandInServer.until(() -> text(rows(taobao, 20), 0, R.id.actualPrice_first_tv).equals("5.9"));
        clickTab(taobao, 3);   // again: highest first
        StandInServer.until(() -> text(rows(taobao, 20), 0, R.id.actualPrice_first_tv).equals("199"));
        // With the highest price first, the top row is goods 600005, opened with platform tb.
        rows(taobao, 20).getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("600005", detail.getStringExtra("goodsID"));
        assertEquals("tb", detail.getStringExtra("platform"));

        // Tab 1 is JD, whose page loads when selected.
        clickPlatform(activity, 1);
        list = rows(page(activity, 1), 9);   // JD goods with a coupon
        list.getChildAt(0).performClick();
        detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("600021", detail.getStringExtra("goodsID"));
        assertEquals("jd", detail.getStringExtra("platform"));

        // Tab 3 is Vipshop.
        clickPlatform(activity, 3);
        View vip = page(activity, 3);
        rows(vip, 8);
        clickTab(vip, 2);   // price, lowest first
        StandInServer.until(() -> text(rows(vip, 8), 0, R.id.actualPrice_first_tv).equals("34.9"));
        rows(vip, 8).getChildAt(0).performClick();
        // Vipshop goods open their details with platform wph.
        assertEquals("wph", shadowOf(activity).getNextStartedActivity().getStringExtra("platform"));
    }

    @Test
    public void aPastedLinkIsSearchedByItsTitleAndPinduoduoRefusesIt() {
        // Opening on platform 2 (Pinduoduo) with a pasted link shows a refusal toast at once.
        SearchGoodsActivity activity = open("【京东好物】碎花雪纺连衣裙 https://s.click.example/tb/600001", 2);
        assertEquals("抱歉！拼多多不支持链接搜索",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).getText().toString());
        SmartRefreshLayout pinduoduo = page(activity, 2).findViewById(R.id.search_refreshLayout);
        // The pull still starts, so autoRefresh returns true.
        assertTrue(pinduoduo.autoRefresh());
        rows(page(activity, 2), 0); // the refused pull ends

        // Taobao takes the first Chinese run longer than 5, JD the first longer than 3.
        clickPlatform(activity, 0);
        // For Taobao the title part of the pasted text finds exactly one goods.
        assertEquals("  碎花雪纺连衣裙", text(rows(page(activity, 0), 1), 0, R.id.dtitle_first_tv));
        clickPlatform(activity, 1);
        View jd = page(activity, 1);
        // For JD the same pasted text finds nothing, so the empty-result block shows.
        StandInServer.until(() -> jd.findViewById(R.id.no_goods_layout).getVisibility() == View.VISIBLE);

        // A new keyword from the search box reloads the pages.
        ((EditText) activity.findViewById(R.id.search_et)).setText("充电宝");
        // A new keyword from the search box reloads the shown pages, and JD now finds one goods.
        activity.findViewById(R.id.search_tv).performClick();
        assertTrue(text(rows(jd, 1), 0, R.id.dtitle_first_tv).contains("充电宝"));
        assertEquals(View.GONE, jd.findViewById(R.id.no_goods_layout).getVisibility());
    }
}
