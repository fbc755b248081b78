/*
 * Drives InviteFriendActivity under Robolectric against the tables held in the StandInServer rule,
 * opening the screen with or without a "type" extra and polling views until asynchronous loads
 * land. The first test checks the friend list and the reward claim, including that a reload keeps
 * one row after a friend without an order is added. The second checks the poster's QR link, the
 * storage-permission gate and the share panel. The third covers the rules dialog, the once-a-day
 * invite panel and the unclaimed-reward reminder, which starts this screen again with type
 * "jiangli".
 */
package com.qualeto.view.activity;

import static com.qualeto.view.activity.GoodsShareActivityTest.decodeQr;
import static com.qualeto.view.activity.GoodsShareActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualeto.PostedPayloads;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.server.ApiServer;
import com.qualeto.app.MyApplication;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.ImageSaveUtil;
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

import java.io.File;

/**
 * Native graphics mode lets the poster's QR bitmap hold real pixels, which decodeQr reads back
 * into the invite link.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteFriendActivityTest {
    /**
     * A new rule instance per test; every screen built by open is passed to its closeAfter.
     */
    @Rule
    public StandInServer api = new StandInServer();


    /**
     * The "type" extra is added only when non-null: null opens the plain friend list, while
     * "createHb" opens the poster mode used by the second test.
     */
    private InviteFriendActivity open(String type) {
        Intent intent = new Intent(MyApplication.getInstance(), InviteFriendActivity.class);
        if (type != null) intent.putExtra("type", type);
        ActivityController<InviteFriendActivity> screen = Robolectric.buildActivity(InviteFriendActivity.class, intent).setup().visible();
        api.closeAfter(screen);
        return screen.get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The state shown on the first row of the list, once the list has one. */
    private static String firstRowState(InviteFriendActivity screen) {
        RecyclerView list = screen.findViewById(R.id.invite_recycleview);
        // Returns an empty string while the list has no children yet, so a polling condition can
        // compare it without an index failure.
        return list.getChildCount() == 0 ? "" : text(list.getChildAt(0).findViewById(R.id.invite_statue_tv));
    }

    @Test
    public void listsTheInvitedFriendAndClaimsTheRewardTheirOrderEarned() {
        api.logIn(StandInServer.USER1);
        InviteFriendActivity screen = open(null);
        // The friend count, reward count and first row are polled together, so the test waits
        // until all of them show USER1's one friend with an earned reward.
        StandInServer.until(() -> text(screen.findViewById(R.id.my_friends_tv)).equals("1") && text(screen.findViewById(R.id.jiangli_tv)).equals("1")
                && firstRowState(screen).equals("邀请成功"));
        View row = ((RecyclerView) screen.findViewById(R.id.invite_recycleview)).getChildAt(0);
        assertEquals("小惠", text(row.findViewById(R.id.invite_nick_tv)));
        assertEquals("注册时间：2026-12-01 12:00", text(row.findViewById(R.id.invite_time_tv)));
        assertEquals("1", text(screen.findViewById(R.id.my_r_friends_tv)));

        // After the reward button is tapped, the row's state changes to the claimable text, and
        // the next wait watches for that change.
        screen.findViewById(R.id.receive_reward_but).performClick();
        StandInServer.until(() -> firstRowState(screen).equals("立即领取"));
        // The new user copies every field of the second users row and changes only user_id.
        ApiServer.Row newcomer = new ApiServer.Row();
        newcomer.putAll(api.server.tables.get("users").get(1));
        newcomer.put("user_id", 90001L); // a second friend of user 1's, with no order yet
        api.server.tables.get("users").add(newcomer);
        // This marks a moment one second ahead, and the wait below passes that moment so the
        // asynchronous reload can settle before the row count is read.
        long answered = System.currentTimeMillis() + 1000;
        screen.loadInviteList(); // the invite list's answer to a pull, arriving after the rewards'
        StandInServer.until(() -> System.currentTimeMillis() > answered);
        // The list still has one row, so the friend without an order is not added by the reload.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.invite_recycleview)).getAdapter().getItemCount());
        // Payloads are recorded only from here until stop(), so last() reflects what the claim
        // posted.
        PostedPayloads posted = new PostedPayloads();
        ((RecyclerView) screen.findViewById(R.id.invite_recycleview)).getChildAt(0).findViewById(R.id.invite_statue_tv).performClick();
        StandInServer.until(() -> firstRowState(screen).equals("已领取"));
        posted.stop();
        // The claim shows a dialog with "+200", drops the reward counter to 0 and posts
        // "userInfo".
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals("+200", text(done.findViewById(R.id.dialog_add_tv)));
        assertEquals("0", text(screen.findViewById(R.id.jiangli_tv)));
        assertEquals("userInfo", posted.last().title);
        // Logging in again reads USER1's golds back: 350 before the claim, as the 我的 page in
        // MainActivityTest shows, plus the 200 claimed gives 550.
        assertEquals(550, (int) api.logIn(StandInServer.USER1).golds);
    }

    @Test
    public void thePosterCarriesTheInviteLinkAndIsShared() throws Exception {
        // External storage is marked mounted so that saving the poster can write into the DCIM
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        api.logIn(StandInServer.USER1);
        // In "createHb" mode the QR image is set asynchronously, so the test waits for a drawable
        // before decoding it.
        InviteFriendActivity screen = open("createHb");
        ImageView qr = screen.findViewById(R.id.create_qr_iv);
        StandInServer.until(() -> qr.getDrawable() != null);
        assertEquals("https://app.example/invite.html?invite_code=QX8K2M", decodeQr(qr));
        assertEquals("立即分享", text(screen.findViewById(R.id.invite_friend_but)));

        // Until the "permission" flag is stored and the storage permission is granted, a tap only
        // shows the permission-off toast.
        screen.findViewById(R.id.invite_friend_but).performClick();
        assertEquals("权限被您关闭，请在APP设置中，开启相应权限", toast());
        KvStore.putBool("permission", true);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.invite_friend_but).performClick();
        // In poster mode the panel hides the QQ and create-poster entries, and the chat-share
        // entry only reports that its client is not installed.
        Dialog panel = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, panel.findViewById(R.id.qq_share_tv).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.create_hb_tv).getVisibility());
        panel.findViewById(R.id.wx_share_tv).performClick();
        assertEquals("手机未安装微信APP客户端", toast());

        // Saving to the album writes exactly one image file into the DCIM directory and toasts
        // success.
        screen.findViewById(R.id.invite_friend_but).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_xiangce_tv).performClick();
        assertEquals("保存成功", toast());
        assertEquals(1, new File(ImageSaveUtil.getDcimDirectory()).listFiles().length);
    }

    @Test
    public void rulesInvitePanelAndRewardReminderLeadToTheirScreens() {
        // USER2 has no invited friends, so the count reads 0 and the empty-state text is visible.
        api.logIn(StandInServer.USER2);
        InviteFriendActivity screen = open(null);
        StandInServer.until(() -> text(screen.findViewById(R.id.my_friends_tv)).equals("0"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_friend_tv).getVisibility());
        assertEquals("你还未邀请好友哦~", text(screen.findViewById(R.id.no_friend_tv)));

        // The title's right text opens the rules dialog, whose body must equal
        // shareDialog.inviteRules, and its close icon dismisses it.
        screen.findViewById(R.id.title_right_tv).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertEquals(screen.shareDialog.inviteRules, text(rules.findViewById(R.id.rule_content_tv)));
        rules.findViewById(R.id.dialog_close_iv).performClick();
        assertFalse(rules.isShowing());

        screen.findViewById(R.id.invite_friend_but).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        // A missing key would read as the default true, so reading false proves that closing the
        // panel stored false under today's date key.
        panel.findViewById(R.id.dialog_close_iv).performClick();
        assertFalse(KvStore.getBoolOrDefault(CommonUtils.formatNow("yyyy-MM-dd"), true));
        screen.findViewById(R.id.invite_friend_but).performClick();
        // The reference from the first tap is still checked, so the second tap reshows that same
        // dialog, and outside poster mode its save-to-album entry is hidden.
        assertEquals(View.GONE, panel.findViewById(R.id.save_xiangce_tv).getVisibility());
        panel.findViewById(R.id.create_hb_tv).performClick();
        assertEquals("createHb", shadowOf(screen).getNextStartedActivity().getStringExtra("type"));

        // MainActivity's reminder of unclaimed rewards
        screen.shareDialog.showFirstJiangliDialog(2);
        screen.shareDialog.show();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertEquals("您有2个邀请奖励待领取", text(reminder.findViewById(R.id.jiangli_count_tv)));
        reminder.findViewById(R.id.to_get_tv).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InviteFriendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("jiangli", next.getStringExtra("type"));
    }
}
