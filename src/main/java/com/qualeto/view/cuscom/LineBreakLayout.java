/*
 * A ViewGroup that creates one TextView per label and flows them left to right, wrapping to a new
 * row when the next label does not fit. onMeasure and onLayout share placeLables: the first call
 * only sums heights and the second positions the children, and both rely on sizes from
 * measureChildren. setLables and setXBLables replace all children, and getSelectedLables reads
 * back whichever are selected.
 */
package com.qualeto.view.cuscom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualeto.R;
import com.qualeto.util.ImageSaveUtil;
import com.qualeto.util.Payload;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动换行的标签布局。点一个标签发出 Payload(标签文字, "textview")；
 * 线报分类（setXBLables）则单选，点选后发出 Payload("list_type", "xian_bao")。
 */
public class LineBreakLayout extends ViewGroup {
    /**
     * 10 dp gap between labels and between rows; it is also each label's horizontal padding, with
     * half of it used vertically.
     */
    private final int space = ImageSaveUtil.dp2px(10);
    /**
     * 为 true 时点一下标签即切换其选中状态
     */
    private boolean ifSelect;

    public LineBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIfSelect(boolean ifSelect) {
        this.ifSelect = ifSelect;
    }

    /**
     * null 清空
     */
    public void setLables(List<String> lables) {
        removeAllViews();
        if (lables == null) {
            return;
        }
        for (String lable : lables) {
            // Each click posts that label's own text; with ifSelect off, selection never changes
            // and getSelectedLables stays empty for these labels.
            addLable(lable).setOnClickListener(v -> {
                if (ifSelect) {
                    v.setSelected(!v.isSelected());
                }
                EventBus.getDefault().post(new Payload(((TextView) v).getText().toString(), "textview"));
            });
        }
    }

    public void setXBLables(List<String> lables) {
        removeAllViews();
        for (String lable : lables) {
            addLable(lable).setOnClickListener(v -> {
                for (int i = 0; i < getChildCount(); i++) {
                    // Single choice: the clicked label is selected and all the others cleared. The
                    // posted event is the same whichever label was clicked.
                    getChildAt(i).setSelected(getChildAt(i) == v);
                }
                EventBus.getDefault().post(new Payload("list_type", "xian_bao"));
            });
        }
        // The first label starts selected, so a filled list always has one choice. Unlike
        // setLables, this method needs a non-null list.
        if (getChildCount() > 0) {
            getChildAt(0).setSelected(true);
        }
    }

    public List<String> getSelectedLables() {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                selected.add(((TextView) getChildAt(i)).getText().toString());
            }
        }
        return selected;
    }

    private TextView addLable(String lable) {
        TextView view = new TextView(getContext());
        view.setText(lable);
        // 13 sp, since setTextSize(float) uses scaled pixels.
        view.setTextSize(13);
        view.setPadding(space, space / 2, space, space / 2);
        view.setBackgroundResource(R.drawable.lable_bg);
        addView(view);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // AT_MOST the layout's width caps each label at one row's width; the unspecified height
        // lets labels take their natural height.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The layout always takes the full width it is offered, even under wrap_content; its
        // height is the dry-run total.
        setMeasuredDimension(width, placeLables(width, false));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeLables(r - l, true);
    }

    /**
     * 从左到右排标签，排不下就换行；返回所占高度
     */
    private int placeLables(int width, boolean layout) {
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The x > 0 test keeps a label wider than the layout on a row of its own instead of
            // leaving an empty row above it. Example: width 100 and three labels 40 wide and 20
            // high go at x 0 and 50, the third wraps to y 30, and the height is 50.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + space;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
            // The gap is added after every label, so the fit test above already includes it.
            x += child.getMeasuredWidth() + space;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        return y + rowHeight;
    }
}
