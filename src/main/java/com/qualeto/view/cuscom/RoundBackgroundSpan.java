/*
 * Replaces a run of text with a filled rounded box drawn behind it, for inline tags. getSize
 * reserves the text width plus margin and padding on both sides, and draw paints the box and then
 * the text inside that slot, so both must use the same width formula. The two constructors pick
 * between two preset looks, and there are no setters.
 */
package com.qualeto.view.cuscom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

import com.qualeto.util.ImageSaveUtil;

public final class RoundBackgroundSpan extends ReplacementSpan{

  //背景颜色
  private int bgColor = Color.parseColor("#4D423D");
  //字体颜色
  private int textColor = Color.parseColor("#FFFFFF");
  //左右间距
  private int horizontalMargin = 5;
  //补白
  private int horizontalPadding = 5;
  //距离上下偏移量
  private int verticalOffset = 0;
  //设置圆角
  private int cornerRadius  = 2;
  //是否加粗
  private boolean bold = true;


  /**
   * @param bgColor      背景颜色
   * @param textColor    字体颜色
   */
  public RoundBackgroundSpan(int bgColor,int textColor) {
    this.bgColor = bgColor;
    this.textColor = textColor;
    this.horizontalMargin = 5;
    this.horizontalPadding = 5;
  }

  //另一种样式：更大的补白、偏移和圆角，不加粗
  public RoundBackgroundSpan(int bgColor,int textColor,byte b) {
    this.bgColor = bgColor;
    this.textColor = textColor;
    this.horizontalMargin = 5;
    this.horizontalPadding = 20;
    this.verticalOffset = 3;
    this.cornerRadius  = 50;
    this.bold = false;
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    int color = paint.getColor(); //保存原有颜色

    //绘制圆角矩形
    paint.setColor(bgColor);
    // The box runs from x+margin to x+margin+textWidth+2*padding, so the second margin stays empty
    // on the right. With the first constructor and text 40 px wide, getSize gives 40+10+10=60 and
    // the box covers x+5 to x+55, with the text drawn from x+10. The vertical offset stretches the
    // box past top and bottom.
    RectF rect = new RectF(x + horizontalMargin, top - ImageSaveUtil.dp2px(verticalOffset), x + horizontalMargin + (int) paint.measureText(text, start, end) + horizontalPadding * 2,
            bottom + ImageSaveUtil.dp2px(verticalOffset));
    canvas.drawRoundRect(rect, ImageSaveUtil.dp2px(cornerRadius), ImageSaveUtil.dp2px(cornerRadius), paint);

    //绘制文字
    paint.setColor(textColor);
    if(bold){
      paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体加粗
    }
    canvas.drawText(text, start, end, x + horizontalMargin + horizontalPadding, y, paint);

    paint.setColor(color); //还原画笔颜色
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
    //返回span的宽度：文字宽度加上左右间距和补白
    return (int) paint.measureText(text, start, end) + horizontalMargin * 2 + horizontalPadding * 2;
  }


}
