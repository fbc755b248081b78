/*
 * Runs the scanning loop between the main thread and a private decode thread. The constructor
 * starts DecodeThread, starts the preview and sends the first preview frame straight to the decode
 * thread's handler. Each frame comes back to this handler as decode_succeeded or decode_failed. A
 * failure requests exactly one more frame, while a success shows the thumbnail, optionally beeps,
 * and finishes the activity with the text under "qr_scan_result". Auto-focus also runs in a loop
 * through this handler, but only while the state is PREVIEW.
 */
package com.qualeto.zxing.decoding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.qualeto.R;
import com.qualeto.view.activity.CaptureActivity;
import com.qualeto.zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 扫码界面的主线程 Handler：预览帧交给解码线程，解出的结果带着提示音作为 "qr_scan_result" 返回，
 * 没解出则再要下一帧
 */
public final class CaptureActivityHandler extends Handler {
    public enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureActivity activity;
    public final DecodeThread decodeThread;
    public State state;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper, so the activity and its views are only touched on the UI
        // thread, even though the decode thread posts the results.
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(decodeFormats, characterSet);
        // The thread must be started before the next line, because getHandler blocks until run()
        // has created the decode handler.
        decodeThread.start();
        state = State.PREVIEW;
        CameraManager.get().startPreview();
        // Frames go straight to the decode thread, while focus results come back here. Only one
        // frame is in flight at a time.
        CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
        activity.resetViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // 只在预览中继续对焦
            if (state == State.PREVIEW) {
                // Once the state leaves PREVIEW, the focus loop stops because no new request is
                // made.
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            // The thumbnail is drawn on the viewfinder before the activity finishes.
            activity.viewfinderView.resultBitmap = message.getData().getParcelable("barcode_bitmap");
            activity.viewfinderView.invalidate();
            if (activity.playBeep && activity.beepPlayer != null) {
                activity.beepPlayer.start();
            }
            Intent intent = new Intent();
            intent.putExtra("qr_scan_result", ((Result) message.obj).getText());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (message.what == R.id.decode_failed) {
            // Requesting one frame per failed attempt means frames never pile up while decoding is
            // slow.
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    /**
     * 解码线程：R.id.decode 的一帧（arg1 宽，arg2 高，obj 数据）只解取景框那一块，R.id.quit 结束线程
     */
    public final class DecodeThread extends Thread {
        private final MultiFormatReader reader = new MultiFormatReader();
        /**
         * Released once the decode handler exists, so getHandler never returns a handler from
         * before the looper is ready.
         */
        private final CountDownLatch handlerReady = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(Vector<BarcodeFormat> decodeFormats, String characterSet) {
            Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
            // 未指定格式时只认二维码
            if (decodeFormats == null || decodeFormats.isEmpty()) {
                decodeFormats = new Vector<>();
                // When the caller gives no formats, or an empty list, only QR codes are decoded.
                decodeFormats.add(BarcodeFormat.QR_CODE);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            if (characterSet != null) {
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
            reader.setHints(hints);
        }

        public Handler getHandler() {
            try {
                handlerReady.await();
            } catch (InterruptedException e) {
            }
            // The handler can still be null here if the wait was interrupted before run() created
            // it.
            return handler;
        }

        @Override
        public void run() {
            // The looper must be prepared before the Handler is built, so the handler is bound to
            // this thread's looper.
            Looper.prepare();
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == R.id.decode) {
                        decode((byte[]) message.obj, message.arg1, message.arg2);
                    } else if (message.what == R.id.quit) {
                        // Quitting the looper ends Looper.loop() in run(), and with it the thread.
                        Looper.myLooper().quit();
                    }
                }
            };
            // The latch is released only after `handler` has been assigned, which is what allows
            // getHandler to return.
            handlerReady.countDown();
            Looper.loop();
        }

        private void decode(byte[] data, int width, int height) {
            PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
            Result result = null;
            try {
                // A ReaderException, including the case where no code is found, leaves the result
                // null, and that is reported as decode_failed.
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
            } finally {
                // Resetting after every attempt, whether it succeeded or not, clears the reader's
                // state before the next frame.
                reader.reset();
            }
            if (result != null) {
                // Targeting the outer handler delivers the result to the main thread.
                Message message = Message.obtain(CaptureActivityHandler.this, R.id.decode_succeeded, result);
                Bundle bundle = new Bundle();
                // The thumbnail is rendered from the cropped frame region only, not the whole
                // preview frame.
                bundle.putParcelable("barcode_bitmap", Bitmap.createBitmap(source.renderThumbnail(),
                        source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
                message.setData(bundle);
                message.sendToTarget();
            } else {
                Message.obtain(CaptureActivityHandler.this, R.id.decode_failed).sendToTarget();
            }
        }
    }
}
