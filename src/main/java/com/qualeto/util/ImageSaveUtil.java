/*
 * Saves bitmaps as JPEG files in the external DCIM folder and asks the media scanner to index
 * them, captures a view as a bitmap, and converts dp to pixels. captureView renders a view through
 * its drawing cache and, when asked, passes the copy to saveBitmapToGallery, which takes its
 * folder from getDcimDirectory.
 */
package com.qualeto.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.qualeto.app.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageSaveUtil{
	/**
	 * <p>获取DCIM目录<p/>
	 *
	 * @return dcim目录
	 */
	public static String getDcimDirectory() {
		String storageState = Environment.getExternalStorageState();
		// Without mounted external storage there is no folder to use, signalled by an empty
		// string.
		if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
			return "";
		}
		String expectedPath = Environment.getExternalStorageDirectory().getPath() + "/dcim/";
		File file = new File(expectedPath);
		if (file.exists()) {
			return expectedPath;
		}
		// A lowercase dcim folder is reused if present; otherwise the uppercase one is used,
		// created if missing.
		expectedPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
		file = new File(expectedPath);
		if (file.exists() || file.mkdirs()) {
			return expectedPath;
		}
		return "";
	}

	/**
	 * <p>保存图片到相册<p/>
	 *
	 * @param bitmap 图片对象
	 */
	public static boolean saveBitmapToGallery(Bitmap bitmap) {
		File dirFile = new File(getDcimDirectory());
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File myCaptureFile = new File(dirFile, fileName);
		boolean success = false;
		try {
			FileOutputStream fos = new FileOutputStream(myCaptureFile);
			// Quality 100; the result is compress's own return value, so success stays false if
			// the stream cannot be opened.
			success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		//通知系统扫描保存的图片
		MyApplication.getInstance().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(myCaptureFile)));
		return success;
	}

	/**
	 * <p>根据定义好的view布局生成bitmap图片<p/>
	 *
	 * @param v      view
	 * @param isSave 是否保存到相册
	 */
	public static Bitmap captureView(View v, boolean isSave) {
		// The drawing cache must be on for getDrawingCache to render the view; it is turned off
		// and released once the bitmap has been copied.
		v.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
		if (isSave) {
			if (saveBitmapToGallery(bitmap)) {
				ToastUtil.showToast("保存成功");
			}
		}
		v.setDrawingCacheEnabled(false);
		v.destroyDrawingCache();
		return bitmap;
	}

	/**
	 * <p>pixel与dip互相转换，此方法是dip转pixel<p/>
	 *
	 * @param dpValue 值
	 * @return int
	 */
	public static int dp2px(float dpValue) {
		float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
