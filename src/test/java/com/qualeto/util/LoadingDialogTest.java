/*
 * Checks that LoadingDialog keeps at most one static loading dialog. A second show while one is
 * visible reuses it instead of creating another, and after dismiss a later show displays a dialog
 * again.
 */
package com.qualeto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.qualeto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void showsOneLoadingDialogUntilDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog.show(activity, "加载中...");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("加载中...", ((TextView) dialog.findViewById(R.id.dialog_loading_text)).getText().toString());

        LoadingDialog.show(activity, "again");
        // The second call with "again" creates no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        LoadingDialog.dismiss();
        assertFalse(dialog.isShowing());
        LoadingDialog.show(activity, "again");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The final dismiss leaves the static dialog closed, so nothing stays showing after this
        // test.
        LoadingDialog.dismiss();
    }
}
