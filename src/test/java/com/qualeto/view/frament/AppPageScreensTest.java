/*
 * Checks the screens opened from the home page's app-page hot entries. These are the tutorial
 * tabs, the price-zone goods lists, the retrieve-order help and records, and the permissions
 * screen. Helpers come from CategoryScreensTest: count and row read RecyclerView rows, and
 * fragment picks a fragment by type and index. await runs an action and waits for a list, and
 * tapped reads the goods a list opens. The StandInServer rule answers the network calls. Several
 * lists load asynchronously, so the tests wait with until before counting or tapping.
 */
package com.qualeto.view.frament;

import static com.qualeto.view.frament.CategoryScreensTest.await;
import static com.qualeto.view.frament.CategoryScreensTest.count;
import static com.qualeto.view.frament.CategoryScreensTest.fragment;
import static com.qualeto.view.frament.CategoryScreensTest.row;
import static com.qualeto.view.frament.CategoryScreensTest.tapped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.util.Payload;
import com.qualeto.util.PermissionHelper;
import com.qualeto.view.activity.JiaoChengActivity;
import com.qualeto.view.activity.MainActivity;
import com.qualeto.view.activity.NiceAndNiceActivity;
import com.qualeto.view.activity.ProductDetailsActivity;
import com.qualeto.view.activity.QuanXianActivity;
import com.qualeto.view.activity.RetrieveOrderActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screens that only the server's "apppage" entries open: tutorial, price zones, retrieve order, permissions. */
@RunWith(RobolectricTestRunner.class)
public class AppPageScreensTest {
    @Rule
    public StandInServer server = new StandInServer();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theHomePageHotEntriesOpenTheScreensTheyName() {
        server.logIn(StandInServer.USER1);
        MainActivity main = CategoryScreensTest.startMain();
        BlankFragment2 home = fragment(main.getSupportFragmentManager().getFragments(), BlankFragment2.class, 0);
        View page = fragment(home.getChildFragmentManager().getFragments(), HomePageFragment.class, 0).getView();
        // The home grid holds 11 entries once loaded; positions 7 to 10 are the app-page ones.
        StandInServer.until(() -> count(page, R.id.hot_recycler) == 11);
        RecyclerView grid = page.findViewById(R.id.hot_recycler);
        List<String> opened = new ArrayList<>();
        for (int i = 7; i < 11; i++) {
            View entry = row(grid, i);
            entry.findViewById(R.id.first_hot_rl).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            opened.add(text(entry, R.id.hot_tv) + " " + next.getComponent().getShortClassName());
            // Each screen opens by class alone, with no extras.
            assertNull(next.getExtras());
        }
        assertEquals(Arrays.asList("新手教程 .view.activity.JiaoChengActivity", "超值好物 .view.activity.NiceAndNiceActivity",
                "订单找回 .view.activity.RetrieveOrderActivity", "权限设置 .view.activity.QuanXianActivity"), opened);
    }

    @Test
    public void eachTutorialTabShowsItsOwnTutorialAndIcon() {
        JiaoChengActivity screen = Robolectric.buildActivity(JiaoChengActivity.class).setup().get();
        TabLayout tabs = screen.findViewById(R.id.jc_tab);
        int[] images = {R.id.jc_content_tb, R.id.jc_content_jd, R.id.jc_content_pdd, R.id.jc_content_wph};
        // The order 0, 2, 3, 1, 0 visits every tab and returns to the first, so each image is
        // shown and hidden again.
        for (int selected : new int[]{0, 2, 3, 1, 0}) {
            tabs.getTabAt(selected).select();
            for (int i = 0; i < images.length; i++) {
                assertEquals(i == selected ? View.VISIBLE : View.GONE, screen.findViewById(images[i]).getVisibility());
                TextView label = tabs.getTabAt(i).getCustomView().findViewById(R.id.tablayout_item_tv);
                assertEquals(new String[]{"淘宝攻略", "京东攻略", "拼多多攻略", "唯品会攻略"}[i], label.getText().toString());
                // Only the selected tab's label has a top drawable, index 1 of the compound
                // drawables.
                assertEquals(i == selected, label.getCompoundDrawables()[1] != null);
            }
        }
    }

