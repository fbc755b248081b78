/*
 * Tests GlideUtils on real PNG files in a temporary folder, drawn with native graphics, waiting on
 * the main looper while Glide decodes. One test checks that loadFitWidth sets the view's height
 * from its width and the picture's ratio, and that the disk cache sits under the app's external
 * files. The other checks that loadBitmap delivers the decoded bitmap at its own size.
 */
package com.qualeto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        // Glide is one per process; each test has its own app directories.
        Glide.tearDown();
    }

    /** Glide decodes on its own threads and answers on the main one. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. The sleep comes first to give Glide's
        // threads time before each idle.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Uri picture(int width, int height) throws Exception {
        File file = folder.newFile(width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the given size is enough, since only its dimensions matter here.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void aDetailPictureTakesTheViewsWidthAndKeepsItsShapeAndIsCachedInTheAppsFiles() throws Exception {
        FrameLayout page = new FrameLayout(activity);
        ImageView view = new ImageView(activity);
        page.addView(view, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(page);
        // Idling runs the layout pass, so the view has its 300 pixel width before the load starts.
        shadowOf(Looper.getMainLooper()).idle();

        GlideUtils.loadFitWidth(activity, picture(200, 100), view);
        waitFor(() -> view.getDrawable() != null);
        // A 200 by 100 picture in a view 300 wide keeps its 2:1 shape: 300 * 100 / 200 = 150.
        assertEquals(150, view.getLayoutParams().height);
        // CustomGlideModule keeps Glide's disk cache in the app's files.
        assertTrue(new File(activity.getExternalFilesDir(null), "imageCache/journal").exists());
    }

    @Test
    public void handsOverTheLoadedBitmap() throws Exception {
        AtomicReference<Bitmap> loaded = new AtomicReference<>();
        GlideUtils.loadBitmap(activity, picture(60, 40), loaded::set);
        waitFor(() -> loaded.get() != null);
        // The bitmap comes back at its file size of 60 by 40, not scaled.
        assertEquals(60, loaded.get().getWidth());
        assertEquals(40, loaded.get().getHeight());
    }
}
