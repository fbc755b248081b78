/*
 * Encodes a string as a 400 by 400 QR code with high error correction, paints it as opaque black
 * and white pixels, optionally draws a scaled image in its centre, and writes the result as a JPEG
 * file. saveQrCode does the work and calls addWatermark only when a watermark is given; a null
 * result from that helper makes saveQrCode return false.
 */
package com.qualeto.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码的工具类
 */
public final class QrCodeUtil{
	/**
	 * 给二维码图片添加图片水印
	 *
	 * @param src       源图
	 * @param watermark 水印图
	 */
	private static Bitmap addWatermark(Bitmap src, Bitmap watermark) {
		// A null or zero-sized source yields null; a null or zero-sized watermark returns the
		// source unchanged.
		if (src == null) {
			return null;
		}
		if (watermark == null) {
			return src;
		}
		int src_w = src.getWidth();
		int src_h = src.getHeight();
		int watermark_w = watermark.getWidth();
		int watermark_h = watermark.getHeight();
		if (src_w == 0 || src_h == 0) {
			return null;
		}

		if (watermark_w == 0 || watermark_h == 0) {
			return src;
		}
		// 水印缩放为源图宽度的五分之一
		float multiple = 1.0f * src_w / 5.0f / watermark_w;
		Bitmap watermarked = Bitmap.createBitmap(src_w, src_h, Bitmap.Config.ARGB_8888);
		try {
			Canvas cv = new Canvas(watermarked);
			cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入
			// Scaling about the centre keeps the centred mark centred: a 100 px mark starts at
			// 150, which maps to 200 + (150 - 200) * 0.8 = 160 and spans to 240, centred on 200.
			cv.scale(multiple, multiple, src_w / 2, src_h / 2);
			cv.drawBitmap(watermark, (src_w - watermark_w) / 2, (src_h - watermark_h) / 2, null);// 在src的正中间画入水印
			cv.save();
			cv.restore();
		} catch (Exception e) {
			e.getStackTrace();
			watermarked = null;
		}
		return watermarked;
	}

	/**
	 * 生成并保存二维码图片
	 *
	 * @param content  二维码内容
	 * @param watermark 水印图片，可为空
	 * @param filePath 指定的路径
	 */
	public static boolean saveQrCode(String content, Bitmap watermark, String filePath) {
		//Bitmap中有createBitmap方法，可以获得一个空的Bitmap对象，我们只要给它设置好每个像素点的像素值就可以了
		Bitmap bitmap;
		try {
			// Null or empty content skips encoding and returns false.
			if (content != null && !"".equals(content)) {
				int QR_WIDTH = 400, QR_HEIGHT = 400;
				Map<EncodeHintType, Object> hints = new HashMap<>();
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 字符转码格式
				// Level H lets roughly 30% of the code be damaged and still read, which leaves
				// room for a centred watermark.
				hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 容错级别
				hints.put(EncodeHintType.MARGIN, 2); // 空白边距
				//生成二维矩阵
				// The loops below read 400 by 400 cells, so the matrix is asked for at that size.
				BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
				//二维矩阵转为一维像素数组,也就是一直横着排了
				int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
				for (int y = 0; y < QR_HEIGHT; y++) {
					for (int x = 0; x < QR_WIDTH; x++) {
						if (matrix.get(x, y)) {
							// Row-major order: cell (x, y) goes to index y * 400 + x, set cells
							// opaque black, unset cells opaque white.
							pixels[y * QR_WIDTH + x] = 0xff000000;
						} else {
							pixels[y * QR_WIDTH + x] = 0xffffffff;
						}
					}
				}
				//生成二维码图片的格式，使用ARGB_8888
				bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
				if (watermark != null) {
					bitmap = addWatermark(bitmap, watermark);
				}
				if (bitmap != null) {
					//保存二维码图片,格式为JPG
					return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(filePath));
				}
			}
		} catch (WriterException | IOException e) {
			e.printStackTrace();
		}
		// Also reached on encoding errors, on an unopenable path and when watermarking fails.
		return false;
	}
}
