/*
 * Fresco controller listener that, when the final image is set, gives the drawee view the fixed
 * width and a height matching the image's aspect ratio through the shared layout params. It then
 * makes the flipper visible. Intermediate images only log, and a failure prints its stack trace
 * without touching the view or the flipper.
 */
package com.qualeto.util;

import android.graphics.drawable.Animatable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public final class ImageSizeListener extends BaseControllerListener<ImageInfo> {
    final ViewGroup.LayoutParams params;
    final int width;
    final SimpleDraweeView view;
    final ViewFlipper flipper;

    public ImageSizeListener(ViewGroup.LayoutParams params, int width, SimpleDraweeView view, ViewFlipper flipper) {
        this.params = params;
        this.width = width;
        this.view = view;
        this.flipper = flipper;
    }

    @Override
    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
        if (imageInfo != null) {
            int imageHeight = imageInfo.getHeight();
            int imageWidth = imageInfo.getWidth();
            params.width = width;
            // Example: width 720 with a 1080x540 image gives 720 × 540 / 1080 = 360.
            params.height = (int) ((float) (width * imageHeight) / imageWidth);
            view.setLayoutParams(params);
            flipper.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
        Log.i("购物助手", "Intermediate image received");
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        throwable.printStackTrace();

    }
}
