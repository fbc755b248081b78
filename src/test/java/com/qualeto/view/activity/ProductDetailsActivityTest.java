/*
 * Robolectric tests that drive ProductDetailsActivity against the StandInServer rule and check
 * what it shows and what its taps start. Each test logs a user in (or leaves none), opens the
 * screen with the goodsID and platform extras, waits until the goods is bound, then asserts on the
 * view fields and the intents started by the buy, share, coupon and collect taps. The helpers are
 * shared by all tests: open builds and sets up the activity, nextStarted waits for and takes the
 * next started intent, and records asks the server directly for the user's stored footprints or
 * collection. The countdown test moves the main looper's clock by hand, so its timings are exact.
 */
package com.qualeto.view.activity;

import static com.qualeto.StandInServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qualeto.PostedPayloads;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.app.MyApplication;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.KvStore;
import com.qualeto.util.Payload;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {
    @Rule
    public StandInServer server = new StandInServer();
    /**
     * Runs before every test because the rebate figures asserted below, such as butieText, are
     * worked out from this rate.
     */
    @Before
    public void setUp() {
        MyApplication.getInstance().fanliRate = 0.6; // the stored rate, as initSdks reads it
    }


    /** Opens the details with the extras the lists pass, once the goods has loaded. */
    private ProductDetailsActivity open(String goodsId, String platform) {
        // Uses the extra keys the lists pass; the last test leaves platform out, so the screen
        // must also open without it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("goodsID", goodsId).putExtra("platform", platform);
        ActivityController<ProductDetailsActivity> screen = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup();
        // The controller is handed to the server rule under closeAfter; the last test shows that
        // closeAfter also returns the controller it is given.
        server.closeAfter(screen);
        // The shop name is the field the tests wait on as the sign that the goods details have
        // arrived and been bound, so the other fields are read only after it is filled.
        until(() -> screen.get().shopNameText.length() > 0);
        return screen.get();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static int starOf(ProductDetailsActivity screen) {
        // Index 1 of getCompoundDrawables is the top drawable; its resource id tells star_icon
        // (not collected) from star_icon2 (collected).
        return shadowOf(screen.collectText.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    private Intent nextStarted(ProductDetailsActivity screen) {
        // Taps start activities after asynchronous work, so this first peeks until one is there;
        // getNextStartedActivity then removes it, so the next call sees the following intent.
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The user's footprints or collection as the app asks the server for them. */
    private static String records(String kind) {
        // A one-element array lets the anonymous callback hand back its result; null means no
        // answer yet, and an error message takes the answer's place, so a caller's contains check
        // then fails and keeps waiting.
        String[] answer = new String[1];
        // The kind is appended to the path, and the token is taken from the logged-in user, so
        // records needs someone logged in.
        new HttpUtils().setUrl("http://api.shop.example/api/v2/pastrecords/inquiry" + kind + "?token="
                + MyApplication.getInstance().userInfo.token).setResponseClass(String.class).get(new BaseCallback() {
            @Override
            public void onSuccess(Object o) {
                answer[0] = (String) o;
            }

            @Override
            public void onError(String message) {
                answer[0] = message;
            }
        });
        until(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void taobaoGoodsShowsPricesCouponShopAndPicturesKeepsFootprintAndCollectionBuysAndShares() {
        server.logIn(StandInServer.USER1);
        ProductDetailsActivity screen = open("600002", "tb");
        assertEquals("  宽松印花T恤 正品包邮", text(screen.goodsTitle));
        assertEquals("89", text(screen.originalPriceText));
        assertEquals("20", text(screen.couponPriceText));
        assertTrue(text(screen.couponTimeText).startsWith("使用期限"));
        assertEquals("返 3.31", text(screen.butieText)); // 69 × 8% × 0.6, cut to cents
        // The price after coupon is 89 − 20 = 69, and the buy price takes the rebate off that: 69
        // − 3.31 = 65.69.
        assertEquals("65.69", text(screen.buyPriceText));
        assertEquals("宽松旗舰店", text(screen.shopNameText));
        assertEquals("淘宝", text(screen.shopTypeText));
        assertEquals("已售1950件", text(screen.monthSalesText));
        assertEquals(1, screen.picItems.size());
        // Before any tap the goods is not collected, so the plain star shows.
        assertEquals(R.mipmap.star_icon, starOf(screen));
        // Opening the screen alone stores a footprint on the server; that happens asynchronously,
        // hence the wait.
        until(() -> records("usermefootprintgoods").contains("\"item\":\"600002\""));

        // Collecting turns the star to star_icon2 once the server has answered, which is why the
        // next line waits rather than asserts.
        screen.findViewById(R.id.collection_ll).performClick();
        until(() -> starOf(screen) == R.mipmap.star_icon2);
        ProductDetailsActivity again = open("600002", "tb");
        until(() -> starOf(again) == R.mipmap.star_icon2); // the server keeps it
        // The collection log on the server now names the goods.
        assertTrue(records("gathergoodslog").contains("\"item\":\"600002\""));

        // Taobao goods buy through WebViewActivity with the click link and no title extra.
        screen.findViewById(R.id.but_buy).performClick();
        Intent taobao = nextStarted(screen);
        assertEquals(WebViewActivity.class.getName(), taobao.getComponent().getClassName());
        assertNull(taobao.getStringExtra("title"));
        assertEquals("https://s.click.example/tb/600002", taobao.getStringExtra("url"));

        // Sharing passes the goods id, its activity id and the first share picture to
        // GoodsShareActivity.
        screen.findViewById(R.id.share_buy).performClick();
        Intent share = nextStarted(screen);
        assertEquals(GoodsShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("600002", share.getStringExtra("goodsID"));
        assertEquals("A600002", share.getStringExtra("activity_id"));
        assertEquals("http://cdn.example/uploads/goods.png", share.getStringArrayListExtra("share_pic").get(0));
    }

    @Test
    public void jdGoodsShowsItsShopTypeAndBuysAndSharesThroughItsPromotionLink() {
        server.logIn(StandInServer.USER1);
        ProductDetailsActivity screen = open("600021", "jd");
        assertEquals("京东", text(screen.shopTypeText));
        assertEquals("直筒旗舰店", text(screen.shopNameText));
        assertEquals("5", text(screen.couponPriceText));
        assertEquals("129", text(screen.originalPriceText));
        // For JD goods the platform description block is shown.
        assertEquals(View.VISIBLE, screen.platformDescLayout.getVisibility());

        // JD buys through the web page with a title and a link carrying click=1.
        screen.findViewById(R.id.but_buy).performClick();
        Intent jd = nextStarted(screen);
        assertEquals("京东", jd.getStringExtra("title"));
        assertEquals("https://s.click.example/jd/600021?click=1", jd.getStringExtra("url"));

        screen.findViewById(R.id.share_buy).performClick();
        Intent share = nextStarted(screen);
        assertEquals(GoodsShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("jd", share.getStringExtra("platform"));
        // The share screen gets the platform and a coupon link built with the goods' activityId.
        assertEquals("https://s.click.example/jd/600021?activityId=A600021", share.getStringExtra("coupon_url"));
    }

    @Test
    public void pinduoduoAndVipshopOpenTheirAppOrFallBack() {
        server.logIn(StandInServer.USER1);
        ProductDetailsActivity pdd = open("600031", "pdd");
        assertEquals("拼多多", text(pdd.shopTypeText));
        // For Pinduoduo goods the coupon area itself opens the web page, with app=1 on the link.
        pdd.findViewById(R.id.quan_rl).performClick();
        Intent web = nextStarted(pdd);
        assertEquals("拼多多", web.getStringExtra("title"));
        assertEquals("https://s.click.example/pdd/600031?app=1", web.getStringExtra("url"));

        ProductDetailsActivity vip = open("600041", "wph");
        assertEquals("唯品会", text(vip.shopTypeText));
        // Without the Vipshop package installed, buying only shows a toast and starts nothing.
        vip.findViewById(R.id.but_buy).performClick();
        until(() -> ShadowToast.getLatestToast() != null
                && text(ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).equals("手机未安装唯品会APP客户端"));
        assertNull(shadowOf(vip).getNextStartedActivity());

        // Once the package counts as installed, the same tap starts an ACTION_VIEW intent with the
        // link as its data instead of a web page.
        StandInServer.install("com.achievo.vipshop");
        vip.findViewById(R.id.but_buy).performClick();
        Intent app = nextStarted(vip);
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("https://s.click.example/wph/600041?click=1", app.getDataString());
    }

    @Test
    public void browsingCountsDownToTheTaskOnceAndIsNotOfferedAgainForTheSameGoods() {
        server.logIn(StandInServer.USER1);
        KvStore.putBool("llsp", false); // the task list's state: browsing not yet done today
        // Collects what is posted from here on until stop is called, so the task's payload can be
        // read afterwards.
        PostedPayloads posted = new PostedPayloads();
        ProductDetailsActivity screen = open("600003", "tb");
        assertEquals(View.VISIBLE, screen.taskLayout.getVisibility());
        // After 2 seconds of main-looper time between 10 and 14 seconds are left; the range allows
        // for when, after loading, the countdown began.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(screen.countdownText), text(screen.countdownText).matches("浏览1[0-4]秒\n得金币"));
        // Another 14 seconds (16 in all) runs the countdown out, and the last posted payload is
        // the browsing task with subtitle llsp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals("llsp", posted.last().subtitle);
        assertEquals("task", posted.last().title);
        posted.stop();

        EventBus.getDefault().post(new Payload("3/5", "save_goddsid")); // the task list's answer once the server counted it
        // The screen shows the count taken from the payload after its completion text.
        assertEquals("任务完成\n3/5", text(screen.countdownText));
        // A second visit to the same goods hides the task block.
        assertEquals(View.GONE, open("600003", "tb").taskLayout.getVisibility());
    }

    @Test
    public void withoutAUserNoTaskRunsAndCollectingAsksToLogIn() {
        // No logIn here, so the screen runs without a user.
        ProductDetailsActivity screen = open("600004", "tb");
        assertEquals(View.GONE, screen.taskLayout.getVisibility());
        assertEquals("下单后返利0.95元", text(screen.couponPriceText)); // no coupon: the rebate takes its place
        // Collecting without a user opens WXLoginActivity instead of calling the server.
        screen.findViewById(R.id.collection_ll).performClick();
        assertEquals(WXLoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void collectingOrLeavingBeforeTheDetailsArriveKeepsTheScreenWhole() {
        server.logIn(StandInServer.USER1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("goodsID", "600005");
        server.network(false); // the details never arrive
        ProductDetailsActivity screen = server.closeAfter(Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup()).get();
        // The network is back before the tap, so the collect request reaches the server even
        // though the details are still missing.
        server.network(true);
        // Collecting needs only the goodsID extra, as the server log then shows.
        screen.findViewById(R.id.collection_ll).performClick();
        until(() -> records("gathergoodslog").contains("\"item\":\"600005\""));

        // The intent is reused with a new goodsID and the screen is destroyed straight after
        // create, before any answer can come.
        Robolectric.buildActivity(ProductDetailsActivity.class, intent.putExtra("goodsID", "600006")).create().destroy();
        until(() -> !ShadowDialog.getLatestDialog().isShowing()); // they came after the screen closed
    }
}
