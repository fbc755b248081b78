package com.qualeto.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.e.a.h;

/**
 * Sets each loaded bitmap as the view's background, stretched to the view's bounds.
 */
final class BackgroundTarget extends h {

    final View view;


    public BackgroundTarget(View view) {
        this.view = view;
    }

    @Override
    public void a(@NonNull Object resource) {

        Bitmap bitmap = (Bitmap) resource;

        view.setBackground(new BitmapDrawable(bitmap));
    }
}
