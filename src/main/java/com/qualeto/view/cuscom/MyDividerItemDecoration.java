/*
 * Draws dividers between RecyclerView items for grid and linear layouts. getItemOffsets reserves
 * dividerSize pixels on each side of an item that needs a divider, and onDraw paints strips of
 * that size into those gaps, just outside each attached child's margins. Both paths turn the
 * layout into a span count: the grid's span count, 1 for a vertical list, and 0 for a horizontal
 * list. They then ask the same four predicates which sides get a divider. includeEdges adds the
 * outer border around the whole list.
 */
package com.qualeto.view.cuscom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

/**
 * 适配 GridLayoutManager 与 LinearLayoutManager 的 RecyclerView 分割线
 */
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int verticalOrientation = LinearLayoutManager.VERTICAL;
    private final int horizontalOrientation = LinearLayoutManager.HORIZONTAL;
    private Paint paint;
    /**
     * Divider thickness in pixels, used both as the reserved offset and as the drawn strip width,
     * so the gaps and the strips match.
     */
    public int dividerSize = 2;
    /**
     * When true, outer edges get dividers too: the top of the first row, the bottom of the last
     * row, the left of the first column, and a right divider on every item.
     */
    public boolean includeEdges = false;
    /**
     * Read only by onDraw, where it gives adapter position 0 its own dividers and counts the rest
     * from the next item.
     */
    private boolean skipFirstItem = false;
    /**
     * The colour string last passed to setDividerColor; the paint holds the parsed colour.
     */
    private String dividerColor = "#eeeeee";

    public MyDividerItemDecoration(){
        // Builds the paint with the default colour so a paint exists before the first draw.
        setDividerColor(dividerColor);
    }



    /**
     * Fills a dividerSize-high strip just above the top margin, reaching dividerSize past the left
     * and right margins so it meets the side strips at the corners.
     */
    private void drawTopDivider(Canvas canvas, View view, RecyclerView.LayoutParams layoutParams) {
        int offset = view.getTop() - layoutParams.topMargin - dividerSize;
        canvas.drawRect(view.getLeft() - layoutParams.leftMargin - dividerSize, offset,
                view.getRight() + layoutParams.rightMargin + dividerSize,
                offset + dividerSize, paint);
    }




    /**
     * 是否需要顶部分割线（包含边缘时的第一行）
     */
    private boolean isFirstRow(int itemPosition, int spanCount) {
        // Span count 0 (a horizontal list) means one single row, so every item gets a top edge
        // only when edges are included.
        if (spanCount == 0) return includeEdges;
        // Ceiling of (itemPosition + 1) / spanCount gives the 1-based row: with 3 spans, position
        // 2 gives 3/3 + 0 = row 1 and position 3 gives 4/3 + 1 = row 2.
        int rowCount = (itemPosition + 1) / spanCount + ((itemPosition + 1) % spanCount > 0 ? 1 : 0);
        return includeEdges && rowCount == 1;
    }

    /**
     * 是否需要底部分割线（非最后一行，或包含边缘时的最后一行）
     */
    private boolean isLastRow(int itemPosition, int spanCount, int itemCount) {
        if (spanCount == 0) return includeEdges;
        int rowCount = (itemPosition + 1) / spanCount + ((itemPosition + 1) % spanCount > 0 ? 1 : 0);
        // Rows needed for itemCount items, rounded up: 7 items in 3 spans give 2 + 1 = 3 rows.
        int totalRowCount = itemCount / spanCount + (itemCount % spanCount == 0 ? 0 : 1);
        // The last row gets a bottom divider only as an outer edge.
        if (rowCount == totalRowCount && includeEdges) return true;
        // Inner rows get a bottom divider that separates them from the next row: with 7 items in 3
        // spans, position 4 is in row 2 of 3 and gets one, while position 6 in row 3 does not. If
        // all items fit in one row, no item gets a bottom divider without edges.
        return itemCount > spanCount && rowCount != totalRowCount;
    }

    /**
     * Fills a dividerSize-wide strip just left of the left margin, covering only the item's height
     * plus margins; the top and bottom strips fill the corners.
     */
    private void drawLeftDivider(Canvas canvas, View view, RecyclerView.LayoutParams layoutParams) {
        int topOffset = view.getTop() - layoutParams.topMargin;
        int leftOffset = view.getLeft() - layoutParams.leftMargin - dividerSize;
        canvas.drawRect(leftOffset, topOffset, leftOffset + dividerSize, view.getBottom() + layoutParams.bottomMargin, paint);
    }

    /**
     * 是否需要左侧分割线（包含边缘时的第一列）
     */
    private boolean isFirstColumn(int itemPosition, int spanCount) {
        // In a horizontal list only the very first item sits at the left edge.
        if (spanCount == 0) return includeEdges && itemPosition == 0;
        // With one column every item is in the first column.
        if (includeEdges && spanCount == 1) return true;
        // A remainder of 1 marks the first column: with 3 spans, positions 0, 3 and 6 give (pos +
        // 1) % 3 == 1.
        return includeEdges && (itemPosition + 1) % spanCount == 1;
    }

    /**
     * Fills a dividerSize-wide strip just right of the right margin, over the same height as the
     * left strip.
     */
    private void drawRightDivider(Canvas canvas, View view, RecyclerView.LayoutParams layoutParams) {
        int topOffset = view.getTop() - layoutParams.topMargin;
        int rightOffset = view.getRight() + layoutParams.rightMargin + dividerSize;
        canvas.drawRect(rightOffset - dividerSize, topOffset, rightOffset,
                view.getBottom() + layoutParams.bottomMargin, paint);
    }

    /**
     * 是否需要右侧分割线（非最后一列，或包含边缘）
     */
    private boolean isNotLastColumn(int itemPosition, int spanCount) {
        // With edges every item gets a right divider; in the last column it forms the outer right
        // border.
        if (includeEdges) return true;
        // In a horizontal list every item gets a right divider that separates it from the next
        // item.
        if (spanCount == 0) return true;
        // An item is in the last column when (itemPosition + 1) is a multiple of spanCount. With
        // spanCount 1 that holds for every item, so a vertical list without edges gets no right
        // dividers.
        return (itemPosition + 1) % spanCount != 0;
    }

    /**
     * Fills a dividerSize-high strip just below the bottom margin, reaching past both side margins
     * like the top strip.
     */
    private void drawBottomDivider(Canvas canvas, View view, RecyclerView.LayoutParams layoutParams) {
        int offset = view.getBottom() + layoutParams.bottomMargin + dividerSize;
        canvas.drawRect(view.getLeft() - layoutParams.leftMargin - dividerSize, offset - dividerSize,
                view.getRight() + layoutParams.rightMargin + dividerSize, offset, paint);
    }

    /**
     * Replaces the paint with a fill paint of the parsed colour and returns this for chaining.
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public MyDividerItemDecoration setDividerColor(String dividerColor) {
        this.dividerColor = dividerColor;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(dividerColor));
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Throws NullPointerException when the RecyclerView has no adapter; the item count decides
        // which row is last.
        int itemCount = Objects.requireNonNull(parent.getAdapter()).getItemCount();
        int itemPosition = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Any layout manager other than grid or linear keeps spanCount 0 and gets the same
        // dividers as a horizontal list.
        int spanCount = 0;
        int orientation = verticalOrientation;

        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof LinearLayoutManager) {
            orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            // A vertical list acts as a one-column grid, and a horizontal list is marked by 0,
            // which the predicates treat as a single row.
            spanCount = orientation == verticalOrientation ? 1 : 0;
        }
        int divideLeft = 0;
        int divideTop = 0;
        int divideRight = 0;
        int divideBottom = 0;
        if(isFirstColumn(itemPosition, spanCount)){
            divideLeft = dividerSize;
        }

        if(isFirstRow(itemPosition, spanCount)){
            divideTop = dividerSize;
        }

        if(isNotLastColumn(itemPosition, spanCount)){
            divideRight = dividerSize;
        }

        if(isLastRow(itemPosition, spanCount, itemCount)){
            divideBottom = dividerSize;
        }
        // Example with 3 spans, 7 items, no edges and dividerSize 2: position 4 is in the middle
        // column of row 2, so outRect becomes (0, 0, 2, 2).
        outRect.set(divideLeft, divideTop, divideRight, divideBottom);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Drawing in onDraw puts the strips under the children, inside the gaps that
        // getItemOffsets left.
        super.onDraw(c, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
            int spanCount = gridLayoutManager.getSpanCount();
            // Only attached children are visited, so dividers are painted just for the items on
            // screen.
            int childCount = gridLayoutManager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Rows are told by adapter position and the adapter's item count, as in
                // getItemOffsets, since only some items are attached once the list scrolls.
                int position = parent.getChildAdapterPosition(view);
                // With skipFirstItem the first child gets its own dividers. The rest are numbered
                // from 0, so the grid rows start at the second item.
                if (this.skipFirstItem) {
                    if (position == 0) {
                        // The first item draws its top, left and right sides only with edges, but
                        // always a bottom strip to separate it from what follows.
                        if (this.includeEdges) {
                            drawTopDivider(c, view, lp);
                            drawLeftDivider(c, view, lp);
                            drawRightDivider(c, view, lp);
                        }
                        drawBottomDivider(c, view, lp);
                        continue;
                    } else {
                        // Shifted so that the next item counts as position 0, the first row and
                        // first column.
                        position = position - 1;
                    }
                }
                // These are the same predicates as in getItemOffsets, so each strip falls into a
                // gap reserved for that side.
                if (isFirstRow(position, spanCount)) drawTopDivider(c, view, lp);
                if (isLastRow(position, spanCount, state.getItemCount())) drawBottomDivider(c, view, lp);
                if (isFirstColumn(position, spanCount)) drawLeftDivider(c, view, lp);
                if (isNotLastColumn(position, spanCount)) drawRightDivider(c, view, lp);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
            int orientation = linearLayoutManager.getOrientation();
            int childCount = linearLayoutManager.getChildCount();
            if (orientation == verticalOrientation) {
                for (int i = 0; i < childCount; i++) {
                    View view = parent.getChildAt(i);
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                    int position = parent.getChildAdapterPosition(view);
                    if (this.skipFirstItem) {
                        if (position == 0) {
                            if (this.includeEdges) {
                                drawTopDivider(c, view, lp);
                                drawLeftDivider(c, view, lp);
                                drawRightDivider(c, view, lp);
                            }
                            drawBottomDivider(c, view, lp);
                            continue;
                        } else {
                            position = position - 1;
                        }
                    }
                    // Span 1 matches the vertical-list mapping in getItemOffsets: one column with
                    // the rows stacked.
                    if (isFirstRow(position, 1)) drawTopDivider(c, view, lp);
                    if (isLastRow(position, 1, state.getItemCount())) drawBottomDivider(c, view, lp);
                    if (isFirstColumn(position, 1)) drawLeftDivider(c, view, lp);
                    if (isNotLastColumn(position, 1)) drawRightDivider(c, view, lp);
                }
            } else {
                for (int i = 0; i < childCount; i++) {
                    View view = parent.getChildAt(i);
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                    int position = parent.getChildAdapterPosition(view);
                    if (this.skipFirstItem) {
                        if (position == 0) {
                            if (this.includeEdges) {
                                drawTopDivider(c, view, lp);
                                drawLeftDivider(c, view, lp);
                                drawRightDivider(c, view, lp);
                            }
                            drawBottomDivider(c, view, lp);
                            continue;
                        } else {
                            position = position - 1;
                        }
                    }
                    // Span 0 matches the horizontal mapping: top and bottom only with edges, left
                    // only on the first item, and right on every item.
                    if (isFirstRow(position, 0)) drawTopDivider(c, view, lp);
                    if (isLastRow(position, 0, state.getItemCount())) drawBottomDivider(c, view, lp);
                    if (isFirstColumn(position, 0)) drawLeftDivider(c, view, lp);
                    if (isNotLastColumn(position, 0)) drawRightDivider(c, view, lp);
                }
            }
        }
    }

}
