/*
 * Checks WeChat login by playing both sides. logInWith opens the login screen and taps through to
 * WeChat, then hands a SendAuth.Resp to WXEntryActivity.onResp as WeChat's callback screen would,
 * and waits until the login screen finishes. A first login with a code creates the user and leads
 * to the invite-code page. A second login with the same code finds the same user and does not open
 * that page.
 */
package com.qualeto.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qualeto.PostedPayloads;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.app.MyApplication;
import com.qualeto.model.UserInfo;
import com.qualeto.util.KvStore;
import com.qualeto.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXLoginActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    /** Opens the login screen, taps WeChat login and answers as WeChat's callback screen does. */
    private WXLoginActivity logInWith(String code) {
        WXLoginActivity login = Robolectric.buildActivity(WXLoginActivity.class).setup().get();
        // The check box is ticked before the login tap; the code reaches the app only through the
        // callback activity's onResp below.
        login.findViewById(R.id.ischeck_cb).performClick();
        login.findViewById(R.id.wxlogin_layout).performClick();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        StandInServer.until(login::isFinishing);
        return login;
    }

    @Test
    public void weChatLogsANewUserInAndSendsHimToTheInviteCodePageButNotAReturningOne() {
        // SDKs are initialised first; the returning login relies on the tap starting WeChat's own
        // screen.
        MyApplication.getInstance().initSdks();
        PostedPayloads posted = new PostedPayloads();
        WXLoginActivity login = logInWith("wx-code-9");
        assertEquals("wx-code-9", KvStore.getString("code"));
        UserInfo user = MyApplication.getInstance().userInfo;
        // "logon" marks the newly created account, against "login" for the returning one below.
        assertEquals("logon", user.loginStatus);
        assertEquals(user.token, KvStore.getObject(UserInfo.class).token);
        assertEquals("refresh", posted.last().title);
        assertEquals("login", posted.last().subtitle);
        Intent invite = shadowOf(login).getNextStartedActivity();
        assertEquals(AddFragmentActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("邀请码", invite.getStringExtra("type"));

        WXLoginActivity again = logInWith("wx-code-9");
        assertEquals("login", MyApplication.getInstance().userInfo.loginStatus);
        assertEquals(user.userId, MyApplication.getInstance().userInfo.userId);
        // The last screen started is WeChat's own, opened by the tap: no invite-code page after it.
        assertEquals("com.tencent.mm", shadowOf(again).getNextStartedActivity().getComponent().getPackageName());
        // stop ends the capture of posted payloads begun above.
        posted.stop();
    }
}
