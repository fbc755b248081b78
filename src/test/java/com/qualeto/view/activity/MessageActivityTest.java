/*
 * Covers both modes of MessageActivity. Opened with no intent, it is an overview of three message
 * kinds with unread counts and the latest text of each. Each entry starts the activity again with
 * a "title" extra, and that second screen lists one kind. Tests seed a "notices" table through
 * notice(), log a user in and poll views, because loads are asynchronous. kind() follows one entry
 * into a second screen built through open(), which hands every controller to the rule's
 * closeAfter.
 */
package com.qualeto.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.server.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    private ActivityController<MessageActivity> open(Intent intent) {
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        server.closeAfter(screen);
        return screen;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A message to user 1 of a kind (1 coins, 2 withdrawals, 3 red packets), unread. */
    private void notice(int inform, String title, String content, String failure, String time) {
        ApiServer.Row row = new ApiServer.Row();
        row.put("uid", 1L);
        row.put("inform", (long) inform);
        row.put("title", title);
        row.put("content", content);
        row.put("failure", failure);
        row.put("createtime", time);
        row.put("read", false);
        server.server.tables.computeIfAbsent("notices", k -> new ArrayList<>()).add(row);
    }

    /** The list of one kind, opened from the overview's entry. */
    private MessageActivity kind(MessageActivity overview, int entry, String title, int count) {
        overview.findViewById(entry).performClick();
        Intent intent = shadowOf(overview).getNextStartedActivity();
        assertEquals(title, intent.getStringExtra("title"));
        MessageActivity list = open(intent).get();
        RecyclerView rows = list.findViewById(R.id.message_recyclerview);
        StandInServer.until(() -> rows.getChildCount() == count);
        return list;
    }

    private static View row(MessageActivity list, int position) {
        return ((RecyclerView) list.findViewById(R.id.message_recyclerview)).getChildAt(position);
    }

    @Test
    public void theOverviewShowsUnreadCountsAndLatestOfEachKindAndReadingAKindClearsItsCount() {
        // There are two coin notices and one notice of each other kind, so the coin count is 2 and
        // the overview shows the 12-02 refund as the coins' latest message.
        notice(1, "金币变动", "每日签到，获得10金币", "", "2026-12-01 08:00:00");
        notice(1, "退单扣回", "订单退单 88 金币已扣回", "", "2026-12-02 09:00:00");
        notice(2, "提现失败", "提现5.00元失败，", "支付宝账号有误", "2026-12-03 10:00:00");
        notice(3, "红包兑换成功", "你已用金币兑换1元返利红包", "", "2026-12-04 11:00:00");
        server.logIn(StandInServer.USER1);
        ActivityController<MessageActivity> screen = open(null);
        MessageActivity overview = screen.get();
        View root = overview.getWindow().getDecorView();
        StandInServer.until(() -> text(root, R.id.jinbi_count_tv).equals("2"));
        assertEquals("订单退单 88 金币已扣回", text(root, R.id.jinbi_message_tv));
        assertEquals("2026-12-02 09:00:00", text(root, R.id.jinbi_time_tv));
        assertEquals("提现5.00元失败，支付宝账号有误", text(root, R.id.tixian_message_tv));
        assertEquals("1", text(root, R.id.tixian_count_tv));
        assertEquals("你已用金币兑换1元返利红包", text(root, R.id.fanli_message_tv));

        // Rows come newest first: row 0 is the 12-02 refund and row 1 is the 12-01 check-in.
        MessageActivity coins = kind(overview, R.id.jinbi_msg_layout, "金币", 2);
        assertEquals("金币", text(coins.getWindow().getDecorView(), R.id.title_tv));
        assertEquals("退单扣回", text(row(coins, 0), R.id.msg_type_tv));
        assertEquals("订单退单 88 金币已扣回", text(row(coins, 0), R.id.msg_content_tv));
        assertEquals("每日签到，获得10金币", text(row(coins, 1), R.id.msg_content_tv));
        MessageActivity withdrawals = kind(overview, R.id.tixian_msg_layout, "提现", 1);
        assertEquals("提现5.00元失败，支付宝账号有误", text(row(withdrawals, 0), R.id.msg_content_tv));
        MessageActivity packets = kind(overview, R.id.fanli_msg_layout, "返利红包", 1);
        assertEquals("2026-12-04 11:00:00", text(row(packets, 0), R.id.msg_time_tv));

        // Resuming reloads the overview, and because every kind's list was opened, all three
        // counts hide while the latest texts stay.
        screen.pause().resume();
        StandInServer.until(() -> overview.findViewById(R.id.jinbi_count_tv).getVisibility() == View.GONE);
        assertEquals(View.GONE, overview.findViewById(R.id.tixian_count_tv).getVisibility());
        assertEquals(View.GONE, overview.findViewById(R.id.fanli_count_tv).getVisibility());
        assertEquals("订单退单 88 金币已扣回", text(root, R.id.jinbi_message_tv));
    }

    @Test
    public void refundNoticesWithoutASpaceOrWithASignAreListed() {
        // Both refund wordings are listed, newest first, whether or not they have a space or a
        // plus sign.
        notice(1, "退单扣回", "退单扣回88金币", "", "2026-12-02 09:00:00");
        notice(1, "退单扣回", "订单退单 +88 金币已扣回", "", "2026-12-03 09:00:00");
        server.logIn(StandInServer.USER1);
        MessageActivity coins = kind(open(null).get(), R.id.jinbi_msg_layout, "金币", 2);
        assertEquals("订单退单 +88 金币已扣回", text(row(coins, 0), R.id.msg_content_tv));
        assertEquals("退单扣回88金币", text(row(coins, 1), R.id.msg_content_tv));
    }

    @Test
    public void aUserWithoutMessagesSeesNoneInTheOverviewOrTheLists() {
        // USER2 has no notices, so the overview hides the times and counts and shows "暂无消息"
        // instead of a latest message.
        server.logIn(StandInServer.USER2);
        MessageActivity overview = open(null).get();
        StandInServer.until(() -> overview.findViewById(R.id.jinbi_time_tv).getVisibility() == View.GONE);
        View root = overview.getWindow().getDecorView();
        assertEquals("暂无消息", text(root, R.id.jinbi_message_tv));
        assertEquals(View.GONE, overview.findViewById(R.id.tixian_time_tv).getVisibility());
        assertEquals(View.GONE, overview.findViewById(R.id.fanli_count_tv).getVisibility());

        // With a count of 0, the kind screen is ready at once, so the test then waits for the
        // empty-state view to show in place of the list.
        MessageActivity list = kind(overview, R.id.tixian_msg_layout, "提现", 0);
        StandInServer.until(() -> list.findViewById(R.id.nomessage_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.message_recyclerview).getVisibility());
    }
}
