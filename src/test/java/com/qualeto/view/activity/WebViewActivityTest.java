/*
 * Opens WebViewActivity on chosen URLs and calls the JsBridge that the page registers under "tb"
 * directly, as a page script would. page builds and sets up the screen and leaves closing it to
 * the server rule. bridge reads the registered interface, which is null when the page did not get
 * one. next waits for the activity a bridge call starts and takes it, since some calls first wait
 * on the server. Answers to the script are checked as the last javascript: URL loaded into the
 * WebView.
 */
package com.qualeto.view.activity;

import static com.qualeto.StandInServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qualeto.PostedPayloads;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.util.JsBridge;
import com.qualeto.view.cuscom.ShareDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;


/** Web pages with and without a title, and each call the page's script can make on the "tb" bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    private WebViewActivity page(String title, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        if (title != null) intent.putExtra("title", title);
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // The rule closes the screen when the test ends.
        server.closeAfter(screen);
        return screen.get();
    }

    private static WebView web(WebViewActivity page) {
        return page.findViewById(R.id.webview);
    }

    private static JsBridge bridge(WebViewActivity page) {
        // Robolectric's shadow returns null for a name never registered, and the host tests rely
        // on that.
        return (JsBridge) shadowOf(web(page)).getJavascriptInterface("tb");
    }

    private static Intent next(WebViewActivity page) {
        until(() -> shadowOf(page).peekNextStartedActivity() != null);
        return shadowOf(page).getNextStartedActivity();
    }

    private static void assertWeb(String title, String url, Intent intent) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(url, intent.getStringExtra("url"));
    }

    private static String toast() {
        // Toasts use a custom layout, so the text is read from its toast_content_tv.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).getText().toString();
    }

    @Test
    public void aTitledPageLoadsItsUrlUnderTheTitleAndAnUntitledOneOpensThroughBaichuan() {
        WebViewActivity titled = page("常见问题", "http://api.shop.example/views/problem.html");
        assertEquals("常见问题", ((TextView) titled.findViewById(R.id.web_title_tv)).getText().toString());
        assertEquals("http://api.shop.example/views/problem.html", shadowOf(web(titled)).getLastLoadedUrl());

        WebViewActivity untitled = page(null, "https://s.click.example/tb/600001");
        // Without a title the whole title bar is hidden, yet the URL is still loaded into the same
        // WebView.
        assertEquals(View.GONE, untitled.findViewById(R.id.title_layout).getVisibility());
        assertEquals("https://s.click.example/tb/600001", shadowOf(web(untitled)).getLastLoadedUrl());
    }

    @Test
    public void bridgeCallsOpenGoodsShopsAndChannels() {
        server.logIn(StandInServer.USER1);
        WebViewActivity page = page("品牌好货", "https://app.example/brand.html");
        JsBridge tb = bridge(page);

        tb.toGoodsMessage("600001", "tb");
        Intent details = next(page);
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("600001", details.getStringExtra("goodsID"));
        // With two arguments the activity type is passed on as an empty string; the three-argument
        // form below carries it through.
        assertEquals("", details.getStringExtra("activity_type"));
        tb.toGoodsMessage("600021", "jd", "free_order");
        assertEquals("free_order", next(page).getStringExtra("activity_type"));

        tb.getGoodsUrl("https://s.click.example/tb/600002", "tb");
        assertWeb(null, "https://s.click.example/tb/600002", next(page));
        tb.openJD("https://s.click.example/jd/600021");
        assertWeb("京东", "https://s.click.example/jd/600021", next(page));
        tb.openPinDuoDuo("https://s.click.example/pdd/600031");
        assertWeb("拼多多", "https://s.click.example/pdd/600031", next(page));
        tb.pinDuoDuoSQ("https://mobile.pdd.example/auth");
        assertWeb("拼多多", "https://mobile.pdd.example/auth", next(page));

        // "AppPaga" treats the first argument as an activity class name and starts that activity.
        tb.h5ZhuanTi(SearchGoodsActivity.class.getName(), "AppPaga", "", "");
        assertEquals(SearchGoodsActivity.class.getName(), next(page).getComponent().getClassName());
        tb.h5ZhuanTi("https://s.click.example/tb/600003", "tb", "", "");
        assertWeb(null, "https://s.click.example/tb/600003", next(page));
        // A "jd" or "wph" link is not opened as given: the page opened is the click link for the
        // same item id, titled with the platform's name.
        tb.h5ZhuanTi("https://u.jd.com/600022", "jd", "", "");
        assertWeb("京东", "https://s.click.example/jd/600022", next(page));
        tb.h5ZhuanTi("https://t.vip.example/600041", "wph", "", "");
        assertWeb("唯品会", "https://s.click.example/wph/600041", next(page));
        // For "pdd" the last argument is a comma-separated pair that becomes the channel path, so
        // "39997,7" gives /channel/39997/7; the third argument is the title and stays empty if
        // empty.
        tb.h5ZhuanTi("", "pdd", "百亿补贴", "39997,7");
        assertWeb("百亿补贴", "https://mobile.pdd.example/channel/39997/7", next(page));
        tb.h5ZhuanTi("", "pdd", "", "3,12");
        assertWeb("", "https://mobile.pdd.example/channel/3/12", next(page)); // without Pinduoduo it opens in the app
        StandInServer.install("com.xunmeng.pinduoduo");
        tb.h5ZhuanTi("", "pdd", "", "3,12");
        assertEquals("pinduoduo://mobile.pdd.example/channel/3/12", next(page).getDataString());
        tb.h5ZhuanTi("http://app.example/sale.html", "h5", "热销专场", "");
        assertWeb("热销专场", "http://app.example/sale.html", next(page));
    }

    @Test
    public void bridgeCallsAnswerTheScriptAndDriveThePage() {
        server.logIn(StandInServer.USER1);
        WebViewActivity page = page("新人免单", "https://app.example/newcomer.html");
        JsBridge tb = bridge(page);
        PostedPayloads posted = new PostedPayloads();

        tb.sendTokenToJs();
        // Answers reach the script by loading a javascript: URL that calls a page function, so
        // each one is awaited as the last loaded URL.
        until(() -> shadowOf(web(page)).getLastLoadedUrl().equals("javascript:getUserToken('seed-token-1')"));
        tb.sendUserInfoToJs("nickname");
        until(() -> shadowOf(web(page)).getLastLoadedUrl().startsWith("javascript:getUserInfo('nickname','"));
        tb.getStatusBarHeight();
        until(() -> shadowOf(web(page)).getLastLoadedUrl().startsWith("javascript:getStatusBarHeight('"));
        // The native title bar ends up hidden even though this page was opened with a title.
        assertEquals(View.GONE, page.findViewById(R.id.title_layout).getVisibility());

        tb.share();
        assertTrue(page.shareDialog.isShowing());
        // The share dialog takes the page's title as its share title.
        assertEquals("新人免单", page.shareDialog.shareTitle);
        page.shareDialog.dismiss();
        tb.newPeopleshare("https://app.example/invite.html?code=AB12");
        assertTrue(page.shareDialog.isShowing());
        assertTrue(page.shareDialog.shareContent.contains("首单0元购"));

        tb.toSearch(2);
        assertEquals("to_search", posted.last().title);
        assertEquals(2, posted.last().type);
        tb.openTB();
        // No Taobao package is installed in this test, so openTB only shows a toast.
        assertEquals("请先安装淘宝客户端", toast());
        // auth posts a payload carrying the session and finishes the page.
        tb.auth("tb-session");
        assertEquals("tb", posted.last().title);
        assertEquals("tb-session", posted.last().subtitle);
        assertTrue(page.isFinishing());
        posted.stop();

        WebViewActivity other = page("帮助", "https://app.example/help.html");
        bridge(other).back();
        assertTrue(other.isFinishing());
    }

    @Test
    public void bridgeCallsThatNeedAUserSendToLoginOrToTaobaoAuthorisation() {
        WebViewActivity page = page("活动", "https://app.example/act.html");
        // Without a logged-in user the token call starts WeChat login and loads nothing into the
        // page.
        bridge(page).sendTokenToJs();
        assertEquals(WXLoginActivity.class.getName(), next(page).getComponent().getClassName());
        assertFalse(shadowOf(web(page)).getLastLoadedUrl().startsWith("javascript:"));

        server.logIn(StandInServer.USER2);
        // USER2 is logged in but is asked whether to go and bind Taobao instead of getting a goods
        // link.
        bridge(page).getGoodsUrl("600002", "A600002");
        TextView ask = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_tv);
        assertEquals("还未授权绑定淘宝是否前往绑定", ask.getText().toString());
    }

    @Test
    public void onlyTheAppsOwnPagesOverHttpsGetTheBridge() {
        // The bridge depends on the URL. A foreign host gets none at load, and each navigation
        // through the WebViewClient adds or removes it again, so only https pages on app.example
        // keep it.
        assertNull(bridge(page("活动", "https://other.example/act.html")));
        WebViewActivity page = page("活动", "https://app.example/act.html");
        WebViewClient client = shadowOf(web(page)).getWebViewClient();
        client.shouldOverrideUrlLoading(web(page), "https://other.example/next.html");
        assertNull(bridge(page));
        client.shouldOverrideUrlLoading(web(page), "https://app.example/next.html");
        assertNotNull(bridge(page));
        client.shouldOverrideUrlLoading(web(page), "http://app.example/next.html");
        assertNull(bridge(page));
    }

    @Test
    public void sharingAPageAddsTheShareParametersAfterItsOwn() throws Exception {
        server.logIn(StandInServer.USER1);
        WebViewActivity page = page("活动", "https://app.example/act.html?from=home");
        page.findViewById(R.id.right_tv).performClick();
        // The link to share is read by reflection from the dialog's private shareImage field.
        Field link = ShareDialog.class.getDeclaredField("shareImage");
        link.setAccessible(true);
        String shared = (String) link.get(page.shareDialog);
        // The URL already has a query, so the share parameters follow it after an &.
        assertTrue(shared, shared.startsWith("https://app.example/act.html?from=home&is_app=0&is_share=1&share_id="));
    }
}
