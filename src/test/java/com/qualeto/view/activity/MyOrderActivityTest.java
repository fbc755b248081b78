/*
 * Checks MyOrderActivity's tabbed order list. The "type" extra picks the starting tab, each tab
 * loads a page from the rule's "orders" table, and the SmartRefreshLayout load-more appends later
 * pages. Rows are bound through the adapter directly rather than read from laid-out children, so
 * any position can be inspected. The tests also cover copying an order number, confirming receipt
 * by launching the shop app, the authorisation prompt for a user without it, a lapsed token, and a
 * load-more that fails and is retried.
 */
package com.qualeto.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.server.ApiServer;
import com.qualeto.util.ClipboardUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    private static MyOrderActivity open(int type) {
        return Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    private static RecyclerView list(MyOrderActivity orders) {
        return orders.findViewById(R.id.order_recycleview);
    }

    /** Binds the list's row at this position through the screen's adapter. */
    private static View row(MyOrderActivity orders, int position) {
        RecyclerView.Adapter adapter = list(orders).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(orders), 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Selects a tab and waits for its first page. */
    private static void tab(MyOrderActivity orders, int index, int rows) {
        ((TabLayout) orders.findViewById(R.id.order_tablayout)).getTabAt(index).select();
        StandInServer.until(() -> list(orders).getAdapter().getItemCount() == rows);
    }

    private static String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.toast_content_tv);
    }

    /** Gives the user 20 more orders, 24 in all. */
    private void addOrders() {
        for (int i = 0; i < 20; i++) {
            ApiServer.Row order = new ApiServer.Row();
            order.putAll(server.server.tables.get("orders").get(0));
            order.put("trade_id", "36000000" + i);
            server.server.tables.get("orders").add(order);
        }
    }

    @Test
    public void eachTabListsItsOrdersAndTheWholeListPagesOnLoadMore() {
        server.logIn(StandInServer.USER1);
        // Type 2 selects tab index 2, whose one order is credited: it shows "已到账", a receipt time
        // and "+88".
        MyOrderActivity orders = open(2);
        StandInServer.until(() -> list(orders).getAdapter().getItemCount() == 1);
        assertEquals(2, ((TabLayout) orders.findViewById(R.id.order_tablayout)).getSelectedTabPosition());
        View credited = row(orders, 0);
        assertEquals("订单编号：3500000002", text(credited, R.id.order_id_tv));
        assertEquals("已到账", text(credited, R.id.sure_tv));
        assertEquals("收货时间：2026-11-30 00:00:00", text(credited, R.id.xiadan_time_tv));
        assertEquals("+88", text(credited, R.id.hb_tv));

        tab(orders, 1, 2);
        assertEquals("入账中", text(row(orders, 0), R.id.sure_tv));
        assertEquals("确认收货", text(row(orders, 1), R.id.sure_tv));
        assertEquals("下单时间：2026-12-02 20:11:00", text(row(orders, 1), R.id.xiadan_time_tv));
        tab(orders, 3, 1);
        View invalid = row(orders, 0);
        assertEquals("无效订单", text(invalid, R.id.sure_tv));
        // An invalid order shows no amount: hb_tv is empty and hb_tv2 is hidden.
        assertEquals("", text(invalid, R.id.hb_tv));
        assertEquals(View.GONE, invalid.findViewById(R.id.hb_tv2).getVisibility());
        assertEquals(View.GONE, orders.findViewById(R.id.no_order_layout).getVisibility());

        // 24 orders in all: a full first page, then the last 4 appended, and no more pages.
        addOrders();
        // A page holds 20 orders, so the first load stops at 20 of 24; autoLoadMore returns true
        // when it starts a load, and idling lets the last 4 arrive, ending with order 3500000001.
        tab(orders, 0, 20);
        SmartRefreshLayout refresh = orders.findViewById(R.id.refreshLayout);
        assertTrue(refresh.autoLoadMore());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInServer.until(() -> list(orders).getAdapter().getItemCount() == 24);
        assertEquals("订单编号：3500000001", text(row(orders, 23), R.id.order_id_tv));
        // After all 24 are loaded, autoLoadMore returns false because no further page remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(refresh.autoLoadMore());
    }

    @Test
    public void anOrderNumberIsCopiedAndConfirmingReceiptOpensTheShopApp() {
        server.logIn(StandInServer.USER1);
        // Tab 1 has two orders: row 0 is being credited, and row 1 awaits receipt.
        MyOrderActivity orders = open(1);
        StandInServer.until(() -> list(orders).getAdapter().getItemCount() == 2);
        View awaiting = row(orders, 1);
        // Copying puts the bare order number on the clipboard and toasts "已复制".
        awaiting.findViewById(R.id.copy_tv).performClick();
        assertEquals("3500000001", ClipboardUtil.getClipboardText());
        assertEquals("已复制", toast());

        // Only the order awaiting receipt reacts; without Taobao installed the code says so.
        row(orders, 0).findViewById(R.id.sure_tv).performClick();
        assertNull(shadowOf(orders).getNextStartedActivity());
        awaiting.findViewById(R.id.sure_tv).performClick();
        assertEquals("请先安装淘宝客户端", toast());
        assertNull(shadowOf(orders).getNextStartedActivity());

        // Registers a launcher activity for the shop package, so that package's launch intent
        // resolves and the confirm tap can start it.
        ResolveInfo taobao = new ResolveInfo();
        taobao.activityInfo = new ActivityInfo();
        taobao.activityInfo.packageName = "com.taobao.taobao";
        taobao.activityInfo.name = "com.taobao.taobao.Welcome";
        shadowOf(orders.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.taobao.taobao"), taobao);
        awaiting.findViewById(R.id.sure_tv).performClick();
        assertEquals("com.taobao.taobao", shadowOf(orders).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aUserWithoutTaobaoAuthorisationIsAskedToAuthoriseInsteadOfListing() {
        // USER2 lacks the authorisation, so a prompt replaces the listing; confirming it starts
        // ZhangHaoBDActivity and dismisses the prompt.
        server.logIn(StandInServer.USER2);
        MyOrderActivity orders = open(0);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("未授权淘宝是否前往授权", text(prompt.getWindow().getDecorView(), R.id.dialog_content_tv));
        assertEquals(0, list(orders).getAdapter().getItemCount());
        prompt.findViewById(R.id.dialog_sure_tv).performClick();
        assertEquals(ZhangHaoBDActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void aLapsedLoginListsNothingAndAFailedLoadMoreSaysSoAndIsAskedForAgain() {
        // With a token the server does not accept, the test waits for the latest dialog to close,
        // then expects an empty list and the visible no-order layout.
        server.logIn(StandInServer.USER1).token = "lapsed";
        MyOrderActivity lapsed = open(1);
        StandInServer.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list(lapsed).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, lapsed.findViewById(R.id.no_order_layout).getVisibility());

        server.logIn(StandInServer.USER1);
        addOrders();
        MyOrderActivity orders = open(0);
        StandInServer.until(() -> list(orders).getAdapter().getItemCount() == 20);
        SmartRefreshLayout refresh = orders.findViewById(R.id.refreshLayout);
        // With the network off, the load-more fails and toasts; after it is turned back on,
        // autoLoadMore is accepted again and fetches the last 4 orders, for 24 in total.
        server.network(false);
        assertTrue(refresh.autoLoadMore());
        StandInServer.until(() -> ShadowToast.getLatestToast() != null);
        server.network(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(refresh.autoLoadMore());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInServer.until(() -> list(orders).getAdapter().getItemCount() == 24);
    }
}
