/*
 * Exercises MainActivity's bottom navigation, the shareDialog it shows on start, and the 我的 page
 * drawn by ThreeFragment. Each test stores "isFirst" false before it starts, and
 * HhyxFragment.sHasLoaded is reset after it, because that static flag decides whether the 好货优选 tab
 * is built. The StandInServer rule provides the logged-in user that the activity refreshes.
 * PostedPayloads and EventBus carry the events the tests observe or send.
 */
package com.qualeto.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qualeto.PostedPayloads;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.app.MyApplication;
import com.qualeto.model.UserInfo;
import com.qualeto.util.KvStore;
import com.qualeto.util.Payload;
import com.qualeto.view.frament.HhyxFragment;
import com.qualeto.view.frament.ThreeFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    @Before
    public void laterLaunch() {
        // Every test runs as a later launch, because this flag is stored before any activity is
        // built.
        KvStore.putBool("isFirst", false);
    }

    @After
    public void reset() {
        // sHasLoaded is static, so without this reset the value from one test would carry into the
        // next.
        HhyxFragment.sHasLoaded = false;
    }

    /** Taps the bottom navigation's item at this position. */
    private static void tap(MainActivity main, int position) {
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav_view);
        ((ViewGroup) nav.getChildAt(0)).getChildAt(position).performClick();
    }

    /**
     * Joins the menu titles with single spaces, so a whole tab set can be compared as one string,
     * for example "首页 热销榜 商城 我的" when four tabs show.
     */
    private static String titles(MainActivity main) {
        Menu menu = ((BottomNavigationView) main.findViewById(R.id.bottom_nav_view)).getMenu();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) out.append(menu.getItem(i).getTitle()).append(' ');
        return out.toString().trim();
    }

    /**
     * Searches main.fragments for the ThreeFragment and returns its view, failing the test if no
     * such page was created.
     */
    private static View me(MainActivity main) {
        for (Fragment page : main.fragments) {
            if (page instanceof ThreeFragment) return page.getView();
        }
        throw new AssertionError("no 我的 page");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void bottomNavigationSwitchesPagesAndTheInviteDialogShowsOnceADay() {
        // With sHasLoaded set to true, the 好货优选 tab is included, giving five titles, and 我的 sits
        // at position 4.
        HhyxFragment.sHasLoaded = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("首页 好货优选 热销榜 商城 我的", titles(main));
        // The dialog is closed during the first launch, so the second launch on the same day must
        // not show it.
        Dialog invite = main.shareDialog;
        assertTrue(invite.isShowing());
        assertEquals("立即邀请", text(invite.getWindow().getDecorView(), R.id.home_dialog_but));
        invite.findViewById(R.id.dialog_close_iv).performClick();

        // Tapping 我的 posts "refresh_redpack" and returning to 首页 posts "form_mainactivity", so
        // last() is read straight after the tap that posts each one.
        PostedPayloads posted = new PostedPayloads();
        ViewPager pager = main.findViewById(R.id.view_pager);
        tap(main, 4);
        assertEquals(4, pager.getCurrentItem());
        assertTrue(((BottomNavigationView) main.findViewById(R.id.bottom_nav_view)).getMenu().getItem(4).isChecked());
        assertEquals("refresh_redpack", posted.last().title);
        tap(main, 2);
        assertEquals(2, pager.getCurrentItem());
        tap(main, 0);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("form_mainactivity", posted.last().title);
        posted.stop();

        // Same day, and the service found no 好货优选 goods: four pages, no invite dialog.
        HhyxFragment.sHasLoaded = false;
        // With four tabs, 我的 moves to position 3, and the pager index follows the tab position.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("首页 热销榜 商城 我的", titles(again));
        assertFalse(again.shareDialog.isShowing());
        tap(again, 3);
        assertEquals(3, ((ViewPager) again.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void theUserIsRefreshedFromTheServerAndTheRewardDialogShows() {
        server.logIn(StandInServer.USER1);
        // The nickname held in memory is overwritten first, so the wait proves the activity
        // replaced it with the server's "小淘", and the next lines show it was also written to
        // KvStore and to the me page.
        MyApplication.getInstance().userInfo.nickname = "旧昵称";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInServer.until(() -> "小淘".equals(MyApplication.getInstance().userInfo.nickname));
        assertEquals("小淘", KvStore.getObject(UserInfo.class).nickname);
        assertEquals("小淘", text(me(main), R.id.nickname_tv));
        Dialog reward = main.shareDialog;
        // USER1 has one unclaimed reward, so the same dialog appears as the reward reminder rather
        // than the invite panel.
        StandInServer.until(reward::isShowing);
        assertEquals("您有1个邀请奖励待领取", text(reward.getWindow().getDecorView(), R.id.jiangli_count_tv));
        // Idling runs layout so the card has a measured width, which must equal 280 dp converted
        // by density; for example, a density of 2.0 would give 560 px.
        shadowOf(Looper.getMainLooper()).idle();
        View card = (View) reward.findViewById(R.id.jiangli_count_tv).getParent();
        assertEquals(Math.round(280 * main.getResources().getDisplayMetrics().density), card.getWidth());
        reward.findViewById(R.id.to_get_tv).performClick();
        Intent claim = shadowOf(main).getNextStartedActivity();
        assertEquals(InviteFriendActivity.class.getName(), claim.getComponent().getClassName());
        assertEquals("jiangli", claim.getStringExtra("type"));
    }

    @Test
    public void theMePageAsksForLoginShowsTheUserOnItsEventsAndOpensItsScreens() {
        // With no user logged in, the me page shows the login placeholder and its user area opens
        // WXLoginActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = me(main);
        assertEquals("点击登录", text(me, R.id.nickname_tv));
        me.findViewById(R.id.user_layout).performClick();
        assertEquals(WXLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Logged in as WXLoginActivity does: the user stored, then "refresh"/"login" posted.
        server.logIn(StandInServer.USER1);
        // No wait follows this post, so the me page rereads the stored user while the event is
        // delivered.
        EventBus.getDefault().post(new Payload("login", "refresh"));
        assertEquals("小淘", text(me, R.id.nickname_tv));
        assertEquals("350", text(me, R.id.my_coin_tv));
        // golds is changed only in memory, and selecting tab position 3 (我的) makes the page show
        // the new value.
        MyApplication.getInstance().userInfo.golds = 400;
        tap(main, 3);
        assertEquals("400", text(me, R.id.my_coin_tv));
        // pages and entries are parallel arrays: entry i must start AddFragmentActivity with type
        // pages[i].
        String[] pages = {"我的足迹", "我的收藏", "意见反馈"};
        int[] entries = {R.id.footprint_tv, R.id.collection_tv, R.id.feedback_tv};
        for (int i = 0; i < pages.length; i++) {
            me.findViewById(entries[i]).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(AddFragmentActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getStringExtra("type"));
        }
    }

    @Test
    public void aLapsedLoginClearsTheStoredUserAndTheMePageAsksForLogin() {
        UserInfo user = server.logIn(StandInServer.USER1);
        // Changing unionId on the logged-in user makes the start-up refresh treat the login as
        // lapsed: the user is cleared from memory and KvStore, and a toast says so.
        user.unionId = "union-gone";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInServer.until(() -> MyApplication.getInstance().userInfo == null);
        assertNull(KvStore.getObject(UserInfo.class));
        assertEquals("微信授权登录已失效，请重新登录",
                text(ShadowToast.getLatestToast().getView(), R.id.toast_content_tv));
        View me = me(main);
        assertEquals("点击登录", text(me, R.id.nickname_tv));
        // With no user, the footprint entry routes to WXLoginActivity instead of
        // AddFragmentActivity.
        me.findViewById(R.id.footprint_tv).performClick();
        assertEquals(WXLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
