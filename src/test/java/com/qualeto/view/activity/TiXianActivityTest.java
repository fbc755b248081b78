package com.qualeto.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.qualeto.PostedPayloads;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.server.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TiXianActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    static String toast() {
        // The toast's text lives in a custom view under toast_content_tv, so it is read from there
        // rather than from the toast itself.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).getText().toString();
    }

    static String text(Activity screen, int id) {
        // Searching from the decor view covers the whole window.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The withdrawal screen as the 我的 page opens it, with the user's balance as "money". */
    static TiXianActivity open(String money) {
        // The intent has no component; buildActivity targets it at TiXianActivity.
        return Robolectric.buildActivity(TiXianActivity.class, new Intent().putExtra("money", money)).setup().get();
    }

    /** Seed user's row where the stand-in server keeps it (1 or 2). */
    private ApiServer.Row user(int id) {
        // Seed users sit in id order, so user id 1 is row 0.
        return server.server.tables.get("users").get(id - 1);
    }

    /** The latest SMS code the server sent for this event. */
    private String code(String event) {
        // Returns the code of the first row, in table order, whose event matches.
        for (ApiServer.Row sms : server.server.tables.get("sms")) {
            if (sms.get("event").equals(event)) return (String) sms.get("code");
        }
        // No matching row means no code was sent, which fails the test with the event named.
        throw new AssertionError("no code sent for " + event);
    }

    /** Taps withdraw on the screen and returns the SMS code dialog it shows. */
    private static Dialog codeDialog(TiXianActivity screen) {
        screen.findViewById(R.id.sure_tx_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Withdrawing must have shown the dialog, otherwise the calling test cannot go on.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void enter(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.yzm_tx_et)).setText(code);
        dialog.findViewById(R.id.sure_tx_tv).performClick();
    }

    @Test
    public void aWithdrawalWithTheSmsCodeLowersTheBalanceOnTheServerAndTheScreen() {
        server.logIn(StandInServer.USER1);
        // The server balance is set to match the money extra the screen opens with.
        user(1).put("money", 620.0);
        TiXianActivity screen = open("620");
        assertTrue(text(screen, R.id.tixgz_tv).startsWith("1.【提现到账】"));
        assertEquals("余额：620.0元", text(screen, R.id.yue_tv));
        // With a balance of 620 the amount offered is 500; later, at a balance of 120, it is the
        // whole 120.0.
        assertEquals("500", text(screen, R.id.money_tv));
        assertEquals("王小淘", text(screen, R.id.zfb_name_tv));
        assertEquals("xiaotao@alipay.example", text(screen, R.id.zfb_phone_tv));
        assertTrue(screen.findViewById(R.id.sure_tx_tv).isEnabled());

        Dialog dialog = codeDialog(screen);
        // The phone number in the dialog is shown masked.
        assertEquals("138****0001", text(dialog.getWindow().getDecorView(), R.id.dialog_phone_tv));
        // A two-digit code is refused on the spot with a toast and the dialog stays open.
        enter(dialog, "12");
        assertEquals("请仔细核对验证码", toast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dia_get_yzm_tv).performClick();
        StandInServer.until(() -> toast().equals("发送成功"));
        String code = code("depositpay");
        // Picks a code that surely differs from the one sent: if 1111 was sent, 2222 is entered.
        enter(dialog, code.equals("1111") ? "2222" : "1111");
        // The dialog closes on submit and the server refuses the wrong code, so neither the amount
        // shown nor the server balance changes.
        assertFalse(dialog.isShowing());
        StandInServer.until(() -> toast().equals("验证码不正确"));
        assertEquals("500", text(screen, R.id.money_tv));
        assertEquals(620.0, user(1).get("money"));

        dialog = codeDialog(screen);
        dialog.findViewById(R.id.dia_get_yzm_tv).performClick();
        StandInServer.until(() -> toast().equals("发送成功"));
        // Recording starts just before the right code so the task payload of this withdrawal is
        // the last one.
        PostedPayloads posted = new PostedPayloads();
        enter(dialog, code("depositpay"));
        StandInServer.until(() -> toast().equals("提现申请成功"));
        posted.stop();
        assertEquals("task", posted.last().title);
        assertEquals("sctx", posted.last().subtitle);
        // The server takes the amount off: 620 − 500 = 120.
        assertEquals(120.0, user(1).get("money"));
        assertEquals("余额：120.0元", text(screen, R.id.yue_tv));
        assertEquals("120.0", text(screen, R.id.money_tv));
        // Withdraw stays enabled with the lower balance.
        assertTrue(screen.findViewById(R.id.sure_tx_tv).isEnabled());

        screen.findViewById(R.id.title_right_tv).performClick();
        Intent records = shadowOf(screen).getNextStartedActivity();
        assertEquals(TiXianMingXiActivity.class.getName(), records.getComponent().getClassName());
        // The records screen is built from the intent the title button started.
        List<String> rows = rows(Robolectric.buildActivity(TiXianMingXiActivity.class, records).setup().get());
        // The new withdrawal is listed as pending.
        assertEquals("[-500.00 提现中]", rows.toString());
    }

    @Test
    public void withoutAlipayTheWithdrawalIsRefusedAndBindingIsOfferedPhoneFirst() {
        server.logIn(StandInServer.USER2);
        // USER2 has no Alipay account, so withdraw is disabled and a tap only shows a toast, with
        // no code dialog.
        TiXianActivity screen = open("0");
        assertEquals("请绑定支付宝账户", text(screen, R.id.no_zfb_tv));
        assertEquals(View.GONE, screen.findViewById(R.id.zfb_name_tv).getVisibility());
        assertFalse(screen.findViewById(R.id.sure_tx_tv).isEnabled());
        screen.findViewById(R.id.sure_tx_tv).performClick();
        assertEquals("请先绑定支付宝账号", toast());
        assertNull(ShadowDialog.getLatestDialog());
        screen.findViewById(R.id.bdzfb_rl).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BangDingPhoneActivity.class.getName(), next.getComponent().getClassName());
        // For USER2 the phone is bound first, through BangDingPhoneActivity with bindmobile.
        assertEquals("bindmobile", next.getStringExtra("bangdingtype"));

        // Clearing USER1's Alipay account makes the binding row lead to BangDingZFBActivity
        // instead.
        user(1).put("zfb", "");
        server.logIn(StandInServer.USER1);
        screen = open("25.5");
        assertFalse(screen.findViewById(R.id.sure_tx_tv).isEnabled());
        screen.findViewById(R.id.bdzfb_rl).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BangDingZFBActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("绑定支付宝", next.getStringExtra("type"));

        user(1).put("zfb", "xiaotao@alipay.example");
        // With Alipay back but no phone, withdrawing asks in a dialog and its confirm leads to
        // ZhangHaoBDActivity.
        user(1).put("mobile", "");
        server.logIn(StandInServer.USER1);
        screen = open("25.5");
        screen.findViewById(R.id.sure_tx_tv).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("还未绑定手机号是否前往绑定", text(ask.getWindow().getDecorView(), R.id.dialog_content_tv));
        ask.findViewById(R.id.dialog_sure_tv).performClick();
        assertEquals(ZhangHaoBDActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Each shown row's amount and status label. */
    private static List<String> rows(TiXianMingXiActivity records) {
        // Waits until rows are laid out or the empty text shows, so an empty list also returns.
        StandInServer.until(() -> ((RecyclerView) records.findViewById(R.id.txmx_recycleview)).getChildCount() > 0
                || records.findViewById(R.id.no_data_tv).getVisibility() == View.VISIBLE);
        RecyclerView list = records.findViewById(R.id.txmx_recycleview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View fail = row.findViewById(R.id.if_fail_tv);
            // The failure label is used when visible, otherwise the success label, which also
            // carries the pending text.
            out.add(text(row, R.id.mingxi_money_tv) + " " + text(row, fail.getVisibility() == View.VISIBLE ? R.id.if_fail_tv : R.id.if_success_tv));
        }
        return out;
    }

    private void withdrawal(String money, int status, String authComment, String msgRecord) {
        ApiServer.Row row = new ApiServer.Row();
        // uid 1 ties the row to USER1.
        row.put("uid", 1L);
        row.put("cash_money", money);
        row.put("cash_status", status);
        row.put("auth_commont", authComment);
        row.put("msg_record", msgRecord);
        // The time text is built from the status so each seeded row gets its own value.
        row.put("createtime", "2026-12-0" + status + " 10:00:00");
        // Creates the withdrawals table on first use.
        server.server.tables.computeIfAbsent("withdrawals", k -> new ArrayList<>()).add(row);
    }

    @Test
    public void recordsAreListedPerTabAndAFailureShowsItsReason() {
        server.logIn(StandInServer.USER2);
        TiXianMingXiActivity empty = Robolectric.buildActivity(TiXianMingXiActivity.class).setup().get();
        // USER2 has no withdrawals, so the list is empty.
        assertEquals("[]", rows(empty).toString());

        server.logIn(StandInServer.USER1);
        withdrawal("10.00", 3, "", "已到账");
        withdrawal("20.00", 4, "账户姓名不符", "审核未通过");
        withdrawal("30.00", 11, "", "支付宝账户异常");
        withdrawal("40.00", 0, "", "提现申请已提交");
        TiXianMingXiActivity records = Robolectric.buildActivity(TiXianMingXiActivity.class).setup().get();
        // Status 3 shows as success, 4 and 11 as failure and 0 as pending.
        assertEquals("[-40.00 提现中, -30.00 提现失败, -20.00 提现失败, -10.00 提现成功]", rows(records).toString());
        assertEquals(View.GONE, records.findViewById(R.id.no_data_tv).getVisibility());

        TabLayout tabs = records.findViewById(R.id.txmx_tablayout);
        // Tab 1 lists only the two failures.
        tabs.getTabAt(1).select();
        StandInServer.until(() -> ((RecyclerView) records.findViewById(R.id.txmx_recycleview)).getChildCount() == 2);
        assertEquals("[-30.00 提现失败, -20.00 提现失败]", rows(records).toString());
        RecyclerView list = records.findViewById(R.id.txmx_recycleview);
        View second = list.getChildAt(1);
        // Tapping a failure label shows its reason: auth_commont when set, as for the 20.00 row.
        second.findViewById(R.id.if_fail_tv).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.fail_reso_tv).getVisibility());
        assertEquals("账户姓名不符", text(second, R.id.fail_reso_tv));
        View first = list.getChildAt(0);
        first.findViewById(R.id.if_fail_tv).performClick();
        // The 30.00 row has an empty auth_commont and shows its msg_record instead.
        assertEquals("支付宝账户异常", text(first, R.id.fail_reso_tv));
        // A second tap hides the reason again.
        first.findViewById(R.id.if_fail_tv).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.fail_reso_tv).getVisibility());

        tabs.getTabAt(0).select();
        StandInServer.until(() -> ((RecyclerView) records.findViewById(R.id.txmx_recycleview)).getChildCount() == 4);
        // Back on tab 0 every row's reason starts hidden, including the one opened before.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.fail_reso_tv).getVisibility());
        }
    }
}