    @Test
    public void eachPriceZoneTabListsItsGoodsWhichOpenTheirDetails() {
        NiceAndNiceActivity screen = Robolectric.buildActivity(NiceAndNiceActivity.class).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tablayout_nan);
        ViewPager pager = screen.findViewById(R.id.view_pager_nan);
        // Each row is a tab title followed by the goods ids its list shows, in order.
        String[][] zones = {{"精选", "600017", "600004", "600008", "600006", "600011"}, {"5.9元区", "600011"},
                {"9.9元区", "600017", "600008"}, {"19.9元区", "600004", "600006"}};
        View[] lists = new View[zones.length];
        for (int i = 0; i < zones.length; i++) {
            assertEquals(zones[i][0], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            // The page fragment for position i comes from the pager's adapter; its view is kept
            // for the checks further down.
            View list = lists[i] = ((GoodsFragment) pager.getAdapter().instantiateItem(pager, i)).getView();
            StandInServer.until(() -> count(list, R.id.zone_recycleview) > 0);
            // The goods that tapped reads must be the zone's ids after its title.
            assertEquals(Arrays.asList(zones[i]).subList(1, zones[i].length), tapped(screen, list, R.id.zone_recycleview, R.id.first_item_layout));
        }
        row(lists[1].findViewById(R.id.zone_recycleview), 0).findViewById(R.id.first_item_layout).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The first item of the 5.9 zone opens the details screen for platform tb.
        assertEquals("tb", details.getStringExtra("platform"));

        // 精选 fits one page: a short page ends the list, a next page adds nothing and a refresh
        // takes page one again in place of the list.
        GoodsFragment chosen = (GoodsFragment) pager.getAdapter().instantiateItem(pager, 0);
        SmartRefreshLayout refresh = lists[0].findViewById(R.id.zone_refresh);
        // autoLoadMore returns false: after a short first page no further loading starts.
        assertFalse(refresh.autoLoadMore());
        await(lists[0], R.id.zone_recycleview, () -> chosen.onLoadMore(refresh));
        // The extra page adds nothing: still 5 rows.
        assertEquals(5, count(lists[0], R.id.zone_recycleview));
        await(lists[0], R.id.zone_recycleview, () -> chosen.onRefresh(refresh));
        // A refresh replaces the list with page one instead of appending: the same five ids.
        assertEquals(Arrays.asList(zones[0]).subList(1, 6), tapped(screen, lists[0], R.id.zone_recycleview, R.id.first_item_layout));

        // The details screen's way back to the home page closes this one too.
        EventBus.getDefault().post(new Payload("toFirst", "finish"));
        // The zone screen finishes on the toFirst event.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void retrieveOrderHelpShowsHowToFindTheOrderNumberAndOpensItsRecords() {
        RetrieveOrderActivity help = Robolectric.buildActivity(RetrieveOrderActivity.class).setup().get();
        assertEquals("订单找回", text(help.getWindow().getDecorView(), R.id.title_tv));
        assertEquals(View.VISIBLE, help.findViewById(R.id.jilu_ns).getVisibility());
        // The help view shows the guide and hides the records list.
        assertEquals(View.GONE, help.findViewById(R.id.jilu_recycler).getVisibility());

        help.findViewById(R.id.check_tv).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        assertTrue(check.isShowing());
        // Touching outside does not close the dialog; the close icon does.
        assertFalse(shadowOf(check).isCancelableOnTouchOutside());
        check.findViewById(R.id.dialog_close_iv).performClick();
        assertFalse(check.isShowing());

        help.findViewById(R.id.title_right_tv).performClick();
        Intent next = shadowOf(help).getNextStartedActivity();
        // The records screen is the same activity opened with type jilu.
        assertEquals("jilu", next.getStringExtra("type"));
        RetrieveOrderActivity records = Robolectric.buildActivity(RetrieveOrderActivity.class, next).setup().get();
        assertEquals("找回记录", text(records.getWindow().getDecorView(), R.id.title_tv));
        assertEquals(View.GONE, records.findViewById(R.id.jilu_ns).getVisibility());
        assertEquals(View.GONE, records.findViewById(R.id.title_right_tv).getVisibility());
        assertEquals(View.VISIBLE, records.findViewById(R.id.jilu_bar_layout).getVisibility());
        assertEquals(View.VISIBLE, records.findViewById(R.id.jilu_recycler).getVisibility());
    }

    @Test
    public void thePermissionsScreenAsksForThemAndShowsTheGrantedOnes() {
        ActivityController<QuanXianActivity> controller = Robolectric.buildActivity(QuanXianActivity.class).setup();
        QuanXianActivity screen = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // On create the screen asks for all of PermissionHelper.PERMISSIONS at once.
        assertEquals(Arrays.asList(PermissionHelper.PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        assertEquals("去设置", text(screen.getWindow().getDecorView(), R.id.xiangji_tv));
        assertEquals("去设置", text(screen.getWindow().getDecorView(), R.id.xiangce_tv));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Pause and resume make the screen read the grants again; each row changes on its own.
        controller.pause().resume();
        assertEquals("已允许", text(screen.getWindow().getDecorView(), R.id.xiangji_tv));
        assertEquals("去设置", text(screen.getWindow().getDecorView(), R.id.xiangce_tv));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        controller.pause().resume();
        assertEquals("已允许", text(screen.getWindow().getDecorView(), R.id.xiangce_tv));

        // A row asks again while the first request is still open, which Android answers at once
        // with empty arrays: nothing to show. Answers go to the screen by name: camera and
        // storage, or the request code only.
        screen.findViewById(R.id.quanxian_rl2).performClick();
        // The empty answer shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        int code = shadowOf(screen).getLastRequestedPermission().requestCode;
        assertEquals(PermissionHelper.PERMISSION_REQUEST_CODE, code);
        screen.onRequestPermissionsResult(code, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        // A refused permission other than camera or storage gets the general refusal toast.
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        screen.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("拍照啦", ShadowToast.getTextOfLatestToast());
        screen.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        // A different request code still shows exactly one more toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        screen.findViewById(R.id.back_left_tv).performClick();
        // The back button finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
