/*
 * Static wrappers that start Glide loads into image views, all decoding with PREFER_RGB_565; they
 * differ in the transformation applied. Every method except loadBitmap falls back to
 * goods_error_icon on failure. loadBitmap hands the decoded bitmap to a callback instead of a
 * view, and loadFitWidth resizes the view's height to the image's aspect ratio once the image
 * arrives. Each request follows the lifecycle of the Context passed to Glide.with.
 */
package com.qualeto.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.qualeto.R;
import com.qualeto.callback.BitmapCallback;
import com.qualeto.view.cuscom.CircleShapeImageView;

public final class GlideUtils {

    /**
     * 显示圆角图片
     *
     * @param url        图片地址
     * @param radiusDips 圆角大小
     * @param imageView  目标iamgeview
     */
    public static void loadRounded(final Context context, final Object url, final int radiusDips, final ImageView imageView) {
        // RoundedCorners takes its radius in pixels, and the value is passed through unconverted.
        // Because a transformation is set here, Glide skips the scale-type transformation it would
        // otherwise derive from the ImageView.
        Glide.with(context).load(url)
                .format(DecodeFormat.PREFER_RGB_565)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radiusDips)))
                .error(R.mipmap.goods_error_icon)
                .into(imageView);
    }

    public static void loadWithOptions(final Context context, final Object data, final int radius
            , final ImageView imageView, boolean bottomRight, boolean bottomLeft) {
        // The radius is converted with dp2px before use. The top corners are always rounded, and
        // the bottom ones follow the two flags.
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(ImageSaveUtil.dp2px(radius));
        transformation.topLeft = true;
        transformation.topRight = true;
        transformation.bottomRight = bottomRight;
        transformation.bottomLeft = bottomLeft;
        Glide.with(context).load(data)
                .format(DecodeFormat.PREFER_RGB_565)
                .error(R.mipmap.goods_error_icon)
                .transform(transformation)
                .into(imageView);

    }

    /**
     * 普通加载图片
     */
    public static void loadImage(final Context context, final Object url, final ImageView imageView) {
        Glide.with(context).load(url)
                .format(DecodeFormat.PREFER_RGB_565)
                .error(R.mipmap.goods_error_icon)
                .into(imageView);
    }

    public static void loadBitmap(final Context context, final Object url, final BitmapCallback callback) {
        // The callback fires only on success; a failed load never calls it, and no error image
        // applies on this path.
        Glide.with(context).asBitmap().load(url).format(DecodeFormat.PREFER_RGB_565)
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        callback.backBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * 显示上方两角为圆角的图片
     *
     * @param url       图片地址
     * @param imageView 目标iamgeview
     */
    public static void loadCircle(final Context context, final Object url, final CircleShapeImageView imageView) {

        // The first four radius entries get 5dp and the last four get zero, matching the
        // top-rounded shape in the Javadoc. The invalidate call redraws the view with these radii
        // before the image arrives.
        float defaultRadius = ImageSaveUtil.dp2px(5.0F);
        float zeroRadius = ImageSaveUtil.dp2px(0.0F);
        imageView.setRids(new float[]{defaultRadius, defaultRadius, defaultRadius, defaultRadius, zeroRadius, zeroRadius, zeroRadius, zeroRadius});
        imageView.invalidate();
        Glide.with(context).load(url)
                .format(DecodeFormat.PREFER_RGB_565)
                .error(R.mipmap.goods_error_icon)
                .into(imageView);

    }

    /**
     * 居中裁剪，取中间部分显示
     */
    public static void loadCenterCrop(final Context context, final Object url, final ImageView imageView) {
        Glide.with(context).load(url)
                .format(DecodeFormat.PREFER_RGB_565)
                .error(R.mipmap.goods_error_icon)
                .centerCrop()
                .into(imageView);
    }

    /**
     * 按照图片原比例展示，高度按控件宽度（为0时取屏幕宽度）等比计算
     */
    public static void loadFitWidth(final Context context, final Object url, final ImageView imageView) {
        RequestBuilder<Drawable> builder = Glide.with(context).load(url)
                .format(DecodeFormat.PREFER_RGB_565);
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Example: a 750x1500 drawable in a 360px-wide view gives a height of 2.0 × 360 =
                // 720. A view that has not been laid out yet reports width 0, so the screen width
                // is used instead.
                if (resource != null) {
                    float height = resource.getIntrinsicHeight();
                    float width = resource.getIntrinsicWidth();
                    float viewWidth = imageView.getWidth();
                    if (viewWidth == 0) {
                        viewWidth = imageView.getResources().getDisplayMetrics().widthPixels;
                    }
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.height = (int) ((height / width) * viewWidth);
                    imageView.setLayoutParams(layoutParams);
                }
                // Returning false here and in onLoadFailed lets Glide still set the image, or the
                // error drawable, on the view as usual.
                return false;
            }

        };
        builder.listener(listener)
                .error(R.mipmap.goods_error_icon)

                .into(imageView);
    }


}
