/*
 * Runs a camera QR scanner and an album-image QR decoder, and returns the decoded text to the
 * caller as the "qr_scan_result" extra. The camera opens only once a preview surface exists:
 * either from surfaceCreated or, when the surface survived a pause, straight from onResume. Both
 * paths go through initCamera, which builds one CaptureActivityHandler per session. onPause tears
 * that session down in a fixed order and releases the camera. Album images are decoded on a worker
 * thread, and the result is handed back to the UI thread.
 */
package com.qualeto.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qualeto.R;
import com.qualeto.util.BitmapUtil;
import com.qualeto.util.StatusBarUtil;
import com.qualeto.zxing.camera.CameraManager;
import com.qualeto.zxing.camera.FlashlightManager;
import com.qualeto.zxing.decoding.BitmapLuminanceSource;
import com.qualeto.zxing.decoding.CaptureActivityHandler;
import com.qualeto.zxing.decoding.InactivityTimer;
import com.qualeto.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {

	public CaptureActivityHandler cameraManagerHandler;
	public ViewfinderView viewfinderView;
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	public InactivityTimer inactivityTimer;
	public MediaPlayer beepPlayer;
	public boolean playBeep;
	public boolean resumed;
	private String characterSet;
	private Bitmap scannedBitmap;
	private ImageButton flashButton;
	private boolean flashOn=false;
	private Button albumButton;

	private View.OnClickListener albumClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			CaptureActivity.this.startActivityForResult(intent,100);
		}
	};
	ProgressDialog progressDialog;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 is the request code the album listener starts the picker with, so other results fall
		// through to the superclass untouched.
		if(resultCode== RESULT_OK&&requestCode==100){
			final Uri uri=data.getData();
			progressDialog=new ProgressDialog(this);
			progressDialog.setMessage("正在扫描...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			//处理扫描结果：在后台线程解码，结果回到主线程
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Result result=decodeUri(uri);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							// A null result covers a null uri and every decode exception caught in
							// decodeUri; the activity stays open and only a toast is shown.
							if (result != null) {
								Intent resultIntent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("qr_scan_result", result.getText());
								resultIntent.putExtras(bundle);
								CaptureActivity.this.setResult(RESULT_OK, resultIntent);
								CaptureActivity.this.finish();
							}else {
								Toast.makeText(CaptureActivity.this, "识别失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		StatusBarUtil.setStatusBarTransparent(this,false,null);
		setContentView(R.layout.activity_capture);
		// CameraManager must be initialised before any CameraManager.get() call in onResume,
		// initCamera or the flash listener.
		CameraManager.init(getApplication());

		viewfinderView = findViewById(R.id.viewfinder_content);
		flashButton=findViewById(R.id.btn_flash);
		flashButton.setOnClickListener(flashClickListener);
		albumButton=findViewById(R.id.btn_album);
		albumButton.setOnClickListener(albumClickListener);
		// hasSurface starts false, so the first onResume installs the surface callback instead of
		// opening the camera directly.
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}
    private View.OnClickListener flashClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				boolean suc=false;
				// Toggles between the camera's "torch" and "off" flash modes, chosen from the
				// local flashOn flag rather than read back from the camera.
				String targetMode=flashOn?"off":"torch";
				CameraManager cameraManager=CameraManager.get();
				// Flash can only change while the camera is open and previewing; otherwise suc
				// stays false and the toast is shown.
				if(cameraManager.camera!=null&&cameraManager.previewing){
					Camera.Parameters parameters=cameraManager.camera.getParameters();
					if(parameters!=null){
						List<String> supportedFlashModes=parameters.getSupportedFlashModes();
						if(supportedFlashModes!=null&&supportedFlashModes.size()!=0){
							// If the camera is already in the target mode, the toggle counts as
							// done without touching the parameters.
							if(targetMode.equals(parameters.getFlashMode())){
								suc=true;
							}else if(supportedFlashModes.contains(targetMode)){
								parameters.setFlashMode(targetMode);
								cameraManager.camera.setParameters(parameters);
								suc=true;
							}
						}
					}
				}
				if(suc==false){
					Toast.makeText(CaptureActivity.this, "暂时无法开启闪光灯",Toast.LENGTH_SHORT).show();
				}else {
					if(flashOn){
						flashButton.setImageResource(R.mipmap.flash_off);
						flashOn=false;
					}else {
						flashButton.setImageResource(R.mipmap.flash_on);
						flashOn=true;
					}

				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		SurfaceView surfaceView = findViewById(R.id.scanner_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Null formats and charset are passed to the handler built in initCamera.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is suppressed in silent or vibrate mode; initBeepSound then creates no player.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();

		resumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (cameraManagerHandler != null) {
			// Teardown order matters: the handler is marked DONE and preview callbacks are
			// detached before the decode thread is told to quit and joined. The pending success
			// and failure messages are removed only after that, so no stale result reaches the
			// handler.
			CaptureActivityHandler handler = cameraManagerHandler;
			handler.state = CaptureActivityHandler.State.DONE;
			CameraManager cameraManager = CameraManager.get();
			if (cameraManager.camera != null && cameraManager.previewing) {
				if (!cameraManager.useOneShotPreviewCallback) {
					cameraManager.camera.setPreviewCallback(null);
				}
				cameraManager.camera.stopPreview();
				cameraManager.previewCallback.setHandler(null, 0);
				cameraManager.autoFocusCallback.setHandler(null, 0);
				cameraManager.previewing = false;
			}
			Message.obtain(handler.decodeThread.getHandler(), R.id.quit).sendToTarget();
			try {
				handler.decodeThread.join();
			} catch (InterruptedException e) {
			}
			handler.removeMessages(R.id.decode_succeeded);
			handler.removeMessages(R.id.decode_failed);
			// Clearing the handler lets the next initCamera build a fresh one.
			cameraManagerHandler = null;
		}

		CameraManager cameraManager = CameraManager.get();
		if (cameraManager.camera != null) {
			// The flashlight is turned off before the camera is released and nulled, so a later
			// openDriver starts from a closed camera.
			FlashlightManager.disableFlashlight();
			cameraManager.camera.release();
			cameraManager.camera = null;
		}
	}

	@Override
	public void onDestroy() {
		inactivityTimer.cancel();
		// The timer's executor is shut down as well as cancelled so its thread does not outlive
		// the activity.
		inactivityTimer.executor.shutdown();
		super.onDestroy();
	}

	/**
	 * 初始化扫描成功的提示音
	 */
	private void initBeepSound() {
		// Creates the player at most once; later resumes reuse it unless loading failed and left
		// it null.
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(completionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				// The raw resource is read through its file descriptor slice (offset and length),
				// and the descriptor is closed once the player holds the source.
				beepPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				beepPlayer.setVolume(0.1f, 0.1f);
				// An IOException in any of these steps leaves beepPlayer null, which disables the
				// beep.
				beepPlayer.prepare();
			} catch (IOException e) {
				beepPlayer = null;
			}
		}
	}

	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so the next beep starts from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a second initCamera when the callback fires for a surface this activity
		// already used.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// On an IOException or RuntimeException from openDriver it returns quietly and creates
			// no handler, so scanning simply does not start.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (cameraManagerHandler == null) {
			cameraManagerHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	/**
	 * 解析并返回扫描结果
	 */
	public final Result decodeUri(Uri passingUri) {
		if (passingUri == null)
			return null;

		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// Only QR codes are read, with a UTF8 character-set hint. The image is sampled down
		// against the screen's pixel size before being binarized with HybridBinarizer.
		hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
		scannedBitmap = BitmapUtil.decodeSampledBitmap(this, passingUri,
				getResources().getDisplayMetrics().widthPixels, getResources()
						.getDisplayMetrics().heightPixels);
		BitmapLuminanceSource source = new BitmapLuminanceSource(scannedBitmap);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();

		Result result = null;
		try {
			// NotFound, Checksum and Format exceptions are logged and turn into a null result.
			result = reader.decode(bitmap, hints);
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 清除结果图并刷新取景框
	 */
	public final void resetViewfinder() {
		// Dropping the result bitmap and invalidating makes the viewfinder redraw without the last
		// captured frame.
		viewfinderView.resultBitmap=null;
		viewfinderView.invalidate();
	}
}
