/*
 * Drives AddFragmentActivity in the modes picked by its "type" extra: customer service (客服),
 * invite code (邀请码), feedback (意见反馈), footprints (我的足迹) and collection (我的收藏). It runs against the
 * StandInServer rule and a temporary folder. open builds a screen through setup and registers it
 * with the server rule. ask makes one direct HttpUtils call and waits for its answer. It is used
 * to log in, fetch a share link or seed goods records before a screen opens, and to read back an
 * uploaded file afterwards. toast reads the latest custom toast's text. record and titles seed and
 * read the grouped lists.
 */
package com.qualeto.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.app.MyApplication;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.model.UserResponse;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.KvStore;
import com.qualeto.util.QrCodeUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddFragmentActivityTest {
    @Rule
    public StandInServer server = new StandInServer();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The Robolectric application shared by every helper and test here, for intents, the package
     * manager, permissions and the clipboard.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs the screen through create, start and resume. closeAfter hands the controller to
     * the server rule along with the screen it drives.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        server.closeAfter(controller);
        return controller.get();
    }

    private AddFragmentActivity open(String type) {
        return open(AddFragmentActivity.class, new Intent(app, AddFragmentActivity.class).putExtra("type", type));
    }

    /** One request to the stand-in server: a GET without params, else a form POST. */
    private static Object ask(String path, Map<String, String> params, Class<?> type) {
        // A one-element array lets the anonymous callback store the result, since captured locals
        // must be effectively final.
        Object[] answer = new Object[1];
        HttpUtils http = new HttpUtils();
        http.url = "http://api.shop.example/" + path;
        http.params = params;
        http.responseClass = type;
        http.readTimeout = 5000;
        // onError throws AssertionError, so an error reply is reported as a test failure instead
        // of a silent null.
        BaseCallback callback = new BaseCallback() {
            @Override
            public void onSuccess(Object o) {
                answer[0] = o;
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        };
        if (params == null) http.get(callback);
        else http.post(callback);
        // The wait ends only once onSuccess has stored a non-null object, so ask assumes every
        // success carries one.
        StandInServer.until(() -> answer[0] != null);
        return answer[0];
    }

    /**
     * Works only for toasts built with the layout holding toast_content_tv, and throws
     * NullPointerException if no toast has been shown yet.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).getText().toString();
    }

    @Test
    public void customerServiceSavesAndSharesItsCode() {
        AddFragmentActivity activity = open("客服");
        activity.findViewById(R.id.save_to_xiangce).performClick();
        assertEquals("保存成功", toast());

        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        // Registering the ShareImgUI activity of package com.tencent.mm makes the share intent
        // resolvable; the click must then start exactly that component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wechat);
        activity.findViewById(R.id.share_to_wx).performClick();
        assertEquals(wechat, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void aTypedInviteCodeIsCheckedByTheServer() {
        // A new WeChat user, as WXLoginActivity sends to this page; seed user 2 already has an inviter.
        Map<String, String> login = new HashMap<>();
        login.put("code", "newcomer");
        // The login reply's userInfo is put into MyApplication by hand, the same place
        // server.logIn fills for the other tests.
        MyApplication.getInstance().userInfo = ((UserResponse) ask("api/wechatgather/userLogin", login, UserResponse.class)).data.userInfo;
        AddFragmentActivity activity = open("邀请码");
        EditText code = activity.findViewById(R.id.invite_code_et);
        TextView submit = activity.findViewById(R.id.submit_tv);

        code.setText("QX8K2");
        // A five-character code leaves the submit button unselected.
        assertFalse(submit.isSelected());
        code.setText("ZZZZZZ");
        // "ZZZZZZ" is six characters but unknown to the server. The reply is a "邀请码不存在" toast, and
        // the screen stays open.
        submit.performClick();
        StandInServer.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("邀请码不存在", toast());
        assertFalse(activity.isFinishing());

        // "QX8K2M" is accepted. The screen finishes itself and shows "填写成功", so waiting on
        // isFinishing is enough before reading the toast.
        code.setText("QX8K2M");
        submit.performClick();
        StandInServer.until(activity::isFinishing);
        assertEquals("填写成功", toast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anInviteCodeIsPastedOrScannedFromAnAlbumPicture() throws Exception {
        server.logIn(StandInServer.USER1);
        // The share link is fetched with USER1's token before switching to USER2. USER2 then
        // enters the code carried in USER1's link.
        String link = ((ShareInfoResponse) ask("api/wechatgather/getflAppWebShare?token=seed-token-1", null, ShareInfoResponse.class)).info.shareUrl;
        server.logIn(StandInServer.USER2);
        AddFragmentActivity activity = open("邀请码");
        EditText code = activity.findViewById(R.id.invite_code_et);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip with a trailing "!" is not pasted at all. A plain six-character code is pasted
        // as-is.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "QX8K2M!"));
        activity.findViewById(R.id.paste_tv).performClick();
        assertEquals("", code.getText().toString());
        clipboard.setPrimaryClip(ClipData.newPlainText("", "HV3P9T"));
        activity.findViewById(R.id.paste_tv).performClick();
        assertEquals("HV3P9T", code.getText().toString());

        activity.findViewById(R.id.invite_code_iv).performClick();
        // Clicking the scan icon starts the scanner for a result with request code 11002, and the
        // same intent is later used to deliver that result.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11002, scan.requestCode);
        // Every media source gets info with a 200 ms duration, because ShadowMediaPlayer rejects
        // data sources it has no info for when the scanner loads a sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        CaptureActivity scanner = open(CaptureActivity.class, scan.intent);
        scanner.findViewById(R.id.btn_album).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        File picture = new File(folder.getRoot(), "poster.jpg");
        // The album picture is a QR code of USER1's share link written by QrCodeUtil.
        assertTrue(QrCodeUtil.saveQrCode(link, null, picture.getPath()));
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        StandInServer.until(scanner::isFinishing);
        // The scanner's own result code and intent are passed back by hand. The code field then
        // shows QX8K2M, taken from the link.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("QX8K2M", code.getText().toString());
        // A scan result whose "qr_scan_result" URL carries no code leaves the field as it is and
        // shows "未识别到邀请码".
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", "http://app.example/"));
        assertEquals("未识别到邀请码", toast());
    }

    @Test
    public void copiedTextIsSearchedWhenAPageRegainsFocusButTheInviteCodePageKeepsIt() {
        String copied = "每日坚果30袋 https://s.click.example/tb/600005";
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", copied));
        // idleFor advances the main looper by two seconds, so any clipboard check posted after the
        // focus change has run before the asserts.
        open("邀请码").onWindowFocusChanged(true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The invite-code screen starts no service and leaves the clipboard text in place.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(copied, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        open("客服").onWindowFocusChanged(true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Any other screen starts a TBLM_SEARCH service with the copied text as SEARCH_KWD. It
        // then clears the clipboard to an empty string.
        Intent search = shadowOf(app).getNextStartedService();
        assertEquals("TBLM_SEARCH", search.getAction());
        assertEquals(copied, search.getStringExtra("SEARCH_KWD"));
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void feedbackWithAPictureIsKeptByTheServer() throws Exception {
        server.logIn(StandInServer.USER1);
        AddFragmentActivity activity = open("意见反馈");
        TextView submit = activity.findViewById(R.id.submit_tv);
        // With the text box still empty, submitting opens no dialog at all.
        submit.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        RecyclerView pictures = activity.findViewById(R.id.face_recycler);
        pictures.getChildAt(0).findViewById(R.id.face_add_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chose_photo_tv).performClick();
        // Without storage permission, choosing a photo only shows this toast and starts no picker.
        assertEquals("权限被您关闭，请在APP设置中，开启相应权限", toast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Turned on in 账号设置: its 相册 switch asks for the permissions, and the screen marks them on as it comes back.
        ActivityController<ZhangHaoBDActivity> settings = Robolectric.buildActivity(ZhangHaoBDActivity.class).setup();
        server.closeAfter(settings);
        settings.get().findViewById(R.id.xiangce_iv).performClick();
        // The permissions are granted before pause().resume(), so that the resume sees them
        // granted; the other order would leave the switch off.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.pause().resume();
        pictures.getChildAt(0).findViewById(R.id.face_add_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chose_photo_tv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = folder.newFile("shot.png");
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        // The pick result arrives as a file URI; idle runs the work it posts on the main looper
        // before the list is checked.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Two items, the picked picture and the add tile. Only the picture's face_book_pic is
        // visible; the add tile at index 1 hides it.
        assertEquals(2, pictures.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, pictures.getChildAt(0).findViewById(R.id.face_book_pic).getVisibility());
        assertEquals(View.GONE, pictures.getChildAt(1).findViewById(R.id.face_book_pic).getVisibility());

        ((EditText) activity.findViewById(R.id.face_et)).setText("闪退了");
        // Resetting clears the earlier permission toast, so the wait below stops only on the toast
        // the submit produces.
        ShadowToast.reset();
        submit.performClick();
        StandInServer.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("意见提交成功,请耐心等待处理", toast());
        // After a successful submit the list shrinks back to the add tile alone.
        assertEquals(1, pictures.getAdapter().getItemCount());
        // The upload is read back from the server as text and compared with the picked file
        // decoded the same way as UTF-8. Both sides pass through String, so the check compares
        // decoded text rather than raw bytes.
        String kept = (String) ask("uploads/feedback0_shot.png", null, String.class);
        assertEquals(new String(Files.readAllBytes(picture.toPath()), StandardCharsets.UTF_8), kept);
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRebuiltIsAdded() {
        KvStore.putBool("permission", true); // as 账号设置 turns it on
        // Both the saved flag and the granted CAMERA permission are in place, so the camera choice
        // goes straight to ACTION_IMAGE_CAPTURE.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<AddFragmentActivity> screen = Robolectric.buildActivity(AddFragmentActivity.class,
                new Intent(app, AddFragmentActivity.class).putExtra("type", "意见反馈")).setup();
        server.closeAfter(screen);
        ((RecyclerView) screen.get().findViewById(R.id.face_recycler)).getChildAt(0).findViewById(R.id.face_add_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.carame_tv).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        screen.recreate(); // the system rebuilt the screen while the camera was open
        // The camera returns RESULT_OK with a null intent. The photo can therefore only be found
        // through state that the rebuilt screen kept across recreate, and two items prove it was
        // added.
        shadowOf(screen.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, ((RecyclerView) screen.get().findViewById(R.id.face_recycler)).getAdapter().getItemCount());
    }

    /** A goods record as ProductDetailsActivity sends it. */
    private static void record(String path, String infoKey, String item, String title) {
        Map<String, String> goods = new HashMap<>();
        // Every display field is set to "1" except title and shop_type, so only the titles tell
        // the records apart.
        for (String key : new String[]{"mainpic", "shop_name", "couponPrice", "fanli", "butiePrice", "originalPrice", "monthSales"}) {
            goods.put(key, "1");
        }
        goods.put("title", title);
        goods.put("shop_type", "天猫");
        Map<String, String> params = new HashMap<>();
        params.put("platform", "tb");
        // The goods map goes as URL-encoded JSON under infoKey, which is ZJInfo for footprints and
        // SCInfo for the collection. The token needs a logged-in userInfo, so call record only
        // after logIn.
        params.put(infoKey, URLEncoder.encode(new JSONObject(goods).toString()));
        params.put("item", item);
        params.put("token", MyApplication.getInstance().userInfo.token);
        ask("api/v2/pastrecords/" + path, params, ShareInfoResponse.class);
    }

    /**
     * Returns the text of each row currently laid out, in screen order. An item row has title_tv;
     * a day header row has none and gives its date_tv text instead.
     */
    private static List<String> titles(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title_tv);
            titles.add(title != null ? title.getText().toString() : ((TextView) list.getChildAt(i).findViewById(R.id.date_tv)).getText().toString());
        }
        return titles;
    }

    @Test
    public void footprintsAndCollectionAreGroupedByDayAndDeletedBySelection() {
        server.logIn(StandInServer.USER1);
        record("addusermefootprintgoods", "ZJInfo", "600001", "坚果");
        record("addusermefootprintgoods", "ZJInfo", "600002", "面膜");
        record("gathergoodslog", "SCInfo", "600003", "耳机");
        record("gathergoodslog", "SCInfo", "600004", ""); // a goods without a title
        // The header is expected to show the current date as yyyy-MM-dd, since all four records
        // are made during the test.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());

        AddFragmentActivity activity = open("我的足迹");
        ExpandableListView list = activity.findViewById(R.id.footprint_elv);
        StandInServer.until(() -> list.getChildCount() == 3);
        // One day header, then the items newest first: 面膜 was recorded after 坚果, so it comes above
        // it.
        assertEquals(Arrays.asList(today, "面膜", "坚果"), titles(list));
        TextView delete = activity.findViewById(R.id.delete_tv);
        list.getChildAt(1).findViewById(R.id.select_tv).performClick();
        // Clicking the same row twice toggles it back off, so only 面膜 stays selected and the
        // button reads "删除(1)".
        list.getChildAt(2).findViewById(R.id.select_tv).performClick();
        list.getChildAt(2).findViewById(R.id.select_tv).performClick();
        assertEquals("删除(1)", delete.getText().toString());
        delete.performClick();
        // Deleting removes the selected row and resets the counter to 删除(0).
        StandInServer.until(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList(today, "坚果"), titles(list));
        assertEquals("删除(0)", delete.getText().toString());

        AddFragmentActivity collection = open("我的收藏");
        ExpandableListView collected = collection.findViewById(R.id.footprint_elv);
        StandInServer.until(() -> collected.getChildCount() == 3);
        // The untitled goods, recorded last, comes first and shows an empty title.
        assertEquals(Arrays.asList(today, "", "耳机"), titles(collected));
    }
}
