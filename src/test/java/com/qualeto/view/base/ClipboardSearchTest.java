/*
 * Drives the clipboard search from the copied text to the popup it leads to. Each test first
 * copies text and builds a focused SearchGoodsActivity with focusWith. It then takes the service
 * intent the screen started with searched, which runs MyIntentService by hand and waits for the
 * popup window. So focusWith must come before searched, and each started intent is consumed once.
 * The StandInServer rule answers the network calls. PostedPayloads records the Payload events the
 * code posts, and result picks the tb_search one out of them. The tests assert card texts, the
 * screens a click opens, the clipboard being cleared, the KvStore record and the FANLI action
 * storing its rate.
 */
package com.qualeto.view.base;

import static com.qualeto.StandInServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.qualeto.PostedPayloads;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.app.MyApplication;
import com.qualeto.model.StringList;
import com.qualeto.service.MyIntentService;
import com.qualeto.util.ClipboardUtil;
import com.qualeto.util.KvStore;
import com.qualeto.util.Payload;
import com.qualeto.view.activity.ProductDetailsActivity;
import com.qualeto.view.activity.SearchGoodsActivity;
import com.qualeto.view.activity.WebViewActivity;
import com.qualeto.view.frament.HhyxFragment;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Clipboard search: copied text, a screen regaining focus, MyIntentService, then the goods card or the guess dialog. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardSearchTest {
    /**
     * A fresh server for each test; focusWith also hands every built screen to its closeAfter.
     */
    @Rule
    public StandInServer server = new StandInServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Made in setUp and stopped in tearDown, so a test sees only the payloads posted during it.
     */
    private PostedPayloads posted;

    @Before
    public void setUp() {
        Fresco.initialize(app); // as MainActivity does when the app starts: the card's anchor layout holds Fresco views
        // The card figures in the Taobao test are worked from this 0.6; the fanli test sets it to
        // 0 again.
        MyApplication.getInstance().fanliRate = 0.6; // the stored rate, as initSdks reads it
        posted = new PostedPayloads();
    }

    @After
    public void tearDown() {
        posted.stop();
    }

    /** Copies text and gives a search screen the focus. */
    private SearchGoodsActivity focusWith(String copied) {
        // Copied before the screen is built, so the text is already on the clipboard when the
        // window gains focus.
        ClipboardUtil.copyToClipboard(copied);
        ActivityController<SearchGoodsActivity> screen = Robolectric.buildActivity(SearchGoodsActivity.class,
                new Intent(app, SearchGoodsActivity.class).putExtra("keyWord", "耳机")).setup().windowFocusChanged(true);
        server.closeAfter(screen);
        // One second of virtual time lets the delayed work after focus run before the test looks
        // for a started service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen.get();
    }

    /** Runs the service the screen started as Android runs it; returns the popup it leads to. */
    private View searched(String keyword, String platform) {
        // Takes the next intent from Robolectric's record of started services, so each call
        // consumes one.
        Intent search = shadowOf(app).getNextStartedService();
        assertEquals("TBLM_SEARCH", search.getAction());
        assertEquals(keyword, search.getStringExtra("SEARCH_KWD"));
        assertEquals(platform, search.getStringExtra("platform"));
        // Robolectric records started services without running them, so a fresh MyIntentService is
        // created and given the intent with start id 1.
        Robolectric.buildService(MyIntentService.class, search).create().startCommand(0, 1);
        return popup();
    }

    private View popup() {
        // Waits for the popup to exist and be showing, since it appears only after the service has
        // answered.
        until(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private Payload result() {
        // The first payload titled tb_search; get throws when the service posted none, which fails
        // the test.
        return posted.list.stream().filter(p -> p.title.equals("tb_search")).findFirst().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void copiedTaobaoTitleShowsTheGoodsCardAndBuyOpensTaobaoInAnUntitledPage() {
        server.logIn(StandInServer.USER1);
        SearchGoodsActivity screen = focusWith("【淘宝】碎花雪纺连衣裙 复制本条信息打开");
        View card = searched("【淘宝】碎花雪纺连衣裙 复制本条信息打开", null);
        // A found item puts its goods id in the subtitle; the third test shows fail when nothing
        // matched.
        assertEquals("600001", result().subtitle);
        // The handled text is cleared from the clipboard.
        assertEquals("", ClipboardUtil.getClipboardText());
        assertEquals("  碎花雪纺连衣裙 正品包邮", text(card, R.id.dtitle_tv));
        assertEquals("3元券", text(card, R.id.couponPrice_tv));
        assertEquals("返 2.58", text(card, R.id.commissionRate_tv)); // 86 × 5% × 0.6
        // 86 less the 2.58 rebate gives 83.42.
        assertEquals("83.42", text(card, R.id.actualPrice_tv));
        // The 3 coupon plus the 2.58 rebate gives 5.58.
        assertEquals("下单立省5.58", text(card, R.id.tobuy_tv));

        card.findViewById(R.id.tobuy_tv).performClick();
        // The page is started asynchronously, so the test waits; peek leaves the intent in place
        // for the get below.
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertNull(web.getStringExtra("title"));
        assertEquals("https://s.click.example/tb/600001", web.getStringExtra("url"));
    }

    @Test
    public void copiedJdLinkIsSearchedOnJdAndItsCardOpensTheDetails() {
        SearchGoodsActivity screen = focusWith("京东好物 https://u.jd.com/600021 点击打开");
        // For JD only the link is searched, without the words around it, and the intent names
        // platform jd.
        View card = searched("https://u.jd.com/600021", "jd");
        assertEquals("jd", result().hint);
        assertEquals("  直筒休闲裤 正品包邮", text(card, R.id.dtitle_tv));

        card.findViewById(R.id.to_goodsmessage_tv).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("600021", details.getStringExtra("goodsID"));
        assertEquals("jd", details.getStringExtra("platform"));
        // Opening the details also dismisses the popup.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void unrecognisedTextOffersTheSearchAndPinduoduoRefusesALink() {
        String copied = "好看的雨伞 https://m.example.com/umbrella";
        SearchGoodsActivity screen = focusWith(copied);
        View guess = searched(copied, null);
        assertEquals("fail", result().subtitle);
        // With no match the guess popup offers the whole copied text for searching.
        assertEquals(copied, text(guess, R.id.search_content_tv));

        guess.findViewById(R.id.searchType_pdd_tv).performClick();
        assertEquals("拼多多禁止用链接搜索或带链接搜索", text(ShadowToast.getLatestToast().getView(), R.id.toast_content_tv));
        // The refusal is a toast only: the choice popup stays open for another platform.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());

        guess.findViewById(R.id.searchType_jd_tv).performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchGoodsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(copied, search.getStringExtra("keyWord"));
        // The JD choice opens a new search screen with platform 1 and the copied text as its
        // keyword.
        assertEquals(1, search.getIntExtra("platform", -1));
        // The keyword is also added to the StringList held in KvStore.
        assertTrue(KvStore.getObject(StringList.class).values.contains(copied));
    }

    @Test
    public void copiedVipshopLinkEndsInTheSearchChoiceAsTheCardShowsNoVipshopGoods() {
        String copied = "唯品会好物 https://t.vip.example/600041 点击打开";
        focusWith(copied);
        View guess = searched(copied, null);
        assertEquals("600041", result().subtitle);
        // Although the service found 600041, the guess popup shows that id as the text to search,
        // not a goods card.
        assertEquals("600041", text(guess, R.id.search_content_tv));
    }

    @Test
    public void numbersLettersAndShortTextAreNotSearchedAndAJdItemLinkNeedsNoService() {
        for (String copied : new String[]{"12.5", "abcdef", "ab"}) {
            focusWith(copied);
            // The copied text is the failure message, so a failing run names the input that
            // started a service.
            assertNull(copied, shadowOf(app).getNextStartedService());
        }
        // A JD item link with the product path shows its card at once, with no service; the next
        // call shows the same without a query part.
        focusWith("https://item.m.jd.com/product/600022.html?from=share");
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("  手撕牛肉干 正品包邮", text(popup(), R.id.dtitle_tv));
        focusWith("https://item.m.jd.com/product/600022.html"); // no query part
        assertNull(shadowOf(app).getNextStartedService());
        focusWith("https://item.m.jd.com/shop/600022"); // no goods path: searched as text
        assertEquals("https://item.m.jd.com/shop/600022", shadowOf(app).getNextStartedService().getStringExtra("SEARCH_KWD"));
    }

    @Test
    public void fanliMarksTheDailyPicksLoadedAndStoresTheRate() {
        // Cleared first, so the assert below proves that the service sets it.
        HhyxFragment.sHasLoaded = false;
        MyApplication.getInstance().fanliRate = 0; // a first launch: nothing stored yet
        Intent fanli = new Intent(app, MyIntentService.class).setAction("FANLI"); // as SplashActivity starts it
        Robolectric.buildService(MyIntentService.class, fanli).create().startCommand(0, 1);

        // Waits for both effects of the FANLI work: a posted payload and a positive fanli value in
        // MMKV.
        until(() -> !posted.list.isEmpty() && MMKV.defaultMMKV().decodeDouble("fanli") > 0);
        assertEquals("fromService", posted.last().title);
        assertEquals("addFragment", posted.last().subtitle);
        assertTrue(HhyxFragment.sHasLoaded);
        // The same 0.6 ends up both in MMKV under fanli and on the application object.
        assertEquals(0.6, MMKV.defaultMMKV().decodeDouble("fanli"), 0);
        assertEquals(0.6, MyApplication.getInstance().fanliRate, 0);
    }
}
