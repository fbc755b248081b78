/*
 * Wraps the back camera for QR scanning through a process-wide instance, which init must create
 * before get returns anything but null. The call order is openDriver, then startPreview, then
 * requestPreviewFrame and requestAutoFocus. The request calls do nothing until `previewing` is
 * true. Each request arms a callback with a Handler and a message id, and the callback delivers
 * exactly one message before disarming itself. getFramingRect and buildLuminanceSource use the
 * same screen metrics, so the on-screen frame maps onto the matching part of a preview frame.
 */
package com.qualeto.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 扫码用的相机：在预览界面上打开，按请求把一帧预览和一次对焦结果交给指定的 Handler
 */
public final class CameraManager {
    private static CameraManager cameraManager;
    private final Context context;
    private Rect framingRect;
    public Camera camera;
    public boolean previewing;
    /** 每次请求只回调一帧，解码慢时帧不会堆积 */
    public boolean useOneShotPreviewCallback = true;
    public final PreviewCallback previewCallback = new PreviewCallback();
    public final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            // Only the first call stores a context. Later calls with a different context are
            // ignored.
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * 打开后置相机，预览尺寸取最接近屏幕的一档；竖屏时预览转 90 度
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back-facing camera");
            }
            camera.setPreviewDisplay(holder);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Preview sizes are compared as width against the long side and height against the
            // short side, so the match does not depend on whether the screen is in portrait.
            int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
            int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                // Example on a 1080×2340 screen: 1920×1080 scores |1920−2340| + 0 = 420, while
                // 1280×720 scores 1060 + 360 = 1420, so 1920×1080 wins. Because the comparison is
                // strict, a tie keeps the earlier size.
                if (best == null || Math.abs(size.width - longSide) + Math.abs(size.height - shortSide)
                        < Math.abs(best.width - longSide) + Math.abs(best.height - shortSide)) {
                    best = size;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(metrics.heightPixels > metrics.widthPixels ? 90 : 0);
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            // The flag is what makes the request methods start working, and it stops startPreview
            // from being called twice.
            previewing = true;
        }
    }

    /**
     * 下一帧预览以 message（arg1 宽，arg2 高，obj 数据）发给 handler
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, message);
            // The camera clears a one-shot callback after one frame, so every new frame needs
            // another requestPreviewFrame.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusCallback.setHandler(handler, message);
            camera.autoFocus(autoFocusCallback);
        }
    }

    /**
     * 屏幕中央的正方形取景框，边长为屏幕短边的 5/8
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Example on a 1080×2340 screen: side = 1080 × 5 / 8 = 675, left = (1080 − 675) / 2 =
            // 202 and top = (2340 − 675) / 2 = 832. The rectangle is computed once and cached.
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * 取景框在预览帧里对应的那一块；竖屏时帧是横的，帧的 x 对应屏幕的 y
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        boolean portrait = metrics.heightPixels > metrics.widthPixels;
        Rect rect = getFramingRect();
        if (portrait) {
            // Swapping x and y turns the example frame (202, 832, 877, 1507) into (832, 202, 1507,
            // 877), in the landscape coordinates of the preview.
            rect = new Rect(rect.top, rect.left, rect.bottom, rect.right);
        }
        int screenX = portrait ? metrics.heightPixels : metrics.widthPixels;
        int screenY = portrait ? metrics.widthPixels : metrics.heightPixels;
        // Scaling uses integer division. For a 1920×1080 preview with screenX 2340, left = 832 ×
        // 1920 / 2340 = 682 and width = 675 × 1920 / 2340 = 553. The final false means the crop is
        // not mirrored.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left * width / screenX, rect.top * height / screenY,
                rect.width() * width / screenX, rect.height() * height / screenY, false);
    }

    public static final class PreviewCallback implements Camera.PreviewCallback {
        private Handler previewHandler;
        private int previewMessage;

        public void setHandler(Handler previewHandler, int previewMessage) {
            this.previewHandler = previewHandler;
            this.previewMessage = previewMessage;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewHandler != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
                // Clearing the handler makes a frame that arrives without a fresh setHandler do
                // nothing.
                previewHandler = null;
            }
        }
    }

    public static final class AutoFocusCallback implements Camera.AutoFocusCallback {
        private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
        private Handler autoFocusHandler;
        private int autoFocusMessage;

        public void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
            this.autoFocusHandler = autoFocusHandler;
            this.autoFocusMessage = autoFocusMessage;
        }

        /**
         * 对焦完成后隔一段时间再通知，好让 handler 再次对焦
         */
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (autoFocusHandler != null) {
                // The message's obj is the Boolean success, and it is sent 1.5 s later. Clearing
                // the handler means only a new requestAutoFocus can produce another message.
                autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
                autoFocusHandler = null;
            }
        }
    }
}
