/*
 * Shows short centred toasts with a custom layout through one static Toast. The first call builds
 * it from the application context; later calls only rewrite the text in its view and show it
 * again.
 */
package com.qualeto.util;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qualeto.R;
import com.qualeto.app.MyApplication;

/**
 * 全局吐司工具类
 */
public final class ToastUtil{
	/**
	 * Shared by all callers and built lazily on the first call.
	 */
	private static Toast toast = null;

	/**
	 * 吐司提示
	 *
	 * @param message 吐司内容
	 */
	public static void showToast(String message) {
		if (toast == null) {
			//使用ApplicationContext创建
			toast = new Toast(MyApplication.getInstance().getApplicationContext());
			//加载布局
			View layout = View.inflate(MyApplication.getInstance().getApplicationContext(), R.layout.toast_layout, null);
			TextView tv = layout.findViewById(R.id.toast_content_tv);
			//把文本信息显示出来
			tv.setText(message);
			//设置View到Toast
			toast.setView(layout);
			//让吐司居中
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
		} else {
			// getView returns the layout set on the first call, so the same TextView is found
			// again.
			TextView tv = toast.getView().findViewById(R.id.toast_content_tv);
			//把文本信息显示出来
			tv.setText(message);
		}
		//显示
		toast.show();
	}
}
