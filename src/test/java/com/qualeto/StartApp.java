/*
 * Plays the host for the app. It first builds the launcher activity, or the one named by
 * start.activity. Then, in 250 ms steps of looper time for start.seconds, it starts the next
 * activity or IntentService the app asked for and reports any newly shown dialog. Every screen
 * goes through show; the test fails only if nothing was shown.
 */
package com.qualeto;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way the launcher does, under Robolectric, with the stand-in API server running
 * and the app pointed at it: MyApplication, then the launcher activity. It plays the host's part and
 * no more: each activity or service the app starts is started in turn, for start.seconds of app
 * time. It prints each screen that comes up with its visible text, and saves a picture of it under
 * target/screens/. start.activity (a class name) and start.extras (key=value,...) start another
 * activity instead. Run it as the README says: mvn -q test -Dtest=StartApp [-Dstart.activity=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public StandInServer server = new StandInServer();
    private final List<String> screens = new ArrayList<>();

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        // Splitting an empty property gives one empty string, which has no '=' and is skipped.
        // Only the first '=' separates key from value, so a=b=c puts key a with value b=c.
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        Activity top = launch(intent);
        Object shownDialog = null;
        long seconds = Long.getLong("start.seconds", 8);
        // Four 250 ms steps per second, so the default of 8 seconds gives 32 steps.
        for (int step = 0; step < seconds * 4; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The short real sleep lets background threads, such as HTTP requests, post their
            // results before the next idle.
            Thread.sleep(20);
            // Only one started activity and one service are taken per step, so a burst of starts
            // is handled over the following steps.
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent with no component is printed but not built; only explicit intents are
            // launched here.
            if (next != null && next.getComponent() == null) {
                System.out.println("== intent " + next.getAction() + " " + next.getDataString() + " (no screen of this app)");
            } else if (next != null) {
                top = launch(next);
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                // Only IntentService subclasses are accepted; asSubclass throws ClassCastException
                // for any other service.
                Class<?> type = Class.forName(service.getComponent().getClassName());
                System.out.println("== service " + type.getSimpleName() + " " + service.getAction());
                Robolectric.buildService(type.asSubclass(IntentService.class), service).create().startCommand(0, 1);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog gives only the newest dialog, and the identity check stops the same
            // one from being reported on every step.
            if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
                shownDialog = dialog;
                show("dialog over " + top.getClass().getSimpleName(), dialog.getWindow().getDecorView());
            }
        }
        assertFalse(screens.isEmpty());
    }

    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // One second of looper time, a real pause and another idle let startup timers and network
        // replies land before the screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        show(type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    /** Prints the screen's visible text and saves a picture of it. */
    private void show(String title, View root) throws Exception {
        screens.add(title);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== screen " + screens.size() + ": " + title);
        System.out.println("   " + String.join(" | ", texts));
        // A view that was never laid out has size 0, which createBitmap does not accept, so each
        // side is at least 1.
        int width = Math.max(1, root.getWidth()), height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The running count prefixes the name, so files sort in display order; the third screen, a
        // MainActivity, goes to 03-MainActivity.png. Spaces in dialog titles become underscores.
        File file = new File("target/screens", String.format("%02d-%s.png", screens.size(), title.replace(' ', '_')));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getPath());
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are flattened so each screen's texts stay on one printed line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
