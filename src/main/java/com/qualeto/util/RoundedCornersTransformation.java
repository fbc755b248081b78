/*
 * A Glide transformation that rounds only the corners whose flags are set, all with one radius, by
 * handing four radii to Glide's TransformationUtils.roundedCorners.
 */
package com.qualeto.util;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide处理图片任意圆角的工具类
 */
public final class RoundedCornersTransformation extends BitmapTransformation {

	private final int radius;

	/**
	 * Package-visible and false by default, so a new instance rounds no corner until code in this
	 * package sets them.
	 */
	boolean topLeft, topRight, bottomLeft, bottomRight;

	/**
	 * 圆角半径
	 */
	public RoundedCornersTransformation(int radius) {
		this.radius = radius;
	}

	@Override
	public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
		//圆角半径依次是：左上角、右上角、右下角、左下角；传0表示不需要
		return TransformationUtils.roundedCorners(pool, bitmap, topLeft ? radius : 0, topRight ? radius : 0,
				bottomRight ? radius : 0, bottomLeft ? radius : 0);
	}

	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
	}

	@Override
	public boolean equals(Object o) {
		// Only the radius is compared, so instances that differ only in their corner flags are
		// equal.
		return (o instanceof RoundedCornersTransformation) && (radius == ((RoundedCornersTransformation) o).radius);
	}
}
