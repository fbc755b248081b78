/*
 * A text view that draws its text with iconfont.ttf from the app assets; only the XML constructor
 * loads the font, so code-created instances keep the default typeface.
 */
package com.qualeto.view.cuscom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * @description: 字体图标
 */

public class IconView extends androidx.appcompat.widget.AppCompatTextView {
    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        this.setTypeface(font);
    }
}
