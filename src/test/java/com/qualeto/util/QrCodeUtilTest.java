/*
 * Checks that QrCodeUtil.saveQrCode writes a JPEG that ZXing can read back to the same text, with
 * or without a logo drawn on it, and that empty content writes nothing and returns false. decode
 * loads the saved file, converts its pixels to luminance and runs the QR reader.
 */
package com.qualeto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Copies the whole bitmap row by row (stride = width) into an ARGB array, which
     * RGBLuminanceSource needs. It then binarizes the array with HybridBinarizer and decodes it;
     * an unreadable code makes QRCodeReader throw, failing the test.
     */
    private static String decode(String path) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void writesAnImageThatDecodesToTheSameText() throws Exception {
        String path = new File(folder.getRoot(), "qr.jpg").getPath();
        // The text mixes ASCII, URL query characters and Chinese, so the round trip also covers
        // non-ASCII content.
        String text = "https://www.example.com/invite?code=A1B2C3&name=淘享惠";

        assertTrue(QrCodeUtil.saveQrCode(text, null, path));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved image is 400 pixels wide.
        assertEquals(400, saved.getWidth());
        assertEquals(text, decode(path));
    }

    @Test
    public void aWatermarkedCodeStillDecodes() throws Exception {
        String path = new File(folder.getRoot(), "qr2.jpg").getPath();
        // A solid red 100x100 logo covers the middle of the code; the code must still decode
        // despite it.
        Bitmap logo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        logo.eraseColor(0xffff0000);

        assertTrue(QrCodeUtil.saveQrCode("code-123", logo, path));
        assertEquals("code-123", decode(path));
    }

    @Test
    public void emptyContentWritesNothing() {
        String path = new File(folder.getRoot(), "none.jpg").getPath();
        // Empty content returns false and no file is created at the path.
        assertFalse(QrCodeUtil.saveQrCode("", null, path));
        assertFalse(new File(path).exists());
    }
}
