/*
 * Tests changing the stored payment account from the withdraw screen. TiXianActivity opens
 * BangDingZFBActivity in its change mode, filled from the logged-in user. The test then meets the
 * checks in the order the screen makes them: the real name, then a non-empty account, then the SMS
 * code. That code is sent to the filled-in number with event "bindalipay". After success it checks
 * the posted payload, the server's users row, the app's userInfo and the withdraw screen.
 */
package com.qualeto.view.activity;

import static com.qualeto.view.activity.TiXianActivityTest.text;
import static com.qualeto.view.activity.TiXianActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.qualeto.PostedPayloads;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.app.MyApplication;
import com.qualeto.server.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BangDingZFBActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    private static void type(BangDingZFBActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void alipayIsChangedAfterTheNameAccountAndSmsCodeChecks() {
        server.logIn(StandInServer.USER1);
        // Kept as a controller so it can be paused and resumed after the bind, and opened with a
        // "money" extra.
        ActivityController<TiXianActivity> withdraw = Robolectric.buildActivity(TiXianActivity.class,
                new Intent().putExtra("money", "25.5")).setup();
        withdraw.get().findViewById(R.id.bdzfb_rl).performClick();
        Intent intent = shadowOf(withdraw.get()).getNextStartedActivity();
        assertEquals("修改支付宝", intent.getStringExtra("type"));
        BangDingZFBActivity bind = Robolectric.buildActivity(BangDingZFBActivity.class, intent).setup().get();
        assertEquals("修改支付宝", text(bind, R.id.bdzfb_title_tv));
        assertEquals("确认修改", text(bind, R.id.sure_bdzfb_tv));
        assertEquals("王小淘", text(bind, R.id.zs_name_et));
        assertEquals("13800000001", text(bind, R.id.phone_et));

        type(bind, R.id.zs_name_et, "Wang");
        // A name the screen rejects is refused before the account field is looked at.
        bind.findViewById(R.id.sure_bdzfb_tv).performClick();
        assertEquals("请仔细核对真实姓名", toast());
        type(bind, R.id.zs_name_et, "王大淘");
        bind.findViewById(R.id.sure_bdzfb_tv).performClick();
        // The new name passes, so the empty account field is the next check to fail.
        assertEquals("请输入支付宝账号", toast());

        type(bind, R.id.zfb_name_et, "datao@alipay.example");
        bind.findViewById(R.id.get_yzm_tv).performClick();
        StandInServer.until(() -> toast().equals("发送成功"));
        // The send button turns into a countdown once the code was sent.
        assertTrue(text(bind, R.id.get_yzm_tv).endsWith("s后重新获取"));
        String code = null;
        for (ApiServer.Row sms : server.server.tables.get("sms")) {
            // Every row is scanned and the last match wins; if none matches, code stays null and
            // the next line throws.
            if (sms.get("event").equals("bindalipay") && sms.get("mobile").equals("13800000001")) code = (String) sms.get("code");
        }
        // A code that surely differs from the real one, as in the phone test.
        type(bind, R.id.dxyzm_et, code.equals("1111") ? "2222" : "1111");
        bind.findViewById(R.id.sure_bdzfb_tv).performClick();
        StandInServer.until(() -> toast().equals("验证码不正确"));
        assertFalse(bind.isFinishing());

        // Records only the payloads posted by the correct submit, until stop().
        PostedPayloads posted = new PostedPayloads();
        type(bind, R.id.dxyzm_et, code);
        bind.findViewById(R.id.sure_bdzfb_tv).performClick();
        StandInServer.until(bind::isFinishing);
        posted.stop();
        assertEquals("绑定成功", toast());
        assertEquals("refresh", posted.last().title);
        // The first users row is taken as the logged-in USER1.
        ApiServer.Row user = server.server.tables.get("users").get(0);
        assertEquals("datao@alipay.example", user.get("zfb"));
        assertEquals("王大淘", user.get("zfb_name"));
        assertEquals("datao@alipay.example", MyApplication.getInstance().userInfo.alipayAccount);
        // Resuming makes the withdraw screen show the new name and account from the updated user.
        withdraw.pause().resume();
        assertEquals("王大淘", text(withdraw.get(), R.id.zfb_name_tv));
        assertEquals("datao@alipay.example", text(withdraw.get(), R.id.zfb_phone_tv));
    }
}
