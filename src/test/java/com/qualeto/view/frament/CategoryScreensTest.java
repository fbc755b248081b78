/*
 * Robolectric tests that drive the category screens against the StandInServer rule. They start
 * MainActivity, wait for its category tabs, reach the CategoryFragment through the nested fragment
 * managers, and then check lists, sort orders, layouts and the activities each tap starts. The
 * static helpers are also used by DealScreensTest. fragment picks a fragment by type and
 * occurrence, count and row read a RecyclerView, tapped collects the "goodsID" extra of each row's
 * start intent, and await runs an action and waits for the adapter to report a change. Lists are
 * read only after the main looper has been idled or a StandInServer.until condition has held.
 */
package com.qualeto.view.frament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.app.MyApplication;
import com.qualeto.server.ApiServer;
import com.qualeto.view.activity.CategoryActivity;
import com.qualeto.view.activity.GoodsListActivity;
import com.qualeto.view.activity.MainActivity;
import com.qualeto.view.activity.SearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {
    /**
     * A JUnit rule must be a public field. Tests also reach its tables through server.server to
     * add or edit rows before a screen is started.
     */
    @Rule
    public StandInServer server = new StandInServer();

    /** The main screen, once the home page has its category tabs. */
    static MainActivity startMain() {
        // setup() runs the activity through create, start and resume, so its views exist when the
        // tab layout is looked up. The tests then select tab 1, which needs at least two tabs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.leimu_tablayout);
        StandInServer.until(() -> tabs.getTabCount() > 1);
        return main;
    }

    static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type, int index) {
        for (Fragment f : fragments) {
            // The post-decrement compares before it counts down, and the && skips it for fragments
            // of other types, so only matches use up the index. Example: for [A, B, A] with index
            // 1, the first A tests 1 == 0 and leaves index 0, B is skipped, and the second A tests
            // 0 == 0 and is returned.
            if (type.isInstance(f) && index-- == 0) return type.cast(f);
        }
        // Fails the test with the type's simple name when fewer than index + 1 fragments of that
        // type are present.
        throw new AssertionError(type.getSimpleName());
    }

    static int count(View root, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) root.findViewById(list)).getAdapter();
        // A list whose adapter is not set yet counts as empty, so a polling condition can call
        // this before data arrives without throwing.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    static View row(RecyclerView list, int position) {
        // Measures with zero specs and lays out in a fixed 1080 by 20000 box, so the RecyclerView
        // binds its rows without a real window. The tall box keeps every row of these short lists
        // bound. A position outside it has no view holder, and the call below then throws a
        // NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps every row of the list and gives the "goodsID" each tap opens the details with. */
    static List<String> tapped(Activity activity, View root, int list, int item) {
        // The adapter's order is the order on screen, so the returned ids show the list's sort
        // order.
        RecyclerView recycler = root.findViewById(list);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            row(recycler, i).findViewById(item).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads the intent
            // of its own tap. A tap that starts nothing makes this throw.
            ids.add(shadowOf(activity).getNextStartedActivity().getStringExtra("goodsID"));
        }
        return ids;
    }

    /** Runs the action and waits until the list has taken the answer it asks for. */
    static void await(View root, int list, Runnable action) {
        // A one-element array, because the anonymous observer cannot assign a captured local. The
        // observer is registered before the action runs, so a change made during the action is
        // counted. Only onChanged is counted: an adapter that only sends range notifications would
        // never end the wait.
        int[] changes = {0};
        ((RecyclerView) root.findViewById(list)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        action.run();
        // The first idle runs the callbacks the action posted. The second idle lets work posted
        // after the data change, such as the refresh layout finishing, settle before the caller
        // reads the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandInServer.until(() -> changes[0] > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void select(View root, int tabs, int position, int list) {
        // Selecting the tab that is already selected still has to reload the list, or the wait
        // would not end. The tests rely on this to flip the price order.
        await(root, list, () -> ((TabLayout) root.findViewById(tabs)).getTabAt(position).select());
    }

    @Test
    public void aCategoryTabShowsSubcategoriesTopThreeAndSortedGoodsAndLeadsToItsHotSaleList() {
        MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.leimu_tablayout)).getTabAt(1).select();
        // The home page is the first BlankFragment2 of the activity, and the category page is a
        // child fragment of it.
        BlankFragment2 home = fragment(main.getSupportFragmentManager().getFragments(), BlankFragment2.class, 0);
        View tab = fragment(home.getChildFragmentManager().getFragments(), CategoryFragment.class, 0).getView();
        // Waits for both lists: three top sellers and six goods, the six being the category's
        // goods less the top three.
        StandInServer.until(() -> count(tab, R.id.bao_goods_rv) == 3 && count(tab, R.id.nan_recycleview) == 6);

        RecyclerView subcategories = tab.findViewById(R.id.hot_recycler);
        assertEquals(2, subcategories.getAdapter().getItemCount());
        View dress = row(subcategories, 0);
        assertEquals("连衣裙", ((TextView) dress.findViewById(R.id.hot_tv)).getText().toString());
        // The subcategory row starts GoodsListActivity and passes its name as "title" and its id
        // as "subcid".
        dress.findViewById(R.id.first_hot_rl).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("连衣裙", list.getStringExtra("title"));
        assertEquals("101", list.getStringExtra("subcid"));

        // Today's top three by daily sales, which the goods list below leaves out.
        assertEquals(Arrays.asList("600041", "600001", "600020"), tapped(main, tab, R.id.bao_goods_rv, R.id.xsqg_item_layout));
        select(tab, R.id.goods_fragment_tab, 1, R.id.nan_recycleview);
        assertEquals(Arrays.asList("600035", "600030", "600042", "600034", "600019", "600002"),
                tapped(main, tab, R.id.nan_recycleview, R.id.first_item_layout));
        select(tab, R.id.goods_fragment_tab, 3, R.id.nan_recycleview);
        assertEquals("600019", tapped(main, tab, R.id.nan_recycleview, R.id.first_item_layout).get(0));
        select(tab, R.id.goods_fragment_tab, 3, R.id.nan_recycleview);
        assertEquals("600035", tapped(main, tab, R.id.nan_recycleview, R.id.first_item_layout).get(0));
        // Leaving the price tab and coming back sorts by price from high to low again, and a
        // second tap turns it low to high.
        select(tab, R.id.goods_fragment_tab, 0, R.id.nan_recycleview);
        select(tab, R.id.goods_fragment_tab, 3, R.id.nan_recycleview);
        assertEquals("600019", tapped(main, tab, R.id.nan_recycleview, R.id.first_item_layout).get(0));
        select(tab, R.id.goods_fragment_tab, 3, R.id.nan_recycleview);
        assertEquals("600035", tapped(main, tab, R.id.nan_recycleview, R.id.first_item_layout).get(0));

        // Grid and list.
        RecyclerView goods = tab.findViewById(R.id.nan_recycleview);
        // The goods list starts as a one-column grid.
        assertEquals(1, ((GridLayoutManager) goods.getLayoutManager()).getSpanCount());
        tab.findViewById(R.id.update_layout_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The RecyclerView is looked up again after the toggle rather than reused.
        goods = tab.findViewById(R.id.nan_recycleview);
        assertEquals(2, ((GridLayoutManager) goods.getLayoutManager()).getSpanCount());
        // Rows in the two-column layout have no shop name view, so the toggle also switches the
        // item layout.
        assertNull(row(goods, 0).findViewById(R.id.shopName_first_tv));

        // "今日爆款" turns to the hot-sale page, on this category's tab.
        tab.findViewById(R.id.today_go).performClick();
        // The page change is posted, so the looper is idled before the pager is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        HotSaleFragment hotSale = fragment(main.getSupportFragmentManager().getFragments(), HotSaleFragment.class, 0);
        // Assumes the fragment manager lists the pager's fragments in page order, so
        // HotSaleFragment's index in that list is its page number.
        assertEquals(main.getSupportFragmentManager().getFragments().indexOf(hotSale),
                ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        TabLayout hotTabs = hotSale.getView().findViewById(R.id.hot_sale_tab);
        assertEquals("女装", hotTabs.getTabAt(hotTabs.getSelectedTabPosition()).getText().toString());
    }

    @Test
    public void allCategoriesOpenASubcategorysGoodsList() {
        MainActivity main = startMain();
        // The more-categories button starts CategoryActivity. The activity is built from that
        // intent, so any extras it carries reach the new screen.
        main.findViewById(R.id.more_category).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        ListView menu = categories.findViewById(R.id.lv_menu);
        ListView home = categories.findViewById(R.id.lv_home);
        assertEquals(6, menu.getAdapter().getCount());
        assertEquals("女装", ((TextView) menu.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        // Picking the second menu entry scrolls the right-hand list so that its second section is
        // the first one visible. That is why child 0 below is the 男装 section.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, home.getFirstVisiblePosition());
        View men = home.getChildAt(0);
        assertEquals("男装", ((TextView) men.findViewById(R.id.blank)).getText().toString());
        GridView grid = men.findViewById(R.id.gridView);
        assertEquals("休闲裤", ((TextView) grid.getChildAt(1).findViewById(R.id.item_home_name)).getText().toString());
        categories.findViewById(R.id.search_et).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(categories).getNextStartedActivity().getComponent().getClassName());

        // The 连衣裙 cell of 女装 opens its goods list: Taobao and Tmall goods of that subcategory.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        grid = home.getChildAt(0).findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        intent = shadowOf(categories).getNextStartedActivity();
        MyApplication.getInstance().fanliRate = 0.6; // the stored rate, as initSdks reads it
        GoodsListActivity goods = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        View root = goods.getWindow().getDecorView();
        assertEquals("连衣裙", ((TextView) goods.findViewById(R.id.title_tv)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInServer.until(() -> count(root, R.id.goodslist_recycleview) > 0);
        assertEquals(Arrays.asList("600001", "600019"), tapped(goods, root, R.id.goodslist_recycleview, R.id.first_item_layout));
        // A row's rebate is its price after the coupon × its rate × the stored rebate rate; 到手 takes the rebate off too.
        ApiServer.Row dress = server.server.tables.get("goods").stream().filter(g -> g.get("id").equals(600019L)).findFirst().get();
        double afterCoupon = ((Number) dress.get("price")).doubleValue() - ((Number) dress.get("coupon")).doubleValue();
        // Example: price 100, coupon 20 and rate 10 give 80 × 10 / 100 × 0.6 = 4.80, shown as
        // 返¥4.80, and a 到手 price of 80 − 4.80 = 75.20. Both sides are formatted with String.format
        // in the default locale.
        String fanli = String.format("%.2f", afterCoupon * ((Number) dress.get("rate")).doubleValue() / 100 * 0.6);
        View row = row(goods.findViewById(R.id.goodslist_recycleview), 1);
        assertEquals("返¥" + fanli, ((TextView) row.findViewById(R.id.commissionRate_first_tv)).getText().toString());
        assertEquals(String.format("%.2f", afterCoupon - Double.parseDouble(fanli)),
                ((TextView) row.findViewById(R.id.actualPrice_first_tv)).getText().toString());
        row.findViewById(R.id.first_item_layout).performClick();
        assertEquals(fanli, shadowOf(goods).getNextStartedActivity().getStringExtra("fanli"));
        select(root, R.id.goodslist_tab, 3, R.id.goodslist_recycleview);
        assertEquals(Arrays.asList("600019", "600001"), tapped(goods, root, R.id.goodslist_recycleview, R.id.first_item_layout));
        select(root, R.id.goodslist_tab, 3, R.id.goodslist_recycleview);
        assertEquals(Arrays.asList("600001", "600019"), tapped(goods, root, R.id.goodslist_recycleview, R.id.first_item_layout));
        // Going to tab 1 and back resets the price order. Two selections of tab 3 then end in low
        // to high, with 600001 first again.
        select(root, R.id.goodslist_tab, 1, R.id.goodslist_recycleview);
        select(root, R.id.goodslist_tab, 3, R.id.goodslist_recycleview);
        select(root, R.id.goodslist_tab, 3, R.id.goodslist_recycleview);
        assertEquals("600001", tapped(goods, root, R.id.goodslist_recycleview, R.id.first_item_layout).get(0));
        // Paging: the next page (empty here) is added after the first; pulling down starts again at the first.
        SmartRefreshLayout refresh = goods.findViewById(R.id.sga_refreshLayout);
        // The empty second page still has to fire onChanged, or await would not return. The count
        // stays 2 because the page adds nothing.
        await(root, R.id.goodslist_recycleview, refresh::autoLoadMore);
        assertEquals(2, count(root, R.id.goodslist_recycleview));
        // A refresh replaces the rows with the first page instead of appending it, so the count is
        // 2 and not 4.
        await(root, R.id.goodslist_recycleview, refresh::autoRefresh);
        assertEquals(2, count(root, R.id.goodslist_recycleview));
        RecyclerView list = goods.findViewById(R.id.goodslist_recycleview);
        // This list starts with two columns, and the toggle switches the same RecyclerView's
        // layout manager to one column without replacing the view.
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        goods.findViewById(R.id.update_layout_iv).performClick();
        assertEquals(1, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void aCategoryTabSortsAndRefreshesFromItsFirstPageInACommaLocale() {
        Locale locale = Locale.getDefault();
        // The default locale is restored in the finally block, so later tests keep the locale they
        // started with.
        Locale.setDefault(Locale.GERMANY); // decimals are written with a comma
        try {
            List<ApiServer.Row> all = server.server.tables.get("goods");
            // The id is matched as text, so the lookup does not depend on the numeric type stored
            // in the row.
            ApiServer.Row dress = all.stream().filter(g -> String.valueOf(g.get("id")).startsWith("600019")).findFirst().get();
            for (int i = 0; i < 20; i++) {
                // Each copy takes all of the row's fields and then gets a unique id from 610000 to
                // 610019. With these twenty extra rows the category has more than one page.
                ApiServer.Row copy = new ApiServer.Row();
                copy.putAll(dress);
                copy.put("id", 610000L + i);
                all.add(copy);
            }
            MainActivity main = startMain();
            ((TabLayout) main.findViewById(R.id.leimu_tablayout)).getTabAt(1).select();
            BlankFragment2 home = fragment(main.getSupportFragmentManager().getFragments(), BlankFragment2.class, 0);
            View tab = fragment(home.getChildFragmentManager().getFragments(), CategoryFragment.class, 0).getView();
            // Waits for any goods rather than six, since the added rows change the count.
            StandInServer.until(() -> count(tab, R.id.bao_goods_rv) == 3 && count(tab, R.id.nan_recycleview) > 0);
            // A non-empty price on a top-three row shows that prices are read and shown under a
            // locale that writes decimals with a comma.
            assertTrue(((TextView) row(tab.findViewById(R.id.bao_goods_rv), 0).findViewById(R.id.xsqg_banner_price_tv)).length() > 0);

            // Price order, a second page, then the order flipped: the flipped list starts again from its first page.
            select(tab, R.id.goods_fragment_tab, 3, R.id.nan_recycleview);
            int firstPage = count(tab, R.id.nan_recycleview);
            SmartRefreshLayout refresh = tab.findViewById(R.id.sga_refreshLayout);
            await(tab, R.id.nan_recycleview, refresh::autoLoadMore);
            assertTrue(count(tab, R.id.nan_recycleview) > firstPage);
            // Flipping the order drops the loaded second page and asks for the first page again,
            // so no more than one page of twenty remains.
            select(tab, R.id.goods_fragment_tab, 3, R.id.nan_recycleview);
            assertTrue(count(tab, R.id.nan_recycleview) <= 20);

            // A refresh that gets no answer leaves an empty list the view can still scroll.
            RecyclerView goods = tab.findViewById(R.id.nan_recycleview);
            // Lays the list out at a fixed size, so the scrollBy below goes through the layout
            // manager.
            goods.measure(0, 0);
            goods.layout(0, 0, 1080, 1000);
            server.network(false);
            // With the network off the refresh gets no answer. The list is emptied and must still
            // accept a scroll without throwing.
            refresh.autoRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            goods.scrollBy(0, 3000);
            assertEquals(0, count(tab, R.id.nan_recycleview));
            // The network is turned back on before the locale is restored.
            server.network(true);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
