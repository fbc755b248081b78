/*
 * Tests the goods share screen for "tb", "jd" and "pdd" goods in native graphics mode, so QR
 * bitmaps have real pixels to decode. shareIntent opens ProductDetailsActivity, waits until it
 * stored "goods_share_title" in KvStore, taps share_buy and returns the intent that was started;
 * openShare builds and shows GoodsShareActivity from it. The QR drawn into erweima_iv is decoded
 * with ZXing and compared with the server's links. The share text and toasts are read from views.
 * PostedPayloads records what the screen posts between its creation and stop(). readyToShare adds
 * the mounted storage and both permission switches that the share panel needs.
 */
package com.qualeto.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qualeto.PostedPayloads;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.app.MyApplication;
import com.qualeto.util.ClipboardUtil;
import com.qualeto.util.ImageSaveUtil;
import com.qualeto.util.FileUtils;
import com.qualeto.util.KvStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsShareActivityTest {
    @Rule
    public StandInServer api = new StandInServer();


    /** Opens the goods' details as a list does, taps "分享赚" and starts the screen it asks for. */
    private GoodsShareActivity openShare(String goodsId, String platform) {
        // visible() attaches and lays out the window, unlike the plain setup() used in the last
        // test.
        ActivityController<GoodsShareActivity> share = Robolectric.buildActivity(GoodsShareActivity.class, shareIntent(goodsId, platform)).setup().visible();
        api.closeAfter(share);
        return share.get();
    }

    /** The screen "分享赚" asks for on the goods' details. */
    private Intent shareIntent(String goodsId, String platform) {
        Intent details = new Intent(MyApplication.getInstance(), ProductDetailsActivity.class)
                .putExtra("goodsID", goodsId).putExtra("platform", platform);
        ActivityController<ProductDetailsActivity> detailsScreen = Robolectric.buildActivity(ProductDetailsActivity.class, details).setup();
        api.closeAfter(detailsScreen);
        // The details load from the server asynchronously; waiting for the stored title means the
        // share tap sees loaded goods, and later tests read the same title to build their expected
        // text.
        StandInServer.until(() -> !KvStore.getStringOrDefault("goods_share_title", "").isEmpty());
        detailsScreen.get().findViewById(R.id.share_buy).performClick();
        // Consumes the intent so the share screen can be built from it.
        Intent next = shadowOf(detailsScreen.get()).getNextStartedActivity();
        assertEquals(GoodsShareActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    static String decodeQr(ImageView view) throws Exception {
        // Expects the view to hold a BitmapDrawable; any other drawable throws here.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the ARGB pixels row by row with a stride of the bitmap's width, as
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // QRCodeReader throws when it finds no code, which fails the calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).getText().toString();
    }

    private static String qrWhenReady(GoodsShareActivity screen) throws Exception {
        ImageView qr = screen.findViewById(R.id.erweima_iv);
        // The code is drawn after the server answers; a drawable in the view means it is done.
        StandInServer.until(() -> qr.getDrawable() != null);
        return decodeQr(qr);
    }

    /** A JD goods' share screen with its poster made, for user 1 with storage mounted and the permission on. */
    private GoodsShareActivity readyToShare() throws Exception {
        // Mounted storage lets the poster be written, as the save target does later.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        api.logIn(StandInServer.USER1);
        GoodsShareActivity screen = openShare("600021", "jd");
        qrWhenReady(screen);
        // Sets the app's own "permission" flag as well as granting the system permission; the
        // permission test shows that share_pic_tv only toasts without them.
        KvStore.putBool("permission", true);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return screen;
    }

    /** Opens the share panel with the poster selected and taps one of its targets. */
    private static void shareTo(GoodsShareActivity screen, int target) {
        screen.findViewById(R.id.share_pic_tv).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        panel.findViewById(target).performClick();
        // Every target closes the panel once tapped.
        assertFalse(panel.isShowing());
    }

    @Test
    public void taobaoGoodsShareTextCarriesTheServersPasswordAndTheQrItsPage() throws Exception {
        api.logIn(StandInServer.USER1);
        GoodsShareActivity screen = openShare("600003", "tb");
        String title = KvStore.getStringOrDefault("goods_share_title", "");
        String qr = qrWhenReady(screen);

        String text = ((TextView) screen.findViewById(R.id.share_wenan_tv)).getText().toString();
        // The text must end with a newline, a ￥-wrapped word token, a newline and the fixed tail;
        // group(1) keeps the token with its ￥ signs for the QR check.
        Matcher tpwd = Pattern.compile("\n(￥\\w+￥)\n咑开【掏宝】即可领券/$").matcher(text);
        // The text is the failure message, so a mismatch shows what was built.
        assertTrue(text, text.startsWith("1、" + title + "\n") && tpwd.find());
        // The QR text must start with the share page's prefix, then the same token and the stored
        // title, each followed by '^'.
        assertTrue(qr, qr.startsWith("https://rebate.example/share/goods_share/index.html?tkl=" + tpwd.group(1) + "^title=" + title + "^"));
        // The first picture starts selected.
        assertTrue(((ImageView) screen.findViewById(R.id.select_pic_iv1)).isSelected());

        screen.findViewById(R.id.copy_wenan_tv).performClick();
        assertEquals(text, ClipboardUtil.getClipboardText());
        assertEquals("复制成功", toast());
    }

    @Test
    public void jdAndPddGoodsShareTheirPromotionLinks() throws Exception {
        api.logIn(StandInServer.USER1);
        GoodsShareActivity jd = openShare("600021", "jd");
        assertEquals("https://s.click.example/jd/600021", qrWhenReady(jd));
        String text = ((TextView) jd.findViewById(R.id.share_wenan_tv)).getText().toString();
        assertTrue(text, text.startsWith(KvStore.getStringOrDefault("goods_share_title", "") + "\n")
                && text.endsWith("元\n————————————\nhttps://s.click.example/jd/600021"));
        assertEquals("1、长按识别二维码\n2、进入商品页面，领劵下单", ((TextView) jd.findViewById(R.id.erweima_wa_tv)).getText().toString());

        // A second share screen in the same test; the pdd link keeps a query part.
        GoodsShareActivity pdd = openShare("600031", "pdd");
        assertEquals("https://s.click.example/pdd/600031?share=1", qrWhenReady(pdd));
    }

    @Test
    public void shareTargetsEachDoWhatTheirAppAllows() throws Exception {
        GoodsShareActivity screen = readyToShare();

        shareTo(screen, R.id.wx_share_tv);
        // Tapping the chat target copies the share text even though no client is installed.
        assertEquals(((TextView) screen.findViewById(R.id.share_wenan_tv)).getText().toString(), ClipboardUtil.getClipboardText());
        assertEquals("手机未安装微信APP客户端", toast());
        // The next target shows the same toast text, so clearing the recorded toasts keeps the old
        // one from passing the check.
        ShadowToast.reset();
        shareTo(screen, R.id.wx_friend_tv);
        assertEquals("手机未安装微信APP客户端", toast());
        shareTo(screen, R.id.qq_share_tv);
        assertEquals("手机未安装手机QQ APP客户端", toast());
        shareTo(screen, R.id.qq_zone_tv);
        assertEquals("手机未安装QQ空间APP客户端", toast());
        shareTo(screen, R.id.save_xiangce_tv);
        assertEquals("保存成功", toast());
        // Saving writes one file, the poster, into the DCIM directory, which is empty when the
        // test starts.
        assertEquals(1, new File(ImageSaveUtil.getDcimDirectory()).listFiles().length);
    }

    @Test
    public void sharingNeedsThePermissionAndAPicture() throws Exception {
        api.logIn(StandInServer.USER1);
        GoodsShareActivity screen = openShare("600021", "jd");
        qrWhenReady(screen);
        screen.findViewById(R.id.share_pic_tv).performClick();
        // Without the flag and the permission, the share button toasts instead of opening the
        // panel.
        assertEquals("权限被您关闭，请在APP设置中，开启相应权限", toast());

        KvStore.putBool("permission", true);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tapping the selected first picture clears it, leaving 0 selected.
        screen.findViewById(R.id.select_pic_iv1).performClick();
        assertEquals("已选0张", ((TextView) screen.findViewById(R.id.selectCount_tv)).getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.share_pic_tv).performClick();
        assertEquals("请先选择图片", toast());
        // The latest dialog is still the same one, so no share panel opened.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    private static View mark(RecyclerView pictures) {
        // The mark is in the first list item, which is the only one the test waits for.
        return pictures.getChildAt(0).findViewById(R.id.select_pic_iv);
    }

    @Test
    public void theQrPictureChooserPostsTheChosenPicture() throws Exception {
        api.logIn(StandInServer.USER1);
        GoodsShareActivity screen = openShare("600021", "jd");
        qrWhenReady(screen);
        PostedPayloads posted = new PostedPayloads();
        screen.findViewById(R.id.update_erweima_pic_tv).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView pictures = chooser.findViewById(R.id.ewm_pic_rv);
        // The chooser fills its list from the server; the test waits for its one item.
        StandInServer.until(() -> pictures.getChildCount() == 1);
        assertTrue(mark(pictures).isSelected());
        mark(pictures).performClick();
        StandInServer.until(() -> !mark(pictures).isSelected());
        // Clearing the mark posts nothing.
        assertTrue(posted.list.isEmpty());
        mark(pictures).performClick();
        StandInServer.until(() -> mark(pictures).isSelected());
        // Selecting again posts "ghewmzt"; saving then posts "save_ewmzt" with type 0 and closes
        // the chooser.
        assertEquals("ghewmzt", posted.last().title);
        chooser.findViewById(R.id.save_ewm_tv).performClick();
        assertEquals("save_ewmzt", posted.last().title);
        assertEquals(0, posted.last().type);
        assertFalse(chooser.isShowing());
        posted.stop();
    }

    @Test
    public void aRefusedPasswordShowsTheServersMessage() {
        api.logIn(StandInServer.USER1);
        // A token the server refuses makes it answer with its message, which the screen shows as a
        // toast while leaving the share text empty.
        MyApplication.getInstance().userInfo.token = "expired";
        GoodsShareActivity screen = openShare("600003", "tb");
        // The null check comes first because toast() throws while there is no toast.
        StandInServer.until(() -> ShadowToast.getLatestToast() != null && toast().equals("请登录后操作"));
        assertEquals("", ((TextView) screen.findViewById(R.id.share_wenan_tv)).getText().toString());
    }

    @Test
    public void withWeChatInstalledThePosterGoesToItsShareScreens() throws Exception {
        GoodsShareActivity screen = readyToShare();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.versionCode = 1400;
        // A package named com.tencent.mm with version code 1400 is registered, so the screen no
        // longer reports the client as missing.
        shadowOf(screen.getPackageManager()).installPackage(weChat);

        shareTo(screen, R.id.wx_share_tv);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", chat.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, chat.getAction());
        // The chat target sends the poster as a one-item stream list with ACTION_SEND_MULTIPLE.
        assertEquals(1, chat.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        shareTo(screen, R.id.wx_friend_tv);
        Intent moments = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, moments.getAction());
        // The moments target uses ACTION_SEND and puts the share text in "Kdescription".
        assertEquals(((TextView) screen.findViewById(R.id.share_wenan_tv)).getText().toString(), moments.getStringExtra("Kdescription"));
    }

    @Test
    public void leavingBeforeTheCodeIsDrawnIsHarmless() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        api.logIn(StandInServer.USER1);
        ActivityController<GoodsShareActivity> share = Robolectric.buildActivity(GoodsShareActivity.class, shareIntent("600021", "jd")).setup();
        TextView text = share.get().findViewById(R.id.share_wenan_tv);
        while (text.length() == 0) { // the answer that starts drawing the code, and not a task more
            // Sleeping between idles lets the background request progress, and idling one batch at
            // a time stops the loop as soon as the text is set.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The screen is destroyed while the code image is still being made in the background.
        share.destroy();
        File code = new File(FileUtils.storageDir + "qr_goods.jpg");
        // Waits for the background task to write qr_goods.jpg under FileUtils.storageDir after the
        // screen is gone.
        StandInServer.until(code::exists);
        // Then runs a second of main-looper work, so whatever the task posts back reaches the
        // destroyed screen; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
