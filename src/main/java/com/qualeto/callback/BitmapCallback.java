/*
 * Single-method listener through which a Bitmap is handed back to its caller.
 */
package com.qualeto.callback;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void backBitmap(Bitmap bitmap);
}
