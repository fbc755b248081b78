/*
 * Exercises the 商城 page of MainActivity and the screens it leads to, all against the StandInServer
 * rule. The tests cover daily sign-in and its coin log, each task button, the browse task counted
 * from product pages, and exchanging, listing and using red packets. Every activity is built
 * through open, which hands its controller to the rule to close after the test. Tests log a user
 * in on the rule before opening screens, and held writes packet rows straight into the server's
 * bags table first, so screens load them on their first fetch. Loads finish asynchronously, so the
 * helpers wait with until for rows or text instead of sleeping.
 */
package com.qualeto.view.frament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.qualeto.PostedPayloads;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.app.MyApplication;
import com.qualeto.server.ApiServer;
import com.qualeto.util.KvStore;
import com.qualeto.util.Payload;
import com.qualeto.view.activity.CoinDetailsActivity;
import com.qualeto.view.activity.DuiHRedPackActivity;
import com.qualeto.view.activity.MainActivity;
import com.qualeto.view.activity.MyRedBaoActivity;
import com.qualeto.view.activity.ProductDetailsActivity;
import com.qualeto.view.activity.UseGuiZeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** The 商城 page: sign-in, tasks, coin log, and the red-packet screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class TowFragmentTest {
    @Rule
    public StandInServer server = new StandInServer();

    /**
     * setup takes the activity through create, start and resume; closeAfter lets the rule close it
     * when the test ends.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        server.closeAfter(screen);
        return screen.get();
    }

    /** The main screen on its 商城 page (chosen in the bottom navigation) once the page has loaded. */
    private MainActivity mall() {
        MainActivity main = open(MainActivity.class, null);
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav_view);
        // Finds the 商城 item by its title rather than by a fixed index, so the helper keeps working
        // if the menu order changes.
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            if (item.getTitle().equals("商城")) nav.setSelectedItemId(item.getItemId());
        }
        // Waits for the seven sign-in day rows, which load on their own once the page is shown.
        row(main, R.id.sign_recycleview, 0, 7);
        // The sign button's text comes from the server, so empty text means the tasks have not
        // loaded; the loop after it then drains the started intents, so later
        // getNextStartedActivity checks see only what the test itself triggers.
        StandInServer.until(() -> !text(main, R.id.re_sign_but).isEmpty());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Waits for exactly count children and returns the one at position; children are laid-out
     * views, so position must fall within the rows on screen.
     */
    private static View row(Activity screen, int list, int position, int count) {
        RecyclerView rows = screen.findViewById(list);
        StandInServer.until(() -> rows.getChildCount() == count);
        return rows.getChildAt(position);
    }

    /**
     * Short class name of the activity the click starts, or null when it starts none.
     */
    private static String started(Activity screen, int button) {
        screen.findViewById(button).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    /** A red packet user 1 got earlier: used, or lapsed on the day given. */
    private void held(int id, int rebate, boolean used, String expires) {
        // meet is ten times rebate: rebate 3 gives meet 30, rebate 5 gives 50.
        ApiServer.Row bag = new ApiServer.Row();
        bag.put("uid", 1L);
        bag.put("id", (long) id);
        bag.put("rebate", (long) rebate);
        bag.put("meet", rebate * 10L);
        bag.put("used", used);
        bag.put("expiretime_text", expires + " 23:59:59");
        // Creates the bags table on first use, so several calls add to one list.
        server.server.tables.computeIfAbsent("bags", k -> new ArrayList<>()).add(bag);
    }

    @Test
    public void signingInAddsTheDaysCoinsOnceADayAndTheLogShowsThem() {
        server.logIn(StandInServer.USER1);
        MainActivity main = mall();
        // Day one is worth 10 coins and day seven 50.
        assertEquals("+10", text(row(main, R.id.sign_recycleview, 0, 7), R.id.sin_in_tv1));
        assertEquals("+50", text(row(main, R.id.sign_recycleview, 6, 7), R.id.sin_in_tv1));
        assertEquals("立即签到", text(main, R.id.sign_right_now));
        // USER1 starts with 350 coins.
        assertEquals("350", text(main, R.id.my_coin_tv));

        main.findViewById(R.id.sign_right_now).performClick();
        // Waits on the button text, which changes only after the server answers.
        StandInServer.until(() -> text(main, R.id.sign_right_now).equals("已签到1天"));
        Dialog signed = ShadowDialog.getLatestDialog();
        assertEquals("+10", text(signed.getWindow().getDecorView(), R.id.dialog_add_tv));
        assertEquals("已连续签到1天", text(signed.getWindow().getDecorView(), R.id.lxqd_tv));
        // 350 plus the day's 10 gives 360.
        assertEquals("360", text(main, R.id.my_coin_tv));
        assertEquals("明日再来", text(main, R.id.re_sign_but));
        assertFalse(main.findViewById(R.id.sign_right_now).isEnabled());
        // The first day's row is marked selected once it is signed.
        assertTrue(row(main, R.id.sign_recycleview, 0, 7).findViewById(R.id.sin_in_tv1).isSelected());

        // The task's button asks again: the server refuses, so no dialog and no coins.
        main.findViewById(R.id.re_sign_but).performClick();
        // The newest dialog now is the loading one; once it closes and is still the newest, no
        // success dialog appeared.
        Dialog loading = ShadowDialog.getLatestDialog();
        StandInServer.until(() -> !loading.isShowing());
        assertSame(loading, ShadowDialog.getLatestDialog());

        main.findViewById(R.id.coin_details_tv).performClick();
        CoinDetailsActivity log = open(CoinDetailsActivity.class, shadowOf(main).getNextStartedActivity());
        View earned = row(log, R.id.mingxi_recycle, 0, 1);
        // The log shows the same 360 balance and a single sign-in entry of 10.
        assertEquals("360", text(log, R.id.my_coin_tv));
        assertEquals("每日签到", text(earned, R.id.coin_type_tv));
        assertEquals("+10", text(earned, R.id.mingxi_item_coin_tv));
    }

    @Test
    public void eachTaskButtonDoesWhatItsTaskAsks() {
        server.logIn(StandInServer.USER1);
        MainActivity main = mall();
        assertEquals("去绑定", text(main, R.id.re_bangding_but));
        // The bind and authorise tasks both lead to ZhangHaoBDActivity.
        assertEquals(".view.activity.ZhangHaoBDActivity", started(main, R.id.re_bangding_but));
        assertEquals(".view.activity.ZhangHaoBDActivity", started(main, R.id.re_sq_but));
        assertEquals("+200", text(main, R.id.task_yqhy_jinbi_tv));
        assertEquals(".view.activity.InviteFriendActivity", started(main, R.id.re_invite_but));
        assertEquals(".view.activity.DuiHRedPackActivity", started(main, R.id.dh_my_redpack));
        // Without the Taobao app this button starts nothing and shows the app's own toast layout
        // instead.
        assertNull(started(main, R.id.tb_title_sc_but));
        assertEquals("请先安装淘宝客户端", text(ShadowToast.getLatestToast().getView(), R.id.toast_content_tv));
        // Collects the payloads posted on EventBus; last gives the newest.
        PostedPayloads posted = new PostedPayloads();
        main.findViewById(R.id.re_tixian_but).performClick();
        assertEquals("tasktixian", posted.last().title);
        posted.stop();
        main.findViewById(R.id.re_goodsshare_but).performClick();
        // The share task switches the main pager to page 0.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void withdrawTaskAsksForTaobaoFirstAndTheLoggedOutAreSentToLogIn() {
        MainActivity main = mall();
        // Logged out, the balance reads 0 and both the coin log and the sign button lead to login.
        assertEquals("0", text(main, R.id.my_coin_tv));
        assertEquals(".view.activity.WXLoginActivity", started(main, R.id.coin_details_tv));
        assertEquals(".view.activity.WXLoginActivity", started(main, R.id.sign_right_now));

        // USER2 has no Taobao binding, so the withdraw button shows the bind dialog instead of
        // posting tasktixian.
        server.logIn(StandInServer.USER2);
        PostedPayloads posted = new PostedPayloads();
        main.findViewById(R.id.re_tixian_but).performClick();
        posted.stop();
        // An empty list proves the button posted nothing.
        assertTrue(posted.list.isEmpty());
        Dialog bind = ShadowDialog.getLatestDialog();
        assertEquals("还未授权绑定淘宝是否前往绑定", text(bind.getWindow().getDecorView(), R.id.dialog_content_tv));
        // Confirming the dialog opens the binding screen.
        bind.findViewById(R.id.dialog_sure_tv).performClick();
        assertEquals(".view.activity.ZhangHaoBDActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void browsingGoodsFifteenSecondsCountsTowardTheBrowseTask() {
        server.logIn(StandInServer.USER1);
        MainActivity main = mall();
        assertEquals("每日浏览5个商品，每个商品15秒\n已完成0/5个", text(main, R.id.re_llsp_tv));
        Intent goods = new Intent().putExtra("goodsID", "600001").putExtra("platform", "tb");
        TextView countdown = open(ProductDetailsActivity.class, goods).findViewById(R.id.count_time_tv);
        // Twenty seconds runs past the 15-second countdown on the product page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        StandInServer.until(() -> countdown.getText().toString().equals("任务完成\n1/5"));
        // The main page's task text follows the product page to the first of five.
        StandInServer.until(() -> text(main, R.id.re_llsp_tv).endsWith("已完成1/5个"));

        // Four more goods browsed to the end (their countdowns post the same event) complete the task.
        for (int i = 2; i <= 5; i++) {
            // Posts the event a finished countdown would, once each for goods 2 to 5.
            EventBus.getDefault().post(new Payload("llsp", "task"));
            // Copied to a final local for the lambda; the passes wait for 2/5, 3/5, 4/5, then 5/5.
            final String done = i + "/5";
            StandInServer.until(() -> countdown.getText().toString().endsWith(done));
        }
        // The fifth good adds the task's 50 coins: 350 plus 50 is 400.
        StandInServer.until(() -> text(main, R.id.my_coin_tv).equals("400"));
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("50", text(reward.getWindow().getDecorView(), R.id.dialog_add_tv));
        assertEquals("浏览商品任务已达成", text(reward.getWindow().getDecorView(), R.id.lxqd_tv));
        ArrayList<View> signTitle = new ArrayList<>();
        // The reward dialog uses the same view IDs as the sign-in dialog, so its sign-in title
        // must be absent.
        reward.getWindow().getDecorView().findViewsWithText(signTitle, "签到成功", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(signTitle.isEmpty());
        StandInServer.until(() -> text(main, R.id.re_llsp_but).equals("明日再来"));
        // The finished state is also kept in KvStore under llsp.
        assertTrue(KvStore.getBoolOrDefault("llsp", false));
    }

    @Test
    public void exchangingSpendsCoinsAndThePacketShowsInMyRedPacketsAndTheCoinLog() {
        server.logIn(StandInServer.USER1);
        DuiHRedPackActivity shop = open(DuiHRedPackActivity.class, null);
        // The exchange list holds four packets; the first costs 100 coins for ¥1.
        View first = row(shop, R.id.hongbao_rv, 0, 4);
        assertEquals("¥1", text(first, R.id.red_money_tv));
        assertEquals("100金币兑换", text(first, R.id.user_tv));

        first.findViewById(R.id.user_tv).performClick();
        // Confirms the exchange in the dialog the first tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dh_tv).performClick();
        StandInServer.until(() -> text(row(shop, R.id.hongbao_rv, 0, 4), R.id.user_tv).equals("立即使用"));
        // 350 minus 100 leaves 250 in the app-wide user info.
        assertEquals(250, (int) MyApplication.getInstance().userInfo.golds);

        shop.findViewById(R.id.title_right_tv).performClick();
        // Opens my red packets from the title's right button and waits for its one row.
        View packet = row(open(MyRedBaoActivity.class, shadowOf(shop).getNextStartedActivity()), R.id.my_red_recycleview, 0, 1);
        assertEquals("¥1", text(packet, R.id.my_red_money_tv));
        assertEquals("立即使用", text(packet, R.id.my_use_tv));
        assertEquals("单笔返利10元以上可使用", text(packet, R.id.tijiao_tv));

        // Opened with no intent; the newest log row is the exchange, at minus 100.
        View spent = row(open(CoinDetailsActivity.class, null), R.id.mingxi_recycle, 0, 1);
        assertEquals("兑换1元返利红包", text(spent, R.id.coin_type_tv));
        assertEquals("-100", text(spent, R.id.mingxi_item_coin_tv));
        StandInServer.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // the two months before load one after the other
    }

    @Test
    public void tooFewCoinsAndAnAlreadyUsedPacketAreRefusedWithTheirDialogs() {
        // A used packet that has not expired, so only its used flag matters.
        held(2, 3, true, "2099-01-01");
        server.logIn(StandInServer.USER1);
        DuiHRedPackActivity shop = open(DuiHRedPackActivity.class, null);
        // Row 1 reflects the used packet held above.
        assertEquals("已使用", text(row(shop, R.id.hongbao_rv, 1, 4), R.id.user_tv));

        // Row 2's price is beyond 350 coins, so its tap gives the too-few-coins dialog.
        row(shop, R.id.hongbao_rv, 2, 4).findViewById(R.id.user_tv).performClick();
        assertEquals("您的金币不足，快去做任务赚金币吧", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.wenan_tv));
        row(shop, R.id.hongbao_rv, 1, 4).findViewById(R.id.user_tv).performClick();
        assertEquals("您已使用过该红包，请一个月后再来兑换", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.wenan_tv));
        // Neither refusal spends coins, so the balance stays 350.
        assertEquals(350, (int) MyApplication.getInstance().userInfo.golds);
    }

    @Test
    public void theRecordTabsShowUsedAndExpiredPacketsAndUsingOneClosesTheRedPacketScreens() {
        // One used packet and one unused packet whose day has passed, so neither is usable.
        held(2, 3, true, "2099-01-01");
        held(3, 5, false, "2020-01-01");
        server.logIn(StandInServer.USER1);
        DuiHRedPackActivity shop = open(DuiHRedPackActivity.class, null);
        MyRedBaoActivity mine = open(MyRedBaoActivity.class, new Intent().putExtra("title", "我的红包"));
        // With no usable packet the empty layout appears.
        StandInServer.until(() -> mine.findViewById(R.id.no_red_data_ly).getVisibility() == View.VISIBLE);
        assertEquals("未有可用红包，\n 去商城兑换吧～", text(mine, R.id.no_data_tv));

        mine.findViewById(R.id.title_right_tv).performClick();
        // The records screen opens on the used tab; tab 1 lists expired packets.
        MyRedBaoActivity records = open(MyRedBaoActivity.class, shadowOf(mine).getNextStartedActivity());
        assertEquals("使用记录", text(records, R.id.redpack_title_tv));
        assertEquals("¥3", text(row(records, R.id.my_red_recycleview, 0, 1), R.id.my_red_money_tv));
        assertEquals("已使用", text(row(records, R.id.my_red_recycleview, 0, 1), R.id.my_use_tv));
        ((TabLayout) records.findViewById(R.id.myredbao_tablayout)).getTabAt(1).select();
        // Waits on the text because switching tabs reloads the list.
        StandInServer.until(() -> text(row(records, R.id.my_red_recycleview, 0, 1), R.id.my_use_tv).equals("已过期"));
        View expired = row(records, R.id.my_red_recycleview, 0, 1);
        assertEquals("¥5", text(expired, R.id.my_red_money_tv));
        // Tapping the note expands the rules; rebate 5 gives meet 50, shown as the 50-yuan
        // minimum.
        expired.findViewById(R.id.shuominghui_tv).performClick();
        assertEquals(View.VISIBLE, expired.findViewById(R.id.shuoming_tv2).getVisibility());
        assertTrue(text(expired, R.id.shuoming_tv2).startsWith("1、单笔订单返利50元以上\n"));

        mine.findViewById(R.id.guize_tv).performClick();
        UseGuiZeActivity rules = open(UseGuiZeActivity.class, shadowOf(mine).getNextStartedActivity());
        rules.findViewById(R.id.use_right_now_tv).performClick();
        // Using a packet closes every red-packet screen this test opened, all at once.
        assertTrue(rules.isFinishing() && shop.isFinishing() && mine.isFinishing() && records.isFinishing());
    }
}
