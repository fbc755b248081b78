package com.qualeto.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualeto.PostedPayloads;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.app.MyApplication;
import com.qualeto.model.UserInfo;
import com.qualeto.model.UserResponse;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.FileUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.JsBridge;
import com.qualeto.util.KvStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZhangHaoBDActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).getText().toString();
    }

    private static ZhangHaoBDActivity open() {
        return Robolectric.buildActivity(ZhangHaoBDActivity.class).setup().get();
    }

    @Test
    public void taobaoAuthorisationOpensTheOAuthPageWhoseRedirectBindsTheAccount() {
        UserInfo user = server.logIn(StandInServer.USER2);
        ZhangHaoBDActivity settings = open();
        settings.findViewById(R.id.taobao_shouquan_ly).performClick();
        Intent oauth = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), oauth.getComponent().getClassName());
        String url = oauth.getStringExtra("url");
        assertTrue(url, url.startsWith("https://oauth.taobao.com/authorize?"));
        // The redirect is taken as everything after "redirect_uri=", 13 characters long, so it
        // must be the last parameter; the equality shows it is not percent-encoded and carries the
        // user's token.
        String redirect = url.substring(url.indexOf("redirect_uri=") + 13);
        assertEquals("https://app.example/api/tbk/bindAccount?token=" + user.token, redirect);

        // Taobao sends the browser to the redirect; the page answers through the web screen's bridge.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, oauth).setup().get();
        String[] answer = new String[1];
        // answer holds the response message on success or the error text on failure; either way
        // the wait below stops once it is set.
        HttpUtils httpUtils = new HttpUtils().setUrl(redirect).setResponseClass(UserResponse.class);
        httpUtils.get(new BaseCallback() {
            @Override
            public void onSuccess(Object o) {
                answer[0] = ((UserResponse) o).message;
            }

            @Override
            public void onError(String error) {
                answer[0] = error;
            }
        });
        StandInServer.until(() -> answer[0] != null);
        WebView webView = web.findViewById(R.id.webview);
        assertNull(shadowOf(webView).getJavascriptInterface("tb")); // Taobao's own page has no bridge
        // Navigating to the app's own redirect URL installs the bridge that the OAuth page lacked.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        ((JsBridge) shadowOf(webView).getJavascriptInterface("tb")).auth(answer[0]);
        assertTrue(web.isFinishing());
        TextView taobao = settings.findViewById(R.id.tb_shouquan_tv);
        // The settings label leaves its initial text once the binding arrives and shows the
        // nickname; the special id is stored as well.
        StandInServer.until(() -> !taobao.getText().toString().equals("去授权"));
        assertEquals(MyApplication.getInstance().userInfo.nickname, taobao.getText().toString());
        assertEquals("tb-2", KvStore.getObject(UserInfo.class).specialId);

        // An account that is already bound only gets a toast and starts nothing.
        settings.findViewById(R.id.taobao_shouquan_ly).performClick();
        assertEquals("已绑定淘宝", toast());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void anUpdateIsDownloadedAfterACacheClearAndDeletedForNotBeingThisApp() {
        ZhangHaoBDActivity settings = open();
        // The cache is cleared first; the version tap then asks the server and shows an update
        // dialog for version 1.1.
        settings.findViewById(R.id.clear_hc_tv).performClick();
        settings.findViewById(R.id.version_rl).performClick();
        StandInServer.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.1，是否更新？", ((TextView) update.findViewById(R.id.content_tv)).getText().toString());

        update.findViewById(R.id.dialog_sure_tv).performClick();
        // Confirming replaces the update dialog with a progress dialog, which closes by itself
        // once the download ends.
        StandInServer.until(() -> ShadowDialog.getLatestDialog() != update);
        Dialog progress = ShadowDialog.getLatestDialog();
        StandInServer.until(() -> !progress.isShowing());
        // The bar passing 90 shows the download ran nearly to the end, yet no downloaded apk is
        // left and no install screen is started.
        assertTrue(((ProgressBar) progress.findViewById(R.id.progress)).getProgress() > 90);
        assertFalse(new File(FileUtils.storageDir + "淘享惠.apk").exists());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void clearingTheCacheEmptiesItAndLogoutForgetsTheUser() throws Exception {
        server.logIn(StandInServer.USER1);
        ZhangHaoBDActivity settings = open();
        new File(FileUtils.storageDir).mkdirs();
        File cached = new File(FileUtils.storageDir + "goodsPic.jpg");
        FileOutputStream out = new FileOutputStream(cached);
        // A 2 MiB file serves as cache content so that clearing has something to remove.
        out.write(new byte[2 * 1024 * 1024]);
        out.close();
        settings.findViewById(R.id.clear_hc_tv).performClick();
        assertFalse(cached.exists());
        assertTrue(toast(), toast().startsWith("清除缓存"));

        PostedPayloads posted = new PostedPayloads();
        settings.findViewById(R.id.out_user_tv).performClick();
        // Logout asks for confirmation, and the dialog's confirm button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_tv).performClick();
        assertNull(MyApplication.getInstance().userInfo);
        assertNull(KvStore.getObject(UserInfo.class));
        assertEquals("refresh", posted.last().title);
        assertEquals("out", posted.last().subtitle);
        assertEquals(WXLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        posted.stop();
    }
}
