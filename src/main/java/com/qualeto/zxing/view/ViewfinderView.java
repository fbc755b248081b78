/*
 * Draws the viewfinder over the camera preview. Four bands darken everything outside
 * CameraManager's framing rectangle; inside it the view draws a white outline, or, once
 * resultBitmap is set, that bitmap scaled into the frame.
 */
package com.qualeto.zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.qualeto.zxing.camera.CameraManager;

/**
 * 盖在相机预览上的取景框：框外半透明遮罩、白色边框；解出结果后框内显示结果图
 */
public final class ViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Bitmap resultBitmap;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The frame is read from the CameraManager singleton on every draw, so it must already be
        // non-null when the first draw happens.
        Rect frame = CameraManager.get().getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        // Colors are ARGB: alpha 0xb0 once a result is shown and 0x60 while scanning, so the
        // surroundings darken further after a decode.
        paint.setColor(resultBitmap != null ? 0xb0000000 : 0x60000000);
        // These are the top, left, right and bottom bands. The side bands span only the frame's
        // height, so no pixel is painted twice and the alpha stays even.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        if (resultBitmap != null) {
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
        }
    }
}
