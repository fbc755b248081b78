/*
 * One loading dialog at a time, held in static fields. show builds an AlertDialog with a message
 * and an animated image, and dismiss stops the animation and closes the dialog. The showing flag
 * turns repeated show calls into no-ops until dismiss resets it.
 */
package com.qualeto.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualeto.R;

public class LoadingDialog {
    private static AlertDialog dialog;
    private static Animation animation;
    private static boolean showing = false;
    private static ImageView imageView;

    public static void dismiss() {
        if (dialog != null) {
            if (animation != null) {
                imageView.clearAnimation();
            }
            // Dismiss errors are swallowed, and showing is reset even when no dialog exists, so
            // the next show is not blocked.
            try {
                dialog.dismiss();
            } catch (Throwable e) {
            }
        }
        showing = false;
    }

    public static void show(Context context, String showText) {
        // The context must be an Activity; any other Context fails this cast with
        // ClassCastException.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        if (showing) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogStyle);
        dialog = builder.create();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading2, null);
        TextView textView = view.findViewById(R.id.dialog_loading_text);
        imageView = view.findViewById(R.id.dialog_loading_img);
        textView.setText(showText);
        final Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        }
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);//是否点空白取消化
        // The content view is set after show because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        dialog.setContentView(view);
        animation = AnimationUtils.loadAnimation(context, R.anim.loading);
        // A linear interpolator keeps the loading animation at a constant speed instead of easing
        // in each cycle.
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animation.setInterpolator(linearInterpolator);
        if (animation != null) {
            imageView.startAnimation(animation);
        }
        showing = true;
    }

    private LoadingDialog() {
    }

    public static LoadingDialog getInstance() {
        // Creation is lazy and rechecked under the class lock, so concurrent callers get one
        // instance.
        if (instance == null) {
            synchronized (LoadingDialog.class) {
                if (instance == null) {
                    instance = new LoadingDialog();
                }
            }
        }
        return instance;
    }

    public static LoadingDialog instance;
}
