/*
 * Checks that ImageSizeListener, once Fresco reports the final image, sizes the picture view to
 * the given width while keeping the image's aspect ratio, and makes the goods flipper visible. The
 * listener mutates and installs the same LayoutParams object it was given.
 */
package com.qualeto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImageSizeListenerTest {

    @Test
    public void sizesThePictureToTheWidthAndShowsTheGoodsBelow() {
        Application app = RuntimeEnvironment.getApplication();
        // Fresco must be initialized before a SimpleDraweeView can be constructed.
        Fresco.initialize(app);
        SimpleDraweeView picture = new SimpleDraweeView(app);
        ViewFlipper goods = new ViewFlipper(app);
        goods.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);

        // The ImageInfo reports 750x500 and the target width is 1080, so the height comes out as
        // 1080 * 500 / 750 = 720. The null quality info and extras are enough for this path.
        new ImageSizeListener(params, 1080, picture, goods).onFinalImageSet("1", new ImageInfo() {
            public int getWidth() {
                return 750;
            }

            public int getHeight() {
                return 500;
            }

            public QualityInfo getQualityInfo() {
                return null;
            }

            public Map<String, Object> getExtras() {
                return null;
            }
        }, null);
        // The listener sets the very params object it was handed on the picture view, not a copy.
        assertSame(params, picture.getLayoutParams());
        assertEquals(1080, params.width);
        assertEquals(720, params.height);
        assertEquals(View.VISIBLE, goods.getVisibility());
    }
}
