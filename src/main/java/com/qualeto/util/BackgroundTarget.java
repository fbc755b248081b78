/*
 * Glide bitmap target that wraps each loaded bitmap in a BitmapDrawable and sets it as the given
 * view's background.
 */
package com.qualeto.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class BackgroundTarget extends CustomTarget<Bitmap> {

    final View view;


    public BackgroundTarget(View view) {
        this.view = view;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {

        view.setBackground(new BitmapDrawable(resource));
    }

    /**
     * Nothing is undone on clear, so the view keeps whatever background was last set.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
