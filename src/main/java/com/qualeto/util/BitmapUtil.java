/*
 * Bitmap helpers. roundCorners draws rounded corners onto a new ARGB_8888 bitmap.
 * decodeSampledBitmap reads a content Uri twice through decode: first for its bounds only, then at
 * a power-of-two sample size. Neither method changes its input, and a failure to read the Uri
 * comes back as null.
 */
package com.qualeto.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * 位图处理工具类
 */
public final class BitmapUtil {
    /**
     * 圆角位图：以 color 画出圆角矩形，再只在其上绘出原图，角外透明
     */
    public static Bitmap roundCorners(Bitmap bitmap, int radius, int color) {
        // The result is a new bitmap of the same size; the source bitmap is only read.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps source pixels only where the destination has alpha, scaled by that alpha,
        // so everything outside the rounded rectangle stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 按目标宽高取 2 的幂采样率解码，读不到时返回 null
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass fills only outWidth and outHeight. The second
        // pass reopens the Uri because this stream has been consumed and closed.
        decode(context, uri, options);
        options.inSampleSize = 1;
        // Doubles while one more halving still meets both targets. Example: 4000x3000 with a
        // target of 1000x700 goes to 2, then to 4 (1000x750), and stops because 4000/8 is below
        // 1000.
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(context, uri, options);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
