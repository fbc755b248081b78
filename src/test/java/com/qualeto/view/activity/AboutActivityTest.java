/*
 * Drives AboutActivity against the StandInServer rule. It shows the installed version, asks the
 * server for the latest version when the version row is clicked, and opens WebViewActivity with a
 * title and URL for each agreement row. A newer server version brings up an update dialog; an
 * equal one brings up a toast instead.
 */
package com.qualeto.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qualeto.R;
import com.qualeto.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Reads the text of a TextView found by id under any root, be it the activity's decor view, a
     * dialog's window or a toast's view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheVersionChecksForAnUpdateAndOpensTheAgreements() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", text(about.getWindow().getDecorView(), R.id.version_tv));

        // The stand-in offers 1.1: the update dialog.
        about.findViewById(R.id.version_rl).performClick();
        // The version check answers asynchronously, so the test waits until a dialog is both
        // present and showing.
        StandInServer.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", text(update.getWindow().getDecorView(), R.id.dialog_title_tv));
        assertEquals("发现新版本 1.1，是否更新？", text(update.getWindow().getDecorView(), R.id.content_tv));
        // The dialog is cancelled so that the second check starts with nothing on screen.
        update.cancel();

        // The same version as installed: not newer, so "isnew" comes back as a toast.
        server.server.seed.addProperty("version", "1.0");
        about.findViewById(R.id.version_rl).performClick();
        StandInServer.until(() -> ShadowToast.getLatestToast() != null
                && "已是最新版".equals(text(ShadowToast.getLatestToast().getView(), R.id.toast_content_tv)));
        // The latest dialog is still the cancelled update dialog, so the equal version opened no
        // new one.
        assertEquals("no second dialog", update, ShadowDialog.getLatestDialog());

        int[] rows = {R.id.rysxy_rl, R.id.rjsyfuwuxy_rl};
        String[][] pages = {{"隐私政策", "https://app.example/yszc.html"}, {"软件使用及服务协议", "https://app.example/fwxy.html"}};
        // Each row must start WebViewActivity with the matching title and url extras, checked
        // pairwise from rows and pages by index.
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i][0], page.getStringExtra("title"));
            assertEquals(pages[i][1], page.getStringExtra("url"));
        }
    }
}
