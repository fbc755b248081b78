/*
 * Exercises the home screen hosted in a bare FragmentActivity: BlankFragment2 loads category tabs
 * and hint words, and its first child, HomePageFragment, loads hot entries, video goods, flash
 * sale, free order, banners and per-platform goods lists. Each test calls open first, which
 * initialises the SDKs and Fresco, adds the host fragment and returns only once every section
 * holds server data. Helpers then read views by id, pick a platform list by tab index and turn
 * each started intent into one string. Checks on taps, routes, colours and timers are therefore
 * plain string and number comparisons, and tests change the server tables or seed before open to
 * shape what loads.
 */
package com.qualeto.view.frament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.qualeto.PostedPayloads;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.app.MyApplication;
import com.qualeto.server.ApiServer;
import com.qualeto.util.EventCountdown;
import com.qualeto.util.Payload;
import com.qualeto.view.activity.WXLoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home page as the main screen hosts it (Fresco started as it does): BlankFragment2 with HomePageFragment as its first tab. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * Holds the tables and seed the home screen reads; logIn on it decides between guest and
     * signed-in behaviour.
     */
    @Rule
    public StandInServer server = new StandInServer();
    /**
     * All three are set by open; page is the first entry of home.fragments.
     */
    private FragmentActivity activity;
    private BlankFragment2 home;
    private HomePageFragment page;

    private void open() {
        MyApplication.getInstance().initSdks();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fresco.initialize(activity);
        home = new BlankFragment2();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // home.fragments and hotWords fill from server replies, so the first tab exists only after
        // this.
        StandInServer.until(() -> home.fragments.size() > 0 && home.hotWords.size() > 0);
        page = (HomePageFragment) home.fragments.get(0);
        // Ready means every section has data, the free-order row is shown and the tb list has
        // goods, so later assertions read them without waiting.
        StandInServer.until(() -> page.getView() != null && page.hotItems.size() > 0 && page.dhhItems.size() > 0
                && page.flashSaleUrl != null && page.banner.getBannerSize() > 0 && view(R.id.activity_rl).isShown()
                && bottom(0).getAdapter().getItemCount() > 0);
    }

    private View view(int id) {
        return page.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private RecyclerView bottom(int tab) {
        // Tab index 0 to 3 maps to the platform codes tb, jd, pdd and wph, and the list is found
        // by platform, not by position; get() throws if that tab's fragment does not exist yet.
        return page.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof HomeBottomFragment)
                .map(f -> (HomeBottomFragment) f).filter(f -> f.platform.equals(new String[]{"tb", "jd", "pdd", "wph"}[tab]))
                .findFirst().get().getView().findViewById(R.id.home_bt_recycleview);
    }

    /** The hint switcher's texts (Robolectric keeps its own shown child, so the shown one is not told apart). */
    private String hints() {
        // Both children are joined with " / ", so a check for one triple passes whichever child
        // holds it.
        return ((TextView) home.hotWordsSwitcher.getChildAt(0)).getText() + " / " + ((TextView) home.hotWordsSwitcher.getChildAt(1)).getText();
    }

    /** Waits for the next screen the page opens and names it: class, title and address, or action and address. */
    private String opened() {
        // Waits with peek, then consumes the intent, so each call reports exactly one new screen.
        StandInServer.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent i = shadowOf(activity).getNextStartedActivity();
        // Explicit intents give the class name after the last dot, then the title and url extras,
        // either of which may print as null, e.g. "DhhListActivity null null"; implicit ones give
        // action and data.
        return i.getComponent() != null ? i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + i.getStringExtra("title")
                + " " + i.getStringExtra("url") : i.getAction() + " " + i.getData();
    }

    @Test
    public void homeShowsTheServersTabsHintsEntriesAndBannersAndEachOpensItsRoute() {
        server.logIn(StandInServer.USER1);
        // Created before open, so posts made from the start are recorded; stopped at the end of
        // the test.
        PostedPayloads posted = new PostedPayloads();
        open();
        TabLayout tabs = home.tabLayout;
        // Seven category tabs come from the server; the first two are checked by name.
        assertEquals(7, tabs.getTabCount());
        assertEquals("推荐", tabs.getTabAt(0).getText().toString());
        assertEquals("女装", tabs.getTabAt(1).getText().toString());
        // Hints show three words per step; after 2 seconds of looper time the switcher has moved
        // on to the next three.
        StandInServer.until(() -> hints().contains("夏季连衣裙 | 夏季蓝牙耳机 | 夏季每日坚果"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(hints().contains("夏季玻尿酸面膜 | 夏季充电宝 | 夏季运动鞋"));

        // The hot-entry grid: each entry opens what its type names.
        RecyclerView grid = (RecyclerView) view(R.id.hot_recycler);
        // Eleven hot entries are laid out; the first six are checked against routes, each tap
        // consumed by opened.
        assertEquals(11, grid.getChildCount());
        String[] routes = {
                "GoodsListActivity null null",
                "WebViewActivity 京东 https://pro.m.jd.example/mall.html",
                "android.intent.action.VIEW pinduoduo://mobile.pdd.example/channel/3/9",
                "WebViewActivity 唯品会 https://m.vip.example/sale.html",
                "WebViewActivity null https://s.click.example/tb/600002",
                "android.intent.action.VIEW https://h5.waimai.example/"};
        // Installed before the loop so the third entry hands its link over through ACTION_VIEW on
        // its own scheme.
        StandInServer.install("com.xunmeng.pinduoduo");
        for (int i = 0; i < routes.length; i++) {
            grid.getChildAt(i).findViewById(R.id.first_hot_rl).performClick();
            assertEquals(routes[i], opened());
        }
        // With the package removed, the same entry falls back to the in-app web view on the https
        // form of the link.
        shadowOf(activity.getPackageManager()).deletePackage("com.xunmeng.pinduoduo");
        grid.getChildAt(2).findViewById(R.id.first_hot_rl).performClick();
        String web = opened(); // without Pinduoduo the channel opens in the app
        assertTrue(web, web.startsWith("WebViewActivity ") && web.endsWith(" https://mobile.pdd.example/channel/3/9"));
        // Only some entries carry the top badge: entry 6 has it, entry 0 does not.
        assertEquals(View.VISIBLE, grid.getChildAt(6).findViewById(R.id.top_iv).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.top_iv).getVisibility());
        // Entry 6 opens no screen; the page posts a payload titled finish with subtitle toSecond
        // instead.
        grid.getChildAt(6).findViewById(R.id.first_hot_rl).performClick();
        assertEquals("toSecond", posted.last().subtitle);
        assertEquals("finish", posted.last().title);

        // Banners: each picture opens its route; the page shown colours the top of the home page.
        ViewPager pager = page.banner.findViewById(R.id.viewpager);
        List<String> bannerRoutes = new ArrayList<>();
        // Auto play is stopped so only setCurrentItem moves the banner during the loop.
        page.banner.stopAutoPlay();
        // Items 3, 4 and 5 are used; with three banners they map to banners 0, 1 and 2 by index
        // mod 3.
        for (int shown = 3; shown < 6; shown++) {
            pager.setCurrentItem(shown, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Pages sit side by side one width apart, so the child whose left edge is at shown
                // times the width is the one on screen, and only it is tapped.
                if (pager.getChildAt(i).getLeft() == shown * pager.getWidth()) {
                    pager.getChildAt(i).performClick();
                }
            }
            bannerRoutes.add(opened());
        }
        assertEquals(Arrays.asList("InviteFriendActivity null null", "WebViewActivity 京东 https://pro.m.jd.example/seckill.html",
                "WebViewActivity null https://s.click.example/tb/600001"), bannerRoutes);
        // Moving one page on recolours the home top: its gradient takes the two bg_color strings
        // of the banner at index mod 3.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        List<?> colours = (List<?>) server.server.tables.get("banners").get(pager.getCurrentItem() % 3).get("bg_color");
        int[] top = ((GradientDrawable) home.topBgLayout.getBackground()).getColors();
        assertEquals(Color.parseColor((String) colours.get(0)), top[0]);
        assertEquals(Color.parseColor((String) colours.get(1)), top[1]);
        posted.stop();
    }

    @Test
    public void flashSaleVideoRowFreeOrderAndPlatformTabsOpenTheirPagesAndLoadMoreOrAgain() {
        server.logIn(StandInServer.USER1);
        // 25 copies of the first jd goods, with ids 610000 to 610024, give the jd tab more than
        // one page.
        List<ApiServer.Row> goods = server.server.tables.get("goods");
        for (int i = 0; i < 25; i++) {
            ApiServer.Row copy = new ApiServer.Row();
            copy.putAll(goods.stream().filter(g -> "jd".equals(g.get("platform"))).findFirst().get());
            copy.put("id", 610000L + i);
            goods.add(copy);
        }
        open();
        // Flash sale: one slot per session; a countdown runs to the first one still to come.
        assertEquals("10:00", text(R.id.xsqg_time1_tv));
        // Slots show session start times, 10:00 first and 20:00 last.
        assertEquals("20:00", text(R.id.xsqg_time3_tv));
        String upcoming = null;
        for (int[] slot : new int[][]{{R.id.xsqg1_tv, R.id.xsqg_time1_tv}, {R.id.xsqg2_tv, R.id.xsqg_time2_tv}, {R.id.xsqg3_tv, R.id.xsqg_time3_tv}}) {
            // The first slot still labelled as not yet open is the session the countdown targets.
            if (upcoming == null && text(slot[0]).equals("准开抢")) {
                upcoming = text(slot[1]);
            }
        }
        // The page keeps a timer exactly when some session is still to come.
        assertEquals(upcoming == null, page.countDownTimer == null);
        if (upcoming != null) {
            // The shown time should be five seconds past the session start, within ten seconds; at
            // 09:59:00 a 10:00 slot expects 65 seconds.
            long expected = Duration.between(LocalTime.now(), LocalTime.parse(upcoming)).getSeconds() + 5;
            long shown = Integer.parseInt(text(R.id.xsqg_hour_tv)) * 3600 + Integer.parseInt(text(R.id.xsqg_min_tv)) * 60
                    + Integer.parseInt(text(R.id.xsqg_sec_tv));
            assertTrue(shown + " against " + expected, Math.abs(shown - expected) <= 10);
        }
        view(R.id.xsqg_layout2).performClick();
        assertEquals("WebViewActivity 限时抢购 https://app.example/xsqg.html", opened());

        // Video goods: a tap opens the player with the row's list; 更多 opens the full list.
        RecyclerView videos = (RecyclerView) view(R.id.dhh_recycler);
        // Tapping the second video goods passes the whole row list, position 1 and the fixed cid
        // "0" and sort "3".
        videos.getChildAt(1).findViewById(R.id.dhh_item).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qualeto.view.activity.VideoActivity", player.getComponent().getClassName());
        assertEquals(page.dhhItems.size(), ((List<?>) player.getSerializableExtra("videoList")).size());
        assertEquals(1, player.getIntExtra("video_position", -1));
        assertEquals("0", player.getStringExtra("cid"));
        assertEquals("3", player.getStringExtra("sort"));
        view(R.id.dhh_right_tv).performClick();
        assertEquals("DhhListActivity null null", opened());

        // Free order: its goods flip by; a tap opens its page.
        assertEquals(6, ((ViewFlipper) view(R.id.vflp_activity)).getChildCount());
        // The row holds six flipping goods; a tap on the row opens its page.
        view(R.id.activity_rl).performClick();
        assertEquals("WebViewActivity 新人0元购 https://app.example/zero.html", opened());

        // Platform tabs: Taobao's 22 goods first; a goods opens its details; JD's page loads when shown, more on pull-up.
        TabLayout platforms = (TabLayout) view(R.id.home_bottom_tab);
        assertEquals("京东精选", platforms.getTabAt(1).getText().toString());
        // The tb tab starts with 22 goods.
        assertEquals(22, bottom(0).getAdapter().getItemCount());
        bottom(0).getChildAt(0).findViewById(R.id.first_item_layout).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qualeto.view.activity.ProductDetailsActivity", details.getComponent().getClassName());
        assertEquals("tb", details.getStringExtra("platform"));
        assertNotNull(details.getStringExtra("goodsID"));
        // Selecting the jd tab loads its first 30; a pull-up adds the last 5 for 35 in all, while
        // the tb list keeps its own 22.
        platforms.getTabAt(1).select();
        StandInServer.until(() -> bottom(1).getAdapter().getItemCount() == 30);
        page.refreshLayout.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInServer.until(() -> bottom(1).getAdapter().getItemCount() == 35);
        assertEquals(22, bottom(0).getAdapter().getItemCount());

        // Pull to refresh asks the server again.
        ApiServer.Row entry = new ApiServer.Row();
        // A copy of the first hot entry makes 12 rows, so seeing 12 items proves the refresh asked
        // the server again.
        entry.putAll(server.server.tables.get("hotList").get(0));
        server.server.tables.get("hotList").add(entry);
        page.refreshLayout.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInServer.until(() -> page.hotItems.size() == 12);
    }

    @Test
    public void theCountdownTicksDownAndAtTheEndReadsZeroAndReloadsTheSessions() {
        open();
        // The page's own timer is cancelled so only the countdowns below write the clock views.
        if (page.countDownTimer != null) {
            page.countDownTimer.cancelTimer();
        }
        // 3,725,000 ms is 3,725 s, one hour, two minutes and five seconds, so the first reading is
        // 01:02:05 and one second later 01:02:04.
        EventCountdown countdown = new EventCountdown(3725_000, "home_xsqg");
        countdown.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01:02:05", clock());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("01:02:04", clock());
        countdown.cancelTimer();
        List<?> sessions = page.flashSaleFragments;
        Object first = sessions.get(0);
        // The server answers the reload only once the clock has been read (it answers under its own lock).
        synchronized (server.server) {
            // One second of looper time runs this countdown out, so the clock reads 00:00:00
            // before the reload can arrive.
            new EventCountdown(1_000, "home_xsqg").start();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals("00:00:00", clock());
        }
        // The reload replaces the session fragments in the same list, so its first element changes
        // identity.
        StandInServer.until(() -> sessions.get(0) != first);
    }

    private String clock() {
        return text(R.id.xsqg_hour_tv) + ":" + text(R.id.xsqg_min_tv) + ":" + text(R.id.xsqg_sec_tv);
    }

    @Test
    public void entriesNeedALoginAndATaobaoBindingAndTheCategoryTabsTellTheirCategory() {
        PostedPayloads posted = new PostedPayloads();
        open();
        // Without a login, both entry 4 and the message icon send to WXLoginActivity.
        RecyclerView grid = (RecyclerView) view(R.id.hot_recycler);
        grid.getChildAt(4).findViewById(R.id.first_hot_rl).performClick();
        assertEquals("WXLoginActivity null null", opened());
        home.getView().findViewById(R.id.title_right_message_iv).performClick();
        assertEquals(WXLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        server.logIn(StandInServer.USER2);
        // Signed in as USER2, the same entry starts nothing and shows a dialog instead.
        grid.getChildAt(4).findViewById(R.id.first_hot_rl).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ViewPager banners = page.banner.findViewById(R.id.viewpager);
        // A category tab other than the first overrides the banner colour: after the banner moves,
        // selecting tab 2 posts home_page_category with data 2 and the top starts at #FF6A4C.
        banners.setCurrentItem(banners.getCurrentItem() + 1);
        home.tabLayout.getTabAt(2).select();
        assertEquals(2, posted.list.stream().filter(p -> p.title.equals("home_page_category")).findFirst().get().data);
        assertEquals(Color.parseColor("#FF6A4C"), ((GradientDrawable) home.topBgLayout.getBackground()).getColors()[0]);
        posted.stop();
    }

    @Test
    public void twoHotWordsRepeatAHomeWithoutSessionsDoesNotSlideAndNothingRunsOnOnceItCloses() {
        // Two hint words and no flash-sale hours are seeded before open.
        server.server.seed.add("searchWords", new Gson().toJsonTree(Arrays.asList("连衣裙", "耳机")));
        server.server.seed.getAsJsonObject("flashSale").add("hours", new JsonArray());
        open();
        // With only two words, the triple wraps round to the first word again.
        assertTrue(hints(), hints().contains("连衣裙 | 耳机 | 连衣裙"));
        EventBus.getDefault().post(new Payload(3, "recyclerview_item")); // the goods below in three columns
        long now = SystemClock.uptimeMillis();
        // A press at y 900, then a move to y 300, 600 px up, on the tb list.
        bottom(0).onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 900, 0));
        bottom(0).onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0)); // a drag starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // two slides were due
        // Removing the home fragment must leave no autoSlideTask posted on the page's handler.
        activity.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        assertFalse(page.handler.hasCallbacks(page.autoSlideTask));
    }
}
