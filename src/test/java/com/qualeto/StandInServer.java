/*
 * A JUnit rule that does its setup in a fixed order before each test. It drops the default
 * EventBus, re-reads FileUtils' storage folder for this test, starts an ApiServer on a free port
 * and sets API_BASE to it. Afterwards it destroys the kept screens, clears the property and stops
 * the server. Tests drive asynchronous replies with until, which pumps the main looper. logIn
 * builds on it to fetch a seed user and store it as the current user both in memory and in
 * KvStore.
 */
package com.qualeto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.qualeto.app.MyApplication;
import com.qualeto.model.UserInfo;
import com.qualeto.model.UserResponse;
import com.qualeto.server.ApiServer;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.FileUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.KvStore;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in API server on a free port and points the app at it (HttpUtils' setting);
 * logIn makes one of its seed users the app's logged-in user, as WXLoginActivity does; screens
 * handed to closeAfter are destroyed when the test ends.
 */
public class StandInServer extends ExternalResource {
    /** Seed user 1: phone, Alipay and Taobao bound, 350 coins, balance 25.5. */
    public static final String USER1 = "seed-union-1";
    /** Seed user 2: nothing bound, invited by user 1. */
    public static final String USER2 = "seed-union-2";
    public ApiServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        // Screens an earlier test left open stay subscribed to the app's bus: each test starts on a new one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Nulling the static field makes the next EventBus.getDefault() build a fresh bus, which
        // drops every earlier subscriber.
        bus.set(null, null);
        // FileUtils keeps the files folder of the first test that loaded it; each test has its own.
        FileUtils.storageDir = FileUtils.getStorageDir() + File.separator;
        // Port 0 lets the server take any free port, and port() gives the number that the URL
        // below is built from.
        server = new ApiServer(0);
        System.setProperty(HttpUtils.API_BASE, "http://127.0.0.1:" + server.port());
    }

    @Override
    protected void after() {
        // Screens are destroyed in the order they were opened, before the property is cleared and
        // the server stops.
        for (ActivityController<?> screen : opened) screen.destroy();
        System.clearProperty(HttpUtils.API_BASE);
        server.stop();
    }

    /** Keeps the screen to destroy at the test's end, so that none stays on the app's EventBus. */
    public <T extends Activity> ActivityController<T> closeAfter(ActivityController<T> screen) {
        opened.add(screen);
        return screen;
    }

    /** Installs an app of this package name on the device, as its own installer would. */
    public static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** Points the app back at the stand-in, or at a port where nothing answers, as when the network is down. */
    public void network(boolean up) {
        // Port 1 on loopback normally has no listener, so requests fail and reach onError instead
        // of being answered.
        System.setProperty(HttpUtils.API_BASE, "http://127.0.0.1:" + (up ? server.port() : 1));
    }

    /** Runs the main looper until done holds: requests answer from other threads. */
    public static void until(BooleanSupplier done) {
        // Runs at most 1000 rounds of idle plus a 10 ms sleep, about ten seconds, before the final
        // check fails the test with "timed out".
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the loop delivers replies that were posted after the last check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    public UserInfo logIn(String unionId) {
        // A one-element array lets the anonymous callback store the user that this method reads
        // after waiting.
        final UserInfo[] user = new UserInfo[1];
        HttpUtils httpUtils = new HttpUtils();
        // With API_BASE set, this request goes to the local ApiServer, so only the path and the
        // unionid query matter.
        httpUtils.url = "http://shop.example/api/wechatgather/getWechatUser?unionid=" + unionId;
        httpUtils.responseClass = UserResponse.class;
        httpUtils.readTimeout = 5000;
        httpUtils.get(new BaseCallback() {
            @Override
            public void onSuccess(Object o) {
                user[0] = ((UserResponse) o).data.userInfo;
            }

            @Override
            public void onError(String message) {
                // Turns a failed lookup into a test failure instead of leaving until to time out
                // silently.
                throw new AssertionError(message);
            }
        });
        until(() -> user[0] != null);
        // Sets both the in-memory user and the stored copy, so code reading either one sees the
        // same logged-in user.
        MyApplication.getInstance().userInfo = user[0];
        KvStore.putObject(user[0]);
        return user[0];
    }
}
