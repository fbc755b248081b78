/*
 * Static helpers that read and write plain text on the system clipboard through the application
 * context, and hide the soft keyboard for an EditText.
 */
package com.qualeto.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.qualeto.app.MyApplication;

/**
 * 剪切板有关的工具类
 */
public final class ClipboardUtil {

	/**
	 * 粘贴板内容
	 */
	public static String getClipboardText() {
		ClipboardManager cm = (ClipboardManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			ClipData clipData = cm.getPrimaryClip();
			if (clipData != null && clipData.getItemCount() > 0) {
				ClipData.Item item = clipData.getItemAt(0);
				if (item != null) {
					// coerceToText gives a text form for items that hold a URI or intent rather
					// than text.
					CharSequence str = item.coerceToText(MyApplication.getInstance().getApplicationContext());// 得到文字
					if (str != null) {
						return str.toString();
					}
				}
			}
		}
		// Empty string when there is no clipboard service, no clip, or no text, so callers never
		// get null.
		return "";
	}

	/**
	 * 隐藏键盘
	 */
	public static void hideKeyboard(EditText editText) {
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * 复制文本到剪贴板
	 *
	 * @param text 复制的字符串内容
	 */
	public static void copyToClipboard(String text) {
		ClipboardManager myClipboard = (ClipboardManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// "Label" is only the clip's description; the copied content is text.
		ClipData myClip = ClipData.newPlainText("Label", text);
		myClipboard.setPrimaryClip(myClip);
	}
}
