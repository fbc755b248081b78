/*
 * Tests ApkUpdater's download by running downloadRunnable directly on the test thread, then idling
 * the main looper to run what it posted. One test serves a 5000-byte body from a JDK HttpServer on
 * a free port and expects high progress, a closed dialog, no saved APK and no install screen. The
 * other points at a port where nothing answers and expects the dialog closed.
 */
package com.qualeto.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdaterTest {

    @Test
    public void aDownloadThatIsNotThisAppIsThrownAwayUninstalled() throws Exception {
        // The body is all zeros, so it is not a package of this app and no install screen may
        // follow.
        byte[] body = new byte[5000];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // The declared length matches the body exactly.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Created ahead of time so the download has a folder to write into.
            new File(FileUtils.storageDir).mkdirs();
            ApkUpdater updater = new ApkUpdater(activity);
            updater.apkUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
            updater.progressDialog = new AlertDialog.Builder(activity).show();
            updater.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            updater.progressText = new TextView(activity);

            // This runs synchronously, so by the next line the download has finished and only its
            // main-thread posts remain.
            updater.downloadRunnable.run();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(updater.progressBar.getProgress() > 90);
            assertFalse(updater.progressDialog.isShowing());
            assertFalse(new File(FileUtils.storageDir + "淘享惠.apk").exists());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFailedDownloadClosesItsProgressDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApkUpdater updater = new ApkUpdater(activity);
        updater.apkUrl = "http://127.0.0.1:1/app.apk"; // nothing answers
        updater.progressDialog = new AlertDialog.Builder(activity).show();
        updater.downloadRunnable.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(updater.progressDialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
