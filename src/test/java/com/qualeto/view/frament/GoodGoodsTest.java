/*
 * Drives the good-goods screens end to end under Robolectric against the server rule: a tabbed
 * list fragment hosted in a bare AppCompatActivity, and the AddFragmentActivity detail screens
 * that a list tap or a plain intent opens. Helpers build the host, switch tabs and run the main
 * looper until a list settles, and every check reads only views, started intents and toasts. The
 * host field is replaced on each listPage call, so started intents are always read from the newest
 * host. Server state such as view counts, likes and promotion counts carries across activities
 * within one test, and several assertions count on it.
 */
package com.qualeto.view.frament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.tabs.TabLayout;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.model.LikeListResponse;
import com.qualeto.view.activity.AddFragmentActivity;
import com.qualeto.view.activity.WXLoginActivity;
import com.qualeto.view.activity.WebViewActivity;
import com.qualeto.view.cuscom.ShareDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.greenrobot.eventbus.EventBus;
import com.qualeto.util.Payload;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GoodGoodsTest {
    /**
     * The server rule answers the screens' requests; whether logIn was called on it decides if a
     * screen acts as a guest or as USER1.
     */
    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Reassigned by every listPage call; openFirstOfToday reads the next started activity from it,
     * so that read must follow the listPage call that made it.
     */
    private AppCompatActivity host;

    @Before
    public void setUp() {
        // MainActivity, the lists' host, starts Fresco.
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    /** HhyxFragment as MainActivity shows it; the page of one of its tabs. */
    private View listPage(int tab) {
        // A fresh activity per call, so a second listPage in one test gets its own fragment and
        // pager.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HhyxFragment hhyx = new HhyxFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hhyx).commitNow();
        ((TabLayout) hhyx.getView().findViewById(R.id.hhyx_sale_tab)).getTabAt(tab).view.performClick();
        // Tab 0 is today's picks and tab 1 tomorrow's, as the tests use them.
        ViewPager pager = hhyx.getView().findViewById(R.id.hhyx_viewpager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        // The page's view exists only once the pager has attached it, so callers always get a
        // non-null view.
        StandInServer.until(() -> page.getView() != null);
        return page.getView();
    }

    /** Runs the clock (pull animations) until the list holds count rows and shows them. */
    private static RecyclerView rows(View page, int count) {
        RecyclerView list = page.findViewById(R.id.hhyx_recyclerview);
        // Each pass advances the main looper 100 ms so replies and pull animations can finish; the
        // list counts as ready only when it holds count items, has laid out at least one row and
        // the refresh layout is back to None, so a following autoLoadMore or autoRefresh starts
        // from rest.
        StandInServer.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getItemCount() == count && list.getChildCount() > 0
                    && ((SmartRefreshLayout) page.findViewById(R.id.hhyx_refresh)).getState() == RefreshState.None;
        });
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads through the window's decor view so ids inside the activity's fragments are found as
     * well.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Today's list, its first row tapped: the detail screen it opens. */
    private AddFragmentActivity openFirstOfToday() {
        // Waits for the first 20 rows before tapping, so child 0 is the first goods and the
        // started intent lands on the host listPage just made.
        rows(listPage(0), 20).getChildAt(0).performClick();
        // Building from the started intent gives the detail screen the exact extras the tap put
        // in; setup runs it up to resumed.
        return Robolectric.buildActivity(AddFragmentActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void todaysPicksPageRefreshAndOpenTheGoodsWhileTomorrowsWait() {
        View today = listPage(0);
        RecyclerView list = rows(today, 20);
        View first = list.getChildAt(0);
        assertEquals("  磁吸无线充电宝 正品包邮", text(first, R.id.dtitle_first_tv));
        // The list writes the view count with no trailing space, unlike the detail screen, which
        // appends one.
        assertEquals("0 人观看", text(first, R.id.guankan_tv));
        // The start notice stays hidden for today's goods; tomorrow's rows show it.
        assertEquals(View.GONE, first.findViewById(R.id.jijiang_start_tv).getVisibility());
        SmartRefreshLayout refresh = today.findViewById(R.id.hhyx_refresh);
        // A pull-up adds a second page: 20 rows become 22.
        refresh.autoLoadMore();
        rows(today, 22);
        // The payload reloads from the first page, so the count drops from 22 back to 20 rather
        // than growing.
        EventBus.getDefault().post(new Payload("refresh_list", "HhyxMessageFragment")); // as a detail page asks
        rows(today, 20);
        // Load more again, then a pull-down refresh, which also resets to the first 20 instead of
        // appending.
        refresh.autoLoadMore();
        rows(today, 22);
        refresh.autoRefresh();
        list = rows(today, 20);

        // The tap opens the detail screen with the list's type name and the whole goods object;
        // after the refresh the first goods has itemId 600018.
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AddFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("好货优选", intent.getStringExtra("type"));
        assertEquals("600018", ((LikeListResponse.LikeGoods) intent.getSerializableExtra("hhyx_goods")).itemId);

        // Tab 1 is built in a new host, so today's host and its started intents are left behind.
        View tomorrow = listPage(1);
        View soon = rows(tomorrow, 20).getChildAt(0);
        assertEquals(View.VISIBLE, soon.findViewById(R.id.jijiang_start_tv).getVisibility());
        soon.performClick();
        // A goods that has not started yet opens nothing; the notice comes as a toast with its own
        // layout, read through toast_content_tv.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("亲呀，明日才开始哟！", text(ShadowToast.getLatestToast().getView(), R.id.toast_content_tv));
    }

    @Test
    public void goodGoodsDetailShowsMaterialsCountsTheViewKeepsTheLikeBuysAndDownloads() {
        // Signed in before anything loads, so the like below can be recorded for USER1.
        server.logIn(StandInServer.USER1);
        AddFragmentActivity detail = openFirstOfToday();
        // Opening the detail screen counts a view: the list showed 0, the detail shows 1, with a
        // trailing space.
        StandInServer.until(() -> text(detail, R.id.guankan_tv).equals("1 人观看 "));
        LinearLayout materials = detail.findViewById(R.id.hhyx_sucai_ly);
        // Two material blocks: the first carries the title and post-coupon price text, the second
        // a visible picture.
        StandInServer.until(() -> materials.getChildCount() == 2);
        assertEquals("磁吸无线充电宝 正品包邮\n券后价 ¥84", text(materials.getChildAt(0), R.id.text_tv));
        assertEquals(View.VISIBLE, materials.getChildAt(1).findViewById(R.id.hhyx_sucai_pic).getVisibility());

        View like = detail.findViewById(R.id.hhyx_zan_iv);
        like.performClick();
        // Selection is the liked state, and it is set only once the server has replied.
        StandInServer.until(like::isSelected);
        // The list reopened shows it liked (and viewed once).
        AddFragmentActivity again = openFirstOfToday();
        assertTrue(again.findViewById(R.id.hhyx_zan_iv).isSelected());
        // The second open counts a second view, so 1 becomes 2.
        StandInServer.until(() -> text(again, R.id.guankan_tv).equals("2 人观看 "));

        // Buying opens the web view only after the link request returns; peek leaves the intent in
        // place for getNextStartedActivity below.
        again.findViewById(R.id.right_now_buy_tv).performClick();
        StandInServer.until(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent web = shadowOf(again).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The buy address carries goods id 600018 under the tm path.
        assertEquals("https://s.click.example/tm/600018", web.getStringExtra("url"));

        // Storage is set to mounted and the write permission granted first; the toast and the file
        // DCIM/goods.png below show that the download went through.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        again.findViewById(R.id.hhyx_share_iv).performClick();
        // The button inside the newest dialog, which is the one the share icon just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.open_wx_but).performClick();
        StandInServer.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("素材下载成功", text(ShadowToast.getLatestToast().getView(), R.id.toast_content_tv));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/goods.png").exists());
    }

    @Test
    public void goodPriceDetailShowsPricesCountsCountdownAndPicturesThenBuysAndShares() {
        // The good-price detail takes its mode from type and its goods id, 600001, as a string
        // extra under list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFragmentActivity.class)
                .putExtra("type", "好价详情").putExtra("list", "600001");
        // No one is signed in yet: this guest screen still loads prices, but buying sends to
        // WXLoginActivity.
        Activity guest = Robolectric.buildActivity(AddFragmentActivity.class, intent).setup().get();
        StandInServer.until(() -> text(guest, R.id.last_price_tv).length() > 0);
        guest.findViewById(R.id.but_buy_tv).performClick();
        assertEquals(WXLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        server.logIn(StandInServer.USER1);
        // The same intent rebuilt after logIn, so the screen loads again as USER1.
        AddFragmentActivity detail = Robolectric.buildActivity(AddFragmentActivity.class, intent).setup().get();
        StandInServer.until(() -> text(detail, R.id.last_price_tv).equals("86"));
        // The buy button repeats last_price: 86 is shown as ¥86 above its label.
        assertEquals("¥86\n立即购买", text(detail, R.id.but_buy_tv));
        assertEquals("  碎花雪纺连衣裙 正品包邮", text(detail, R.id.haojia_title_tv));
        assertEquals("¥89", text(detail, R.id.original_price_tv));
        assertEquals("已售1.3万", text(detail, R.id.hjxq_sale_tv));
        // Promotion starts at 0 of a limit of 50.
        assertEquals("已推广 0/50", text(detail, R.id.tuiguang_tv));
        // is_over_tv stays hidden while the deal runs.
        assertEquals(View.GONE, detail.findViewById(R.id.is_over_tv).getVisibility());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.detailPics)).getAdapter().getItemCount());
        String left = text(detail, R.id.daojishi_tv);
        // The countdown reads days, then hours:minutes:seconds; zero days and 5 or 6 hours means
        // the end lies between 5 and just under 7 hours away.
        assertTrue(left, left.matches("00天0[56]:\\d\\d:\\d\\d"));
        // A later reading that differs shows the timer ticks.
        StandInServer.until(() -> !text(detail, R.id.daojishi_tv).equals(left));

        detail.findViewById(R.id.but_buy_tv).performClick();
        StandInServer.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The good-price buy link uses the tb path with goods id 600001.
        assertEquals("https://s.click.example/tb/600001", shadowOf(detail).getNextStartedActivity().getStringExtra("url"));

        detail.findViewById(R.id.share_tv).performClick();
        // shareDialog is a field of the screen, set when share is tapped.
        StandInServer.until(() -> detail.shareDialog.isShowing());
        // The share text quotes the final price of 86 and contains no "null", so every field it
        // joins was filled; the copy toast comes with it.
        assertTrue(detail.shareDialog.shareContent.contains("【到手价】86元"));
        assertEquals("口令复制成功", text(ShadowToast.getLatestToast().getView(), R.id.toast_content_tv));
        assertFalse(detail.shareDialog.shareContent.contains("null"));

        // Buying and sharing each promoted it once.
        AddFragmentActivity reopened = Robolectric.buildActivity(AddFragmentActivity.class, intent).setup().get();
        StandInServer.until(() -> text(reopened, R.id.tuiguang_tv).equals("已推广 2/50"));
    }
}
