package com.qualeto.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.app.MyApplication;
import com.qualeto.server.ApiServer;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.IntSupplier;

/** The video goods list (DhhListActivity with a DhhFragment per channel) and the player page it opens. */
@RunWith(RobolectricTestRunner.class)
public class VideoGoodsTest {
    @Rule
    public StandInServer server = new StandInServer();

    /** Opens the list and waits for the first channel's goods. */
    private DhhListActivity openList() {
        DhhListActivity list = Robolectric.buildActivity(DhhListActivity.class).setup().get();
        TabLayout tabs = list.findViewById(R.id.dhh_tab);
        // goods(list) can be null until the first channel's fragment has inflated its view, so the
        // condition checks for null before counting rows.
        StandInServer.until(() -> tabs.getTabCount() > 0 && goods(list) != null && goods(list).getChildCount() > 0);
        assertEquals(6, tabs.getTabCount());
        assertEquals("女装", tabs.getTabAt(0).getText().toString());
        return list;
    }

    /**
     * Clicks the row at child index position, which matches the adapter position only while the
     * list is at its top, and takes the Intent that the click started off the queue, so a second
     * call cannot see it again.
     */
    private Intent tap(DhhListActivity list, int position) {
        goods(list).getChildAt(position).findViewById(R.id.item_layout).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /** Pulls up (or down) and waits until the list holds size items. */
    private static void pull(SmartRefreshLayout refresh, boolean up, IntSupplier count, int size) {
        // The main looper is idled for a second first so an earlier pull can settle; autoLoadMore
        // and autoRefresh return false when the layout does not start a pull, and the assertion
        // turns that into a failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(up ? refresh.autoLoadMore() : refresh.autoRefresh());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInServer.until(() -> count.getAsInt() == size);
    }

    private static RecyclerView goods(DhhListActivity list) {
        return list.findViewById(R.id.dhh_recycleview);
    }

    private static View page(VideoActivity player) {
        RecyclerView pages = player.findViewById(R.id.recycler);
        StandInServer.until(() -> pages.getChildCount() > 0);
        return pages.getChildAt(0);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aVideoFromTheListPlaysWithItsGoodsAndIsLikedBoughtAndSharedForEarnings() {
        server.logIn(StandInServer.USER1);
        // Set before the player opens so that its figures use a 60% rebate share.
        MyApplication.getInstance().fanliRate = 0.6;
        Intent intent = tap(openList(), 1);
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("cid"));
        assertEquals("2", intent.getStringExtra("sort"));
        // The player opens at the tapped row, 1, within the four-item list handed over in
        // videoList.
        assertEquals(1, intent.getIntExtra("video_position", -1));
        assertEquals(4, ((List<?>) intent.getSerializableExtra("videoList")).size());

        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        View page = page(player);
        // 600020: a Tmall goods of 29.9 at 20% commission, 60% of it returned: 3.58 back, 26.32 to pay.
        assertEquals("  宽松印花T恤", text(page, R.id.goods_title_tv));
        assertEquals("¥29.9", text(page, R.id.itemprice_tv));
        // 29.9 × 0.2 × 0.6 is 3.588, so the expected 3.58 shows the third decimal dropped rather
        // than rounded up; the buy price is then 29.9 − 3.58 = 26.32.
        assertEquals("返3.58", text(page, R.id.fan_tv));
        assertEquals("分享赚¥3.58", text(page, R.id.share_tv));
        assertEquals("立即抢购¥26.32", text(page, R.id.goto_buy_tv));

        // A like raises the served count of 10195 to 10196, and a second tap undoes both the
        // selection and the count.
        page.findViewById(R.id.zan_iv).performClick();
        assertTrue(page.findViewById(R.id.zan_iv).isSelected());
        assertEquals(String.valueOf(10195 + 1), text(page, R.id.dhh_zan_tv));
        page.findViewById(R.id.zan_iv).performClick();
        assertFalse(page.findViewById(R.id.zan_iv).isSelected());
        assertEquals("10195", text(page, R.id.dhh_zan_tv));

        page.findViewById(R.id.share_tv).performClick();
        Intent details = shadowOf(player).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("600020", details.getStringExtra("goodsID"));
        assertEquals("tb", details.getStringExtra("platform"));

        // Buying asks the server for the rebate link of the item's coupon activity and opens it.
        page.findViewById(R.id.goto_buy_tv).performClick();
        // The link request is asynchronous, so the next started activity is only peeked at until
        // one appears, and then taken.
        StandInServer.until(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent bought = shadowOf(player).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), bought.getComponent().getClassName());
        assertEquals("https://s.click.example/tm/600020", bought.getStringExtra("url"));
        ApiServer.Row issued = server.server.tables.get("tpwds").get(0);
        assertEquals("600020", issued.get("item"));
    }

    @Test
    public void buyingNeedsALoginAndATaobaoBinding() {
        // No one is logged in here, so the first buy tap goes to WeChat login instead of asking
        // for a link.
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, tap(openList(), 0)).setup().get();
        View page = page(player);
        page.findViewById(R.id.goto_buy_tv).performClick();
        assertEquals(WXLoginActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // USER2 is logged in but gets a dialog instead: no activity starts and the "tpwds" table
        // is never created, so no link was requested.
        server.logIn(StandInServer.USER2);
        page.findViewById(R.id.goto_buy_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(player).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(server.server.tables.get("tpwds"));
    }

    @Test
    public void theListAndThePlayerLoadTheNextPageOnPullUpAndTheFirstAgainOnPullDown() {
        // Twenty copies of the first goods row, with fresh ids 610000 to 610019, give the list a
        // second page: the first load holds 20 rows and the pull-up brings it to 24.
        List<ApiServer.Row> all = server.server.tables.get("goods");
        for (int i = 0; i < 20; i++) {
            ApiServer.Row copy = new ApiServer.Row();
            copy.putAll(all.get(0));
            copy.put("id", 610000L + i);
            all.add(copy);
        }
        DhhListActivity list = openList();
        SmartRefreshLayout refresh = list.findViewById(R.id.dhh_rfl);
        RecyclerView.Adapter<?> goods = goods(list).getAdapter();
        assertEquals(20, goods.getItemCount());
        pull(refresh, true, goods::getItemCount, 24);
        // Pull-down reloads the first page, so the count drops back to 20 instead of growing.
        pull(refresh, false, goods::getItemCount, 20);
        // The network is cut for this one refresh only and restored before the player loads its
        // pages.
        server.network(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(refresh.autoRefresh());
        StandInServer.until(() -> refresh.getState() == RefreshState.None); // a failed pull ends too
        server.network(true);

        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, tap(list, 0)).setup().get();
        page(player);
        // The player pages through the same goods in its own refresh layout: videoList grows to 24
        // on pull-up and is reset to 20 on pull-down.
        pull(player.findViewById(R.id.video_refreshLayout), true, player.videoList::size, 24);
        pull(player.findViewById(R.id.video_refreshLayout), false, player.videoList::size, 20);
    }
}
