/*
 * Downloads an APK on a background thread and, once it ends, offers it for install if it belongs
 * to this app. The caller sets progressBar, progressText and optionally progressDialog, then runs
 * downloadRunnable on a thread. The runnable streams the URL from HttpUtils.target(apkUrl) into a
 * fixed file under FileUtils.storageDir and posts message 1 after each read and message 2 at the
 * end or on any exception. The Handler receives these on its own thread, updates the bar, then
 * checks the file's package name and signatures against the installed app before launching the
 * installer.
 */
package com.qualeto.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 根据获悉的文件URL以及保存路径,下载到该路径
 */
public final class ApkUpdater {
	/**
	 * APK下载地址
	 */
	public String apkUrl = "http://updates.example/uploads/淘享惠.apk";
	/**
	 * APK路径
	 */
	private static final String apkPath = FileUtils.storageDir + "淘享惠.apk";
	/**
	 * 进度条百分比
	 */
	private int progress;

	/**
	 * Used for the package manager, the FileProvider URI and starting the installer activity.
	 */
	public Context context;

	public AlertDialog progressDialog;
	/**
	 * Must be set before the download starts: message 1 uses this and progressText with no null
	 * check.
	 */
	public ProgressBar progressBar;
	public TextView progressText;

	/**
	 * 是否取消下载
	 */
	private boolean cancelled = false;
	/**
	 * 是否下载中
	 */
	public boolean downloading = false;

	public Thread downloadThread;

	public ApkUpdater(Context context) {
		this.context = context;
	}

	/**
	 * 校验下载的APK与当前应用包名及签名一致
	 */
	private boolean matchesInstalledPackage(File file) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// True only when the archive parses, carries at least one signature, has this app's
			// package name, and its signature array equals the installed one element by element in
			// order.
			return archive != null && archive.signatures != null && archive.signatures.length > 0
					&& installed.signatures != null
					&& context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 下载文件的线程Runnable,开启线程,执行该线程就会下载
	 */
	public Runnable downloadRunnable = new Runnable() {

		/**
		 * 使用Http连接从指定URL复制数据流
		 */
		@Override
		public void run() {
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				URL connectURL = new URL(HttpUtils.target(apkUrl));
				HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				inputStream = conn.getInputStream();
				File file = new File(apkPath);
				fileOutputStream = new FileOutputStream(file);

				byte[] buf = new byte[1024];
				int download = 0;
				while (true) {
					if (cancelled) {      // 判断用户是否已经取消下载
						break;
					}
					// 读取到的数据长度
					int numread = inputStream.read(buf);
					//累计下载的文件大小
					download += numread;
					//已下载的百分比
					float percent = (float) download / length;
					// Worked example: 512000 of 1024000 bytes read gives 0.5, so progress is 50.
					progress = (int) (percent * 100);
					//发送空消息，意思是改变进度条
					handler.sendEmptyMessage(1);
					// read returns -1 at end of stream, so this is the finish signal; the progress
					// message above is posted first, so the bar updates before the install step.
					if (numread <= 0) {
						// 下载完成后通过Handler启动安装
						handler.sendEmptyMessage(2);
						break;
					}
					//写入文件数据
					fileOutputStream.write(buf, 0, numread);
				}
				fileOutputStream.close();
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed download ends as a finished one does: the dialog closes and a partial file fails the package check.
				handler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * 用于更新进度与启动安装
	 */
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that built this object, so
		// ApkUpdater must be created on a thread with a Looper, normally the UI thread, for these
		// view calls to work.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					progressBar.setProgress(progress);
					progressText.setText("正在下载更新： " + progress + "%");
					break;
				case 2:
					//下载完成之后关闭自定义进度条对话框
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// The file is looked up again on disk, so message 2 with nothing downloaded
					// just returns.
					File file = new File(apkPath);
					if (!file.exists()) {
						return;
					}
					// A package from another app or signer is deleted and never offered for
					// install.
					if (!matchesInstalledPackage(file)) {
						file.delete();
						return;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						//第1步
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri apkUri = FileProvider.getUriForFile(context, "com.qualeto.fileProvider", file);
						//第2步
						intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
					} else {
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						// setFlags replaces earlier flags; NEW_TASK lets startActivity run from a
						// non-Activity context.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
					break;
			}
		}
	};
}
