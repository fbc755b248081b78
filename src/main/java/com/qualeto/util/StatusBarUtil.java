/*
 * Static helpers that let an activity draw under a transparent status bar, size a spacer view to
 * the bar's height, recolour the bar's background view and switch it to dark icons.
 * setStatusBarTransparent uses getStatusBarHeight for the spacer. setStatusBarDarkMode chooses by
 * API level and device: the Android 6 light-bar flag, a MIUI window flag or a Meizu layout flag
 * set by reflection, or else a red background through setStatusBarColor.
 */
package com.qualeto.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class StatusBarUtil{

	/**
	 * 获取状态栏高度
	 *
	 * @param context Activity上下文对象
	 */
	public static int getStatusBarHeight(Activity context) {
		// getIdentifier returns 0 when the platform has no such dimen, and
		// getDimensionPixelSize(0) then throws Resources.NotFoundException.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return context.getResources().getDimensionPixelSize(resourceId);
	}

	/**
	 * 通过Android系统源码的方式自定义状态栏为一张图片
	 *
	 * @param resId drawable资源
	 */
	@SuppressLint("WrongConstant")
	public static void setStatusBarBackgroundResource(Activity activity, @DrawableRes int resId) {
		// A missing platform view leaves findViewById returning null, and then nothing is changed.
		int identifier = activity.getResources().getIdentifier("statusBarBackground", "id", "android");
		View statusBarParentView = activity.getWindow().findViewById(identifier);
		if (statusBarParentView != null) {
			statusBarParentView.setBackgroundResource(resId);
		}
	}

	/**
	 * 设置状态栏透明，适用Android 4.4以上
	 *
	 * @param activity activity
	 * @param isFull   是否全面屏效果
	 */
	public static void setStatusBarTransparent(Activity activity, boolean isFull, View spacer) {
		if (activity == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上
			// Clearing the translucent flag and drawing system bar backgrounds is what lets
			// setStatusBarColor take effect; LAYOUT_FULLSCREEN puts content under the bar and
			// isFull also lays it under a transparent navigation bar.
			Window window = activity.getWindow();
			//沉浸式状态栏
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//全面屏效果
			int option = isFull ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			window.getDecorView().setSystemUiVisibility(option);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			if (isFull) {
				window.setNavigationBarColor(Color.TRANSPARENT);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4
			// Android 4.4 offers only the translucent flag, not a colour.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if (spacer == null) {
			return;
		}
		int statusBarHeight = getStatusBarHeight(activity);
		// The spacer must sit in a LinearLayout, or this cast throws ClassCastException.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) spacer.getLayoutParams();
		layoutParams.height = statusBarHeight;
		spacer.setLayoutParams(layoutParams);
	}


	// 判断是否为带SmartBar的魅族设备
	private static boolean hasSmartBar() {
		try {
			// 通过反射判断Build是否有hasSmartBar()方法
			Method method = Build.class.getMethod("hasSmartBar");
			// getMethod throws rather than return null, so this is true exactly when Build
			// declares a public hasSmartBar method; the method is never called.
			return method != null;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/**
	 * 设置状态栏深色浅色切换
	 */
	public static void setStatusBarDarkMode(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// setSystemUiVisibility replaces every flag, so flags set earlier, such as
			// HIDE_NAVIGATION, are dropped here.
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		} else if ("Xiaomi".equals(Build.MANUFACTURER)) {//小米
			Window window = activity.getWindow();
			if (window == null) {
				return;
			}
			Class<? extends Window> clazz = window.getClass();
			try {
				int darkModeFlag;
				// The flag's value is read at runtime; passing it as both value and mask sets that
				// one bit. Any missing class, field or method is logged and changes nothing.
				Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
				Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
				darkModeFlag = field.getInt(layoutParams);
				Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
				//只需要状态栏黑色字体
				setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (hasSmartBar()) {//魅族
			Window window = activity.getWindow();
			if (window == null) {
				return;
			}
			try {
				WindowManager.LayoutParams params = window.getAttributes();
				Field field = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
				Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
				field.setAccessible(true);
				darkFlag.setAccessible(true);
				//只需要状态栏黑色字体
				int bit = field.getInt(null);
				int value = darkFlag.getInt(params);
				value |= bit;
				darkFlag.setInt(params, value);
				window.setAttributes(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {//其它,设置状态栏红色背景
			setStatusBarColor(activity, Color.RED);
		}
	}

	/**
	 * 只改变专属的状态栏颜色，非整体的颜色
	 */
	public static void setStatusBarColor(Activity activity, @ColorInt int color) {
		// Same lookup as setStatusBarBackgroundResource, but sets a colour instead of a drawable.
		int identifier = activity.getResources().getIdentifier("statusBarBackground", "id", "android");
		View statusBarParentView = activity.getWindow().findViewById(identifier);
		if (statusBarParentView != null) {
			statusBarParentView.setBackgroundColor(color);
		}
	}
}
