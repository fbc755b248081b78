/*
 * Tests the phone screen as the account screen opens it in its three modes: bindmobile when no
 * phone is stored, then checkmobile followed by changemobile when one is. Each test taps the
 * account row, builds BangDingPhoneActivity from the intent that was started, asks for an SMS code
 * and reads it from the server's "sms" table by mobile number. The code is then submitted.
 * Submissions finish asynchronously, so the tests wait for a toast or for the screen to finish.
 * They then check the server's stored user, the app's userInfo and the account screen.
 */
package com.qualeto.view.activity;

import static com.qualeto.view.activity.ZhangHaoBDActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.qualeto.PostedPayloads;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.app.MyApplication;
import com.qualeto.server.ApiServer;
import com.qualeto.util.CommonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BangDingPhoneActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    /** The phone screen as the account settings open it, in the mode they ask for. */
    private static BangDingPhoneActivity opened(ZhangHaoBDActivity settings, String mode) {
        // getNextStartedActivity consumes the intent, so a second call on the same account screen
        // reads its next start; the second test relies on this.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(mode, intent.getStringExtra("bangdingtype"));
        return Robolectric.buildActivity(BangDingPhoneActivity.class, intent).setup().get();
    }

    /** Asks for an SMS code for the number typed and reads it where the server keeps it. */
    private String sendCode(BangDingPhoneActivity screen) {
        TextView send = screen.findViewById(R.id.yzm_tv);
        send.performClick();
        // The countdown text appears only after the send request returned, so the code row exists
        // by the time the table is read.
        StandInServer.until(() -> send.getText().toString().endsWith("s后重新获取"));
        String mobile = ((EditText) screen.findViewById(R.id.phone_et)).getText().toString();
        for (ApiServer.Row sms : server.server.tables.get("sms")) {
            // The first row sent to this number is returned.
            if (sms.get("mobile").equals(mobile)) return (String) sms.get("code");
        }
        throw new AssertionError("no code sent to " + mobile);
    }

    private static void submit(BangDingPhoneActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.yzm_et)).setText(code);
        screen.findViewById(R.id.sure_tv).performClick();
    }

    @Test
    public void aPhoneIsBoundWithTheSmsCodeAfterAWrongCodeIsRefused() {
        server.logIn(StandInServer.USER2);
        ActivityController<ZhangHaoBDActivity> settings = Robolectric.buildActivity(ZhangHaoBDActivity.class).setup();
        settings.get().findViewById(R.id.phone_update_ly).performClick();
        BangDingPhoneActivity bind = opened(settings.get(), "bindmobile");
        ((EditText) bind.findViewById(R.id.phone_et)).setText("13900000002");
        String code = sendCode(bind);
        assertEquals("发送成功", toast());

        // Chooses a code that surely differs from the real one: "2222" if the real one is "1111",
        // otherwise "1111".
        submit(bind, code.equals("1111") ? "2222" : "1111");
        StandInServer.until(() -> toast().equals("验证码不正确"));
        assertFalse(bind.isFinishing());

        // Created just before the correct submit, so it records only the payloads this bind posts,
        // up to stop().
        PostedPayloads posted = new PostedPayloads();
        submit(bind, code);
        StandInServer.until(bind::isFinishing);
        assertEquals("绑定成功", toast());
        assertEquals("refresh_task", posted.last().title);
        posted.stop();
        // Logging in again returns the user as the server now stores it, with the new number.
        assertEquals("13900000002", server.logIn(StandInServer.USER2).mobile);
        // Pausing and resuming makes the account screen show the updated user: the masked number
        // and the change label.
        settings.pause().resume();
        assertEquals(CommonUtils.maskPhone("13900000002"), ((TextView) settings.get().findViewById(R.id.phone_tv)).getText().toString());
        assertEquals("更改", ((TextView) settings.get().findViewById(R.id.ph_bangding_tv)).getText().toString());
    }

    @Test
    public void theBoundPhoneIsCheckedWithACodeThenChangedWithAnother() {
        server.logIn(StandInServer.USER1);
        ZhangHaoBDActivity settings = Robolectric.buildActivity(ZhangHaoBDActivity.class).setup().get();
        settings.findViewById(R.id.phone_update_ly).performClick();
        // USER1 already has a number, so the account screen opens the check mode with that number
        // filled in.
        BangDingPhoneActivity check = opened(settings, "checkmobile");
        assertEquals("13800000001", ((EditText) check.findViewById(R.id.phone_et)).getText().toString());
        submit(check, sendCode(check));
        StandInServer.until(check::isFinishing);
        assertEquals("验证成功", toast());

        // Finishing the check makes the account screen start the screen again in change mode; this
        // reads that second intent.
        BangDingPhoneActivity change = opened(settings, "changemobile");
        assertEquals("新的手机号", ((TextView) change.findViewById(R.id.bangding_type_tv)).getText().toString());
        ((EditText) change.findViewById(R.id.phone_et)).setText("13900000003");
        submit(change, sendCode(change));
        StandInServer.until(change::isFinishing);
        assertEquals("修改成功", toast());
        // Both the in-memory user and the server's copy take the new number.
        assertEquals("13900000003", MyApplication.getInstance().userInfo.mobile);
        assertEquals("13900000003", server.logIn(StandInServer.USER1).mobile);
    }
}
