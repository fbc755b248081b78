package com.qualeto.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

public final class StringUtil {
	/**
	 * 随机生成两万到五万的数字
	 *
	 * @return 随机数
	 */
	public static int randomInt() {
		// nextInt(30000) gives 0..29999, so the result is 20000..49999 and 50000 never occurs.
		return new Random().nextInt(30000) + 20000;
	}

	/**
	 * Object对象转化为数字并格式化字符串
	 *
	 * @param o 对象
	 * @return 格式化后的数字字符串
	 */
	public static String formatNumber(Object o) {
		NumberFormat numberFormat;
		String result = null;
		if (o instanceof String) {
			numberFormat = NumberFormat.getInstance(Locale.US);
			// Unparsable text throws NumberFormatException.
			double temp = Double.valueOf((String) o);
			// The format groups thousands and keeps at most 3 decimals, with '.' for decimals in
			// any locale: 1234.56789 becomes "1,234.568", then "1234.568".
			result = numberFormat.format(temp);
		} else if (o instanceof Number) {
			numberFormat = NumberFormat.getInstance(Locale.US);
			result = numberFormat.format(o);
		}
		// o must be a String or a Number; any other value reaches this line with result still null.
		return result.replace(",", "");
	}

	/**
	 * 转化小数
	 *
	 * @param o     对象
	 * @param count 保留小数位数
	 */
	public static String formatDecimal(Object o, int count) {
		double resultDouble;
		if (o instanceof Double || o instanceof Float) {
			// Going through the decimal string avoids the double's binary expansion: 0.1 stays
			// 0.1.
			String s = String.valueOf(o);
			//ROUND_DOWN:直接舍弃多余的小数位
			resultDouble = new BigDecimal(s).setScale(count, BigDecimal.ROUND_DOWN).doubleValue();
			return formatNumber(resultDouble);
		}
		ToastUtil.showToast("转化小数类型错误");
		return "0.0";
	}

	/**
	 * 按指定格式格式化数字
	 *
	 * @param o       对象
	 * @param pattern 格式字符串
	 */
	public static String formatWithPattern(Object o, String pattern) {
		// The formatted text is parsed back as a number: "%.2f" with 3.14159 gives "3.14".
		String number = String.format(Locale.US, pattern, o instanceof Number ? ((Number) o).doubleValue() : null);
		return formatNumber(number);
	}

	/**
	 * 判断字符串是否为空，如果是，就返回默认值
	 *
	 * @return 字符串
	 */
	public static String defaultIfEmpty(String o, String defaultStr) {
		if (TextUtils.isEmpty(o)) {
			return defaultStr;
		}
		return o;
	}

	/***
	 * 判断字符串是否包含中文
	 *
	 * @param checkedString 参数说明
	 * @return 是否包含中文
	 */
	public static boolean containsChinese(String checkedString) {
		String tmp;
		// Each char is tested on its own, against 0x4E00 inclusive to 0x9FA5 exclusive; a null
		// string throws.
		for (int i = 0; i < checkedString.length(); i++) {
			tmp = checkedString.substring(i, i + 1);
			char[] tempC = tmp.toCharArray();
			if ((tempC[0] >= 0x4e00) && (tempC[0] < 0x9fa5)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 数字格式化(万)
	 * 小于等于0 为0
	 * 小于1万 取整
	 * 大于等于1万 以万为单位保留1位小数
	 *
	 * @param o 对象
	 * @return 格式化后的字符串
	 */
	public static String formatWan(Object o) {
		// Types other than String, Integer and Double stay 0.0 and give "0".
		Double resultDouble = 0.0;
		if (o instanceof String) {
			resultDouble = Double.valueOf((String) o);
		} else if (o instanceof Integer) {
			resultDouble = ((Integer) o).doubleValue();
		} else if (o instanceof Double) {
			resultDouble = (Double) o;
		}
		//小于等于0
		if (resultDouble <= 0) {
			return "0";
		}//小于1万
		else if (resultDouble < 10000) {
			// Rounding to a whole number can reach 10000: 9999.6 gives "10000" without the unit.
			return new DecimalFormat("0").format(resultDouble);
		} else {
			//大于等于1万
			resultDouble = resultDouble / 10000;
			// Example: 12345 becomes 1.2345, then 1.2, then "1.2万".
			resultDouble = new BigDecimal(resultDouble).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			return NumberFormat.getInstance().format(resultDouble) + "万";
		}
	}

	/**
	 * 判断是否是电话号码
	 */
	public static boolean isPhoneNumber(String inputPhoneNum) {
		if (TextUtils.isEmpty(inputPhoneNum)) {
			return false;
		}
		// matches() needs the whole string: a three-digit prefix plus exactly 8 digits, 11 in all.
		String regex = "^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$";
		return inputPhoneNum.matches(regex);
	}
}
