/*
 * Checks that ImageSaveUtil.captureView draws a laid-out view into a bitmap and, with its second
 * argument true, also writes one JPEG under getDcimDirectory(). It also checks that the last
 * broadcast carries that file's URI and that a "保存成功" toast appears in the custom toast layout.
 * Native graphics mode is needed so the bitmap holds real drawn pixels.
 */
package com.qualeto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.qualeto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaveUtilTest {

    @Test
    public void savesAPictureOfTheViewToTheGallery() {
        // External storage has to report as mounted before the save, or there is no DCIM directory
        // to write to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View poster = new View(RuntimeEnvironment.getApplication());
        poster.setBackgroundColor(Color.BLUE);
        // A view that was never measured and laid out has zero size, so it is given 120x80 here;
        // the pixel read at (60, 40) is then its centre.
        poster.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        poster.layout(0, 0, 120, 80);

        assertEquals(Color.BLUE, ImageSaveUtil.captureView(poster, true).getPixel(60, 40));
        File[] saved = new File(ImageSaveUtil.getDcimDirectory()).listFiles();
        // Exactly one file is expected, so the directory must hold nothing else when the test
        // starts.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        List<Intent> scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Uri.fromFile(saved[0]), scans.get(scans.size() - 1).getData()); // the gallery indexes the picture itself
        assertEquals("保存成功",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).getText().toString());
    }
}
