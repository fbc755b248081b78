/*
 * Drives the app's launch path: the splash screen, then either the guide with its agreement dialog
 * on a first launch, or the main screen once the startup service has run. Robolectric records
 * started activities and services but never runs them, so each test takes the next intent from a
 * shadow and builds the target itself. StandInServer.until waits for work that finishes off the
 * main thread. The static HhyxFragment.sHasLoaded flag is one of the signals waited on, and it is
 * shared by all tests in the JVM.
 */
package com.qualeto.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.app.MyApplication;
import com.qualeto.model.UserInfo;
import com.qualeto.service.MyIntentService;
import com.qualeto.util.KvStore;
import com.qualeto.view.frament.HhyxFragment;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The rule gives each test its server; logIn returns the user it stored there.
     */
    @Rule
    public StandInServer server = new StandInServer();

    @After
    public void reset() {
        // sHasLoaded is static and would otherwise stay true into the next test, where a wait on
        // it would pass before anything loaded.
        HhyxFragment.sHasLoaded = false;
    }

    /** Starts the launcher screen and lets its one-second fade-in end. */
    private static SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock 1.1 s, 100 ms past the fade-in, so the delayed hand-off
        // the splash posts has run by the time this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return splash;
    }

    /** Runs the service the app asked for, as the system does: it must be MyIntentService's FANLI. */
    private static void runService(Intent intent) {
        assertEquals(MyIntentService.class.getName(), intent.getComponent().getClassName());
        assertEquals("FANLI", intent.getAction());
        // Runs onStartCommand with flags 0 and start id 1, as the system would after the asserts
        // confirm the target and action.
        Robolectric.buildService(MyIntentService.class, intent).create().startCommand(0, 1);
    }

    private static String toast() {
        // The app's toasts use a custom view, so the text is read from toast_content_tv inside it
        // rather than from the toast's own message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).getText().toString();
    }

    private static GuideActivity guide() {
        SplashActivity splash = splash();
        assertTrue(splash.isFinishing());
        // The splash has just finished itself; the intent it started is consumed here so the guide
        // can be built from it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(GuideActivity.class, next).setup().get();
    }

    @Test
    public void firstLaunchGoesThroughGuideAndAgreementToTheMainScreen() {
        UserInfo stored = server.logIn(StandInServer.USER1);
        MyApplication app = MyApplication.getInstance();
        // With no user in memory, the token check after agreeing proves the user was loaded again.
        app.userInfo = null;
        // The local value is 0.5 and the service later writes 0.6, so seeing 0.6 in MMKV proves
        // the service ran and saved the server's value.
        KvStore.putDouble("fanli", 0.5);
        GuideActivity guide = guide();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());

        // Declining asks again; "再次查看" brings the agreement back.
        agreement.findViewById(R.id.no_agrees_but).performClick();
        assertEquals("亲，要不要再想想", ((TextView) agreement.findViewById(R.id.dialog_content_tv)).getText().toString());
        agreement.findViewById(R.id.dialog_sure_tv).performClick();
        // Agreeing without the box ticked is refused and starts nothing.
        agreement.findViewById(R.id.agrees_but).performClick();
        assertEquals("请先勾选同意协议", toast());
        assertTrue(agreement.isShowing());
        // Refusing must leave the third-party APIs unset and no service started.
        assertNull(app.wxApi);
        assertNull(shadowOf(guide).getNextStartedService());

        ((CheckBox) agreement.findViewById(R.id.is_agree)).setChecked(true);
        agreement.findViewById(R.id.agrees_but).performClick();
        assertFalse(agreement.isShowing());
        assertTrue(app.wxApi != null && app.tencent != null);
        assertEquals(stored.token, app.userInfo.token);
        assertEquals(0.5, app.fanliRate, 0);
        runService(shadowOf(guide).getNextStartedService());
        // Reads MMKV directly to see what the service wrote, and waits for the fragment's load as
        // well.
        StandInServer.until(() -> HhyxFragment.sHasLoaded && MMKV.defaultMMKV().decodeDouble("fanli") == 0.6);

        // The enter button shows on the third page only, and opens the main screen for good.
        View enter = guide.findViewById(R.id.btn);
        assertEquals(View.GONE, enter.getVisibility());
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertTrue(guide.isFinishing());
        // With isFirst false, later launches skip the guide, which is the state the third test
        // sets up by hand.
        assertFalse(KvStore.getBoolOrDefault("isFirst", true));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningTwiceClosesTheGuide() {
        GuideActivity guide = guide();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.no_agrees_but).performClick();
        agreement.findViewById(R.id.dialog_close_tv).performClick();
        assertFalse(agreement.isShowing());
        assertTrue(guide.isFinishing());
        assertNull(MyApplication.getInstance().wxApi);
        // isFirst keeps its default, so the next launch shows the guide again.
        assertTrue(KvStore.getBoolOrDefault("isFirst", true));
    }

    @Test
    public void laterLaunchWaitsForTheServiceBeforeTheMainScreen() {
        KvStore.putBool("isFirst", false);
        SplashActivity splash = splash();
        // The splash starts nothing while the service is still to run.
        assertNull(shadowOf(splash).getNextStartedActivity());
        runService(shadowOf(splash).getNextStartedService());
        // peek leaves the intent in place, so the next line can still take it.
        StandInServer.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(HhyxFragment.sHasLoaded);
    }
}
