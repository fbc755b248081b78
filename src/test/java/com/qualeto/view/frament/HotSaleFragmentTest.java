/*
 * Drives the main screen's hot-sale page against the StandInServer rule. It checks the tab titles,
 * the first tab's ranked rows and where tapping them leads, paging with one failed load in
 * between, and the lists on two more tabs. The helper shown finds the tab fragment whose
 * user-visible hint is set and waits until its list holds the expected number of rows, so every
 * check runs only after that tab's data has arrived.
 */
package com.qualeto.view.frament;

import static com.qualeto.view.frament.CategoryScreensTest.count;
import static com.qualeto.view.frament.CategoryScreensTest.fragment;
import static com.qualeto.view.frament.CategoryScreensTest.row;
import static com.qualeto.view.frament.CategoryScreensTest.tapped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.view.activity.MainActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HotSaleFragmentTest {
    @Rule
    public StandInServer server = new StandInServer();

    /** The ranking list on the hot-sale page's selected tab, once loaded. */
    private static View shown(HotSaleFragment page, int size) {
        // Takes the first child fragment with its user-visible hint set and a created view; the
        // view check skips tab fragments whose layout has not been built yet.
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.getView() != null) {
                // Waits for exactly size rows, so a half-filled list is not taken as loaded.
                StandInServer.until(() -> count(f.getView(), R.id.hot_sale_recycleview) == size);
                return f.getView();
            }
        }
        // Reached when no child fragment is both visible and built, which fails the test.
        throw new AssertionError("no list shown");
    }

    @Test
    public void theHotSalePageHasATabPerCategoryAndRankedListsThatPage() {
        MainActivity main = CategoryScreensTest.startMain();
        HotSaleFragment page = fragment(main.getSupportFragmentManager().getFragments(), HotSaleFragment.class, 0);
        View root = page.getView();
        TabLayout tabs = root.findViewById(R.id.hot_sale_tab);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("热销榜", "实时榜", "女装", "男装", "美食", "美妆", "居家", "数码"), titles);

        // 热销榜: Taobao and Tmall goods by monthly sales, medals for the first three, then numbers.
        View list = shown(page, 20);
        RecyclerView goods = list.findViewById(R.id.hot_sale_recycleview);
        // Row 2 is third place, so it shows the medal image and hides the number layout.
        assertEquals(View.VISIBLE, row(goods, 2).findViewById(R.id.ranking_iv).getVisibility());
        assertEquals(View.GONE, row(goods, 2).findViewById(R.id.rink_ly).getVisibility());
        // Row 3 is fourth place and shows its rank as text: position 3 plus one gives 4.
        assertEquals("4", ((TextView) row(goods, 3).findViewById(R.id.rink_tv)).getText().toString());
        assertEquals(Arrays.asList("600018", "600009", "600005"), tapped(main, list, R.id.hot_sale_recycleview, R.id.first_item_layout).subList(0, 3));
        row(goods, 0).findViewById(R.id.first_item_layout).performClick();
        // Taobao goods carry platform tb in the Intent that opens their details.
        assertEquals("tb", shadowOf(main).getNextStartedActivity().getStringExtra("platform"));

        // Twenty to a page: the second holds the last two, and the empty third ends the list. A
        // page that fails ends its load, says so, and is asked for again.
        SmartRefreshLayout refresh = list.findViewById(R.id.hotsale_rfl);
        // With the network off the next page fails; autoLoadMore returns true because it starts a
        // load.
        server.network(false);
        assertTrue(refresh.autoLoadMore());
        // Waits for the failure toast and for the load to end, so the layout can load again.
        StandInServer.until(() -> ShadowToast.getLatestToast() != null && !refresh.isLoading());
        server.network(true);
        // Advances the main looper two seconds so delayed UI work left by the failed load runs
        // before the next load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two loads: the first asks for page 2 again and brings the total to 20 plus 2, which is
        // 22; the second gets the empty page 3, so the count stays 22.
        for (int i = 0; i < 2; i++) {
            assertTrue(refresh.autoLoadMore());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            StandInServer.until(() -> !refresh.isLoading());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(22, goods.getAdapter().getItemCount());
        }
        // After the empty page the layout will not load more, so autoLoadMore returns false.
        assertFalse(refresh.autoLoadMore());

        // 实时榜 ranks by today's sales; a category's tab ranks its own goods.
        tabs.getTabAt(1).select();
        // Selecting a tab makes shown wait for that tab's own 20 rows.
        assertEquals("600017", tapped(main, shown(page, 20), R.id.hot_sale_recycleview, R.id.first_item_layout).get(0));
        tabs.getTabAt(2).select();
        // The first category tab has only four goods, and all four IDs are listed in their ranked
        // order.
        assertEquals(Arrays.asList("600001", "600020", "600019", "600002"), tapped(main, shown(page, 4), R.id.hot_sale_recycleview, R.id.first_item_layout));
    }
}
