/*
 * Tests the QR scanner screen with a camera frame that holds a code and with an album picture that
 * holds none. The first test calls surfaceCreated by hand to open the camera through the
 * CameraManager singleton, then tries the flash before and after the shadow camera offers torch.
 * It feeds a frame it built to the preview callback and expects the screen to finish with the
 * decoded text as its result. The second test writes a real PNG in native graphics mode and hands
 * it back as the album result. Decoding runs behind a progress dialog until the failure toast.
 */
package com.qualeto.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.zxing.camera.CameraManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void beepIsPlayable() {
        // ShadowMediaPlayer needs media info for each data source; every source here gets 200 ms
        // of length and no preparation delay, so the beep played after a scan can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    private static final String LINK = "http://app.example/invite.html?invite_code=QX8K2M";

    /** A preview frame from the camera stand-in: grey-level Y plane with the code in the middle, then chroma. */
    private static byte[] frameWithCode(int width, int height) throws Exception {
        // QRCodeWriter scales the code and its quiet zone to fill the 110 by 110 matrix.
        BitMatrix code = new QRCodeWriter().encode(LINK, BarcodeFormat.QR_CODE, 110, 110);
        // A full luminance plane of width*height bytes, then half as many chroma bytes as camera
        // previews carry; for 640x480 that is 307200 + 153600 = 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // Everything starts at 0xff, so the Y plane is white; only Y is drawn on below.
        Arrays.fill(frame, (byte) 0xff);
        // Centres the code with integer division, e.g. a 640-wide frame gives left = (640 - 110) /
        // 2 = 265; the frame must be at least 110 each way.
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Dark modules become luminance 0 at row top+y, with a stride of the frame width.
                if (code.get(x, y)) frame[(top + y) * width + left + x] = 0;
            }
        }
        return frame;
    }

    @Test
    public void aPreviewFrameWithACodeEndsAsTheScanResult() throws Exception {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity activity = controller.get();
        SurfaceHolder holder = ((SurfaceView) activity.findViewById(R.id.scanner_view)).getHolder();
        // Robolectric creates no real surface, so the callback is invoked directly; it opens the
        // camera and starts the preview.
        activity.surfaceCreated(holder);
        CameraManager camera = CameraManager.get();
        assertTrue(camera.previewing);
        activity.findViewById(R.id.btn_flash).performClick();
        // The shadow camera offers no flash modes at first, so the toggle is refused with a toast.
        assertEquals("暂时无法开启闪光灯", ShadowToast.getTextOfLatestToast());
        Camera.Parameters parameters = camera.camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes("off", "torch");
        // Once torch is listed as supported, the second click turns it on.
        camera.camera.setParameters(parameters);
        activity.findViewById(R.id.btn_flash).performClick();
        assertEquals("torch", camera.camera.getParameters().getFlashMode());

        // The frame is built at the camera's own preview size so its layout matches what the
        // decoder reads.
        Camera.Size size = camera.camera.getParameters().getPreviewSize();
        shadowOf(camera.camera).invokePreviewCallback(frameWithCode(size.width, size.height));
        // Decoding runs off the main thread, so the test waits for the screen to finish.
        StandInServer.until(activity::isFinishing);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(LINK, shadow.getResultIntent().getStringExtra("qr_scan_result"));
        assertNotNull(activity.viewfinderView.resultBitmap);
        controller.pause();
        // Pausing releases the camera and clears CameraManager's field.
        assertNull(camera.camera);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAlbumPictureWithoutACodeLeavesTheScannerOpen() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        activity.findViewById(R.id.btn_album).performClick();
        // Takes the album pick request so it can be answered below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File blank = folder.newFile("blank.png");
        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // A plain white 200x200 picture, which holds no code.
        white.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(blank));
        // Delivers RESULT_OK with the file's URI as if the user had picked it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(blank)));
        assertTrue(activity.progressDialog.isShowing()); // decoding runs off the main thread
        StandInServer.until(() -> "识别失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // A failed decode keeps the scanner open and dismisses the dialog.
        assertFalse(activity.progressDialog.isShowing());
    }
}
