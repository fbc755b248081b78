package com.qualeto.constant;

/**
 * 颜色常量
 */
public final class Colors {
    /**
     * BitmapUtil.roundCorners 先用此色画出圆角矩形，再只在其上保留图片，任何不透明色都可
     */
    public static final int CORNER_BACKGROUND = 0xFF424242;
}
