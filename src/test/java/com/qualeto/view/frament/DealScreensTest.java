/*
 * Robolectric tests for HaoJiaFragment, XianBaoFragment and WebFragment. show adds each fragment
 * to a bare FragmentActivity, so its views and requests run without MainActivity. The tests reuse
 * count, row and await from CategoryScreensTest, read popups through the window manager's shadow,
 * and check the intents, toasts, dialogs, clipboard text and files each tap produces. Server state
 * comes from the StandInServer rule. Tests log in, switch the network off and on, or edit its
 * table rows before a fragment is shown, because the fragment asks for its first page once it is
 * added.
 */
package com.qualeto.view.frament;

import static com.qualeto.view.frament.CategoryScreensTest.count;
import static com.qualeto.view.frament.CategoryScreensTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.util.ClipboardUtil;
import com.qualeto.server.ApiServer;
import com.qualeto.util.FileUtils;
import com.qualeto.util.JsBridge;
import com.qualeto.view.activity.AddFragmentActivity;
import com.qualeto.view.activity.WXLoginActivity;
import com.qualeto.view.activity.WebViewActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 好价, 线报 and the web page, each shown in a plain FragmentActivity as their host would. */
@RunWith(RobolectricTestRunner.class)
public class DealScreensTest {
    @Rule
    public StandInServer server = new StandInServer();

