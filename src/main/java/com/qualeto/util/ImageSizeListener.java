package com.qualeto.util;

import android.graphics.drawable.Animatable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

import com.facebook.drawee.b.c_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.i.g;

/**
 * Fixes the view at the given width, sets a height that keeps the image ratio, then reveals the
 * flipper.
 */
public final class ImageSizeListener extends c_2 {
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
    public void a(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
        g info = (g) imageInfo;
        if (info != null) {
            int height = info.b();
            int width = info.a();
            params.width = this.width;
            // Example: width 1080 with a 750x500 image gives height 720.
            params.height = (int) ((float) (this.width * height) / width);
            view.setLayoutParams(params);
            // The flipper appears only once a final image has been sized. A null info leaves it
            // unchanged.
            flipper.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void b(String id, @Nullable Object imageInfo) {
        Log.i("购物助手", "Intermediate image received");
    }

    @Override
    public void a(String id, Throwable throwable) {
        throwable.printStackTrace();

    }
}