    /**
     * commitNow runs the transaction at once, so the fragment's view exists when this returns.
     * android.R.id.content is the host's root content container.
     */
    static <T extends Fragment> T show(T fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The content of the popup last shown over the page. */
    static View popup(Fragment page) {
        // Each popup is a window of its own, so the last view the window manager holds is the most
        // recently shown popup.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(page.requireActivity().getWindowManager())).getViews();
        return views.get(views.size() - 1);
    }

    /** Waits for the good-price list to hold size rows, taps each and gives the "list" each opens. */
    static List<String> deals(HaoJiaFragment page, int size) {
        // Waits for exactly size rows. Every row's tap must start an intent whose "type" is 好价详情,
        // and the row order becomes the order of the returned "list" extras.
        StandInServer.until(() -> count(page.getView(), R.id.haojia_recyclerview) == size);
        RecyclerView list = page.getView().findViewById(R.id.haojia_recyclerview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            row(list, i).findViewById(R.id.haojia_item_layout).performClick();
            Intent next = shadowOf(page.requireActivity()).getNextStartedActivity();
            assertEquals("好价详情", next.getStringExtra("type"));
            out.add(next.getStringExtra("list"));
        }
        return out;
    }

    static void installWeChat() {
        // Registers an activity of the com.tencent.mm package with a MAIN/LAUNCHER filter. A
        // lookup for that package's launch intent then finds it, as if the app were installed. The
        // double-brace initializer is an anonymous IntentFilter subclass that adds the category.
        ComponentName main = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
    }

    @Test
    public void goodPriceListFiltersByPlatformAndPriceAndOpensADeal() {
        HaoJiaFragment page = show(new HaoJiaFragment());
        View root = page.getView();
        TextView platform = root.findViewById(R.id.platform_tv);
        // Every good-price deal, the soonest to end first, its countdown running.
        assertEquals(Arrays.asList("600001", "600002", "600031", "600032", "600041", "600042", "600013", "600015",
                "600023", "600014", "600022", "600043", "600003", "600021", "600033"), deals(page, 15));
        RecyclerView list = root.findViewById(R.id.haojia_recyclerview);
        View first = row(list, 0);
        assertEquals("  碎花雪纺连衣裙 正品包邮", ((TextView) first.findViewById(R.id.goods_title_tv)).getText().toString());
        assertEquals("已推广 0/50", ((TextView) first.findViewById(R.id.tuiguang_tv)).getText().toString());
        String left = ((TextView) first.findViewById(R.id.daojishi_tv)).getText().toString();
        // The countdown text is captured once and then has to change, which shows that the timer
        // ticks and is not just drawn once.
        assertTrue(left, left.startsWith("限时00天05:5"));
        StandInServer.until(() -> !left.equals(((TextView) row(list, 0).findViewById(R.id.daojishi_tv)).getText().toString()));

        // The page opens the deal's details.
        row(list, 0).findViewById(R.id.haojia_item_layout).performClick();
        // The details activity is built from the intent the tap started, so the extras reach it
        // unchanged.
        AddFragmentActivity details = Robolectric.buildActivity(AddFragmentActivity.class,
                shadowOf(page.requireActivity()).getNextStartedActivity()).setup().get();
        StandInServer.until(() -> ((TextView) details.findViewById(R.id.haojia_title_tv)).getText().toString().contains("碎花雪纺连衣裙"));

        // 平台 → 京东: only JD's deals; the tab says so.
        platform.performClick();
        // The platform tab shows as selected while its popup is open and is cleared once a choice
        // is made.
        assertTrue(platform.isSelected());
        popup(page).findViewById(R.id.rb_jd).performClick();
        assertEquals(Arrays.asList("600023", "600022", "600021"), deals(page, 3));
        assertEquals("京东", platform.getText().toString());
        assertFalse(platform.isSelected());

        // 价格 80–100 on top of it, then 全部 platforms in that range.
        root.findViewById(R.id.price_tv).performClick();
        View filter = popup(page);
        ((EditText) filter.findViewById(R.id.min_price_et)).setText("80");
        ((EditText) filter.findViewById(R.id.max_price_et)).setText("100");
        filter.findViewById(R.id.sure_tv).performClick();
        // The price range is applied on top of the platform filter, leaving one deal.
        assertEquals(Arrays.asList("600022"), deals(page, 1));
        platform.performClick();
        View platforms = popup(page);
        // The popup reopens with the earlier platform still checked. Choosing 全部 keeps the price
        // range but restores the tab's label.
        assertTrue(((RadioButton) platforms.findViewById(R.id.rb_jd)).isChecked());
        platforms.findViewById(R.id.rb_all).performClick();
        assertEquals(Arrays.asList("600001", "600031", "600041", "600022", "600003"), deals(page, 5));
        assertEquals("平台", platform.getText().toString());
    }

    @Test
    public void goodPriceFilterRefusesAMaximumBelowTheMinimumAndTheListEndsAfterItsLastPage() {
        HaoJiaFragment page = show(new HaoJiaFragment());
        View root = page.getView();
        deals(page, 15);
        root.findViewById(R.id.price_tv).performClick();
        View filter = popup(page);
        ((EditText) filter.findViewById(R.id.min_price_et)).setText("50");
        ((EditText) filter.findViewById(R.id.max_price_et)).setText("20");
        filter.findViewById(R.id.sure_tv).performClick();
        // A maximum below the minimum is refused with a toast, and after idling the list still
        // holds the same fifteen rows.
        assertEquals("亲，最高价值要比最低价值大哦！",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(15, count(root, R.id.haojia_recyclerview));

        // Fifteen deals fit the first page of twenty: the second is empty and ends the list.
        SmartRefreshLayout refresh = root.findViewById(R.id.haojia_refresh);
        // autoLoadMore returns true only when it starts a load. After the empty page it returns
        // false, because the list has been marked as having no more data.
        assertTrue(refresh.autoLoadMore());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInServer.until(() -> !refresh.isLoading());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(15, count(root, R.id.haojia_recyclerview));
        assertFalse(refresh.autoLoadMore());
    }

    static RecyclerView posts(XianBaoFragment page) {
        // Waits for the four posts the server holds before any row is read.
        StandInServer.until(() -> count(page.getView(), R.id.xian_bao_rv) == 4);
        return page.getView().findViewById(R.id.xian_bao_rv);
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Taps the post's 马上抢 and gives the page opened. */
    static Intent grab(FragmentActivity host, RecyclerView list, int position) {
        TextView content = row(list, position).findViewById(R.id.content_tv);
        // The post text must hold exactly one ClickableSpan, and that span must cover the text
        // 马上抢.
        ClickableSpan[] chips = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(1, chips.length);
        assertEquals("马上抢", content.getText().subSequence(((Spanned) content.getText()).getSpanStart(chips[0]),
                ((Spanned) content.getText()).getSpanEnd(chips[0])).toString());
        // Clicking the span starts a conversion request. peekNextStartedActivity leaves the intent
        // queued, so the wait does not consume the intent returned below.
        chips[0].onClick(content);
        StandInServer.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void dealPostsShowTheirLabelsAndOpenTheirLinksThroughTheConversion() {
        // Logs in first, since copying needs a login (see the last XianBao test).
        server.logIn(StandInServer.USER1);
        XianBaoFragment page = show(new XianBaoFragment());
        FragmentActivity host = page.requireActivity();
        RecyclerView list = posts(page);
        ViewGroup labels = page.getView().findViewById(R.id.xianbao_type_ll);
        // Seven label views, with the first label selected when the page opens.
        assertEquals(7, labels.getChildCount());
        assertEquals("京东线报", ((TextView) labels.getChildAt(2)).getText().toString());
        assertTrue(labels.getChildAt(0).isSelected());

        // Each link or token becomes a 马上抢 chip in its place; a post without one is shown as it is.
        assertEquals("【限时】每日坚果30袋 券后199元 \n\n马上抢\n", text(list, 0, R.id.content_tv));
        assertEquals("拼多多百亿补贴 今晚20点开抢 不粘煎锅低至86元", text(list, 2, R.id.content_tv));
        assertEquals("领券立减 润唇膏三支装 券后9.9元\n\n马上抢\n\n手机淘宝", text(list, 3, R.id.content_tv));
        assertEquals("2026-12-11 10:07:00", text(list, 1, R.id.time_tv));
        // This post has no save area.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.save_rl).getVisibility());

        // A JD link opens the converted link in the JD web page; a Taobao token, without Taobao, in the web page.
        Intent jd = grab(host, list, 1);
        assertEquals(WebViewActivity.class.getName(), jd.getComponent().getClassName());
        assertEquals("京东", jd.getStringExtra("title"));
        assertEquals("https://s.click.example/jd/600024", jd.getStringExtra("url"));
        assertEquals("https://s.click.example/tb/600008", grab(host, list, 3).getStringExtra("url"));
        // With Taobao installed the link opens in it.
        ComponentName taobao = new ComponentName("com.taobao.taobao", "com.taobao.Main");
        // Registering an activity of the com.taobao.taobao package is enough for the app to find
        // it installed. The link then opens as a data URI instead of in WebViewActivity.
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(taobao);
        assertEquals("taobao://s.click.example/tb/600005", grab(host, list, 0).getDataString());

        // The four posts fit one page: the next is empty and ends the list, until another label
        // asks for the posts again from the first page.
        SmartRefreshLayout refresh = page.getView().findViewById(R.id.xian_bao_rs);
        assertTrue(refresh.autoLoadMore());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInServer.until(() -> !refresh.isLoading());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(refresh.autoLoadMore());
        // Choosing another label asks for the first page again and clears the no-more-data state,
        // so load-more starts once more.
        CategoryScreensTest.await(page.getView(), R.id.xian_bao_rv, () -> labels.getChildAt(2).performClick());
        assertTrue(labels.getChildAt(2).isSelected());
        assertEquals(4, count(page.getView(), R.id.xian_bao_rv));
        assertTrue(refresh.autoLoadMore());
    }

    @Test
    public void dealPostsAreSavedCopiedAndShared() {
        server.logIn(StandInServer.USER1);
        // The permission, the com.tencent.mm launcher and the storage directory are all in place
        // before the page is shown, because saving writes the picture into FileUtils.storageDir.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installWeChat();
        new File(FileUtils.storageDir).mkdirs();
        XianBaoFragment page = show(new XianBaoFragment());
        FragmentActivity host = page.requireActivity();
        RecyclerView list = posts(page);
        String post = "【限时】每日坚果30袋 券后199元 https://s.click.example/tb/600005";

        // 保存: the picture is downloaded and goes to WeChat Moments with the post's text.
        row(list, 0).findViewById(R.id.save_tv).performClick();
        StandInServer.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent moments = shadowOf(host).getNextStartedActivity();
        assertEquals("素材下载成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).getText().toString());
        // The downloaded picture is written to goods.png in the storage directory.
        assertTrue(new File(FileUtils.storageDir + "goods.png").length() > 0);
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"), moments.getComponent());
        // The "Kdescription" extra carries the post's text with its link.
        assertEquals(post, moments.getStringExtra("Kdescription"));

        // 复制: the text is on the clipboard, and the dialog offers to paste it in WeChat.
        ClipboardUtil.copyToClipboard("");
        row(list, 1).findViewById(R.id.copy_tv).performClick();
        assertEquals("京东 清洁泥膜 券后119元 https://item.m.jd.com/product/600024.html", ClipboardUtil.getClipboardText());
        Dialog copied = ShadowDialog.getLatestDialog();
        assertEquals("文案已复制到剪切板", ((TextView) copied.findViewById(R.id.dialog_content_tv)).getText().toString());
        // Confirming closes the dialog and starts the com.tencent.mm launcher activity.
        copied.findViewById(R.id.dialog_sure_tv).performClick();
        assertFalse(copied.isShowing());
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // 分享: WeChat, Moments and QQ are offered; without a loaded picture WeChat opens with the text copied.
        row(list, 0).findViewById(R.id.share_tv).performClick();
        assertEquals(post, ClipboardUtil.getClipboardText());
        Dialog share = ShadowDialog.getLatestDialog();
        // Without a loaded picture the share dialog hides these two options, and its button opens
        // the com.tencent.mm package with the text already on the clipboard.
        assertEquals(View.GONE, share.findViewById(R.id.qq_zone_tv).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.save_xiangce_tv).getVisibility());
        share.findViewById(R.id.wx_share_tv).performClick();
        assertEquals("com.tencent.mm", shadowOf(host).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aGoodPricePageThatFailsIsAskedForAgain() {
        List<ApiServer.Row> all = server.server.tables.get("goods");
        // A row with a "quota" field serves as a good-price deal. Ten copies raise the count from
        // 15 to 25, more than the first page of twenty.
        ApiServer.Row deal = all.stream().filter(g -> g.containsKey("quota")).findFirst().get();
        for (int i = 0; i < 10; i++) {
            ApiServer.Row copy = new ApiServer.Row();
            copy.putAll(deal);
            copy.put("id", 620000L + i);
            all.add(copy);
        }
        HaoJiaFragment page = show(new HaoJiaFragment());
        deals(page, 20);
        SmartRefreshLayout refresh = page.getView().findViewById(R.id.haojia_refresh);
        server.network(false);
        // The load starts even though its request fails.
        assertTrue(refresh.autoLoadMore());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInServer.until(() -> !refresh.isLoading());
        server.network(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The failed load did not mark the list as finished, so load-more starts again once the
        // network is back. The five rows of the second page then bring the list to 25.
        assertTrue(refresh.autoLoadMore());
        deals(page, 25);
    }

    @Test
    public void aPostsMissingOrLeadingTokenAndSavingWithoutWeChatAreHandled() {
        server.logIn(StandInServer.USER1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(FileUtils.storageDir).mkdirs();
        List<ApiServer.Row> rows = server.server.tables.get("xianbao");
        // The token in the match list does not occur in the post's text. The chip still opens the
        // link from the list, as asserted below.
        rows.get(0).put("match_content", "[\"每日坚果(￥GONE0000￥)\",\"https:\\/\\/s.click.example\\/tb\\/600005\"]"); // the token is not in the text
        // The token now starts the post's text. That post must still show one 马上抢 chip and open
        // its converted link.
        rows.get(3).put("str_content", "￥R7cN2pQ8￥ 润唇膏三支装 券后9.9元"); // the token opens the text
        XianBaoFragment page = show(new XianBaoFragment());
        FragmentActivity host = page.requireActivity();
        RecyclerView list = posts(page);
        assertEquals("https://s.click.example/tb/600005", grab(host, list, 0).getStringExtra("url"));
        assertEquals("https://s.click.example/tb/600008", grab(host, list, 3).getStringExtra("url"));

        row(list, 0).findViewById(R.id.save_tv).performClick();
        // Without the com.tencent.mm package, saving ends in a toast and starts nothing.
        StandInServer.until(() -> ShadowToast.getLatestToast() != null && ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_content_tv)).getText().toString().equals("手机未安装微信APP客户端"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void copyingWantsALoginAndSavingOrSharingTheStoragePermission() {
        // No login and no storage permission are set up for this test.
        XianBaoFragment page = show(new XianBaoFragment());
        FragmentActivity host = page.requireActivity();
        RecyclerView list = posts(page);
        ClipboardUtil.copyToClipboard("");
        row(list, 0).findViewById(R.id.copy_tv).performClick();
        // Copying without a login opens WXLoginActivity and leaves the clipboard empty.
        assertEquals(WXLoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", ClipboardUtil.getClipboardText());

        for (int button : new int[]{R.id.save_tv, R.id.share_tv}) {
            row(list, 0).findViewById(button).performClick();
            // Without the permission, save and share both ask for WRITE_EXTERNAL_STORAGE. They
            // neither copy text nor open a dialog.
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
            assertEquals("", ClipboardUtil.getClipboardText());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void theWebPageLoadsItsUrlWithTheBridgeAndHandlesLinksAndBack() {
        WebFragment page = new WebFragment();
        Bundle args = new Bundle();
        // The page takes the address to load from its "url" argument.
        args.putString("url", "https://app.example/zero.html");
        page.setArguments(args);
        show(page);
        FragmentActivity host = page.requireActivity();
        WebView web = page.getView().findViewById(R.id.webview);
        assertEquals("https://app.example/zero.html", shadowOf(web).getLastLoadedUrl());
        // The first page gets JsBridge under the name "tb", with JavaScript on.
        assertTrue(shadowOf(web).getJavascriptInterface("tb") instanceof JsBridge);
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // http links load in place; weixin:// goes to WeChat; other schemes are dropped.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.vip.example/sale.html"));
        assertEquals("https://m.vip.example/sale.html", shadowOf(web).getLastLoadedUrl());
        // After loading a page of another site, the "tb" interface is no longer registered.
        assertNull(shadowOf(web).getJavascriptInterface("tb")); // another site's page gets no bridge
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business");
        // A weixin: link starts an activity with that link as its data.
        assertEquals("weixin://dl/business", shadowOf(host).getNextStartedActivity().getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tbopen://m.taobao.com");
        // A link with any other scheme is dropped, and no activity is started.
        assertNull(shadowOf(host).getNextStartedActivity());

        // Back goes back in the page's history, then closes the host.
        shadowOf(web).setCanGoBack(true);
        // While the WebView can go back, the back button stays in the page and the host keeps
        // running. Once it cannot, the button finishes the host.
        page.getView().findViewById(R.id.back_left_tv).performClick();
        assertFalse(host.isFinishing());
        shadowOf(web).setCanGoBack(false);
        page.getView().findViewById(R.id.back_left_tv).performClick();
        assertTrue(host.isFinishing());
    }
}
