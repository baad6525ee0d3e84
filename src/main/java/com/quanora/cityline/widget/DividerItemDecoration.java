/*
 * Paints the theme's list divider as a bar below and a bar to the right of each attached
 * RecyclerView child, and reserves room for the bars through item offsets. onDraw paints both bars
 * for every visible child, while getItemOffsets drops the bottom gap on the last row or the right
 * gap on the last column, judged by span count and by the layout manager's type and orientation.
 * Any other layout manager gets span count -1 and both gaps.
 */
package com.quanora.cityline.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    /**
     * Set only on the thread that runs the constructor, so get() returns the drawable there and
     * null on any other thread; every callback below must run on that thread.
     */
    private final ThreadLocal<Drawable> mDivider = new ThreadLocal<>();

    public DividerItemDecoration(Context context) {
        // Index 0 is the single attribute in ATTRS, and the drawable is read out before recycle()
        // releases the array.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider.set(styledAttributes.getDrawable(0));
        styledAttributes.recycle();
    }

    /**
     * Runs before the children draw, so the bars sit beneath the items; it skips the last-row and
     * last-column checks.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // Adding the divider width lets this bar also fill the corner square under the
            // vertical bar of the same child.
            final int right = child.getRight() + params.rightMargin + mDivider.get().getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.get().getIntrinsicHeight();
            mDivider.get().setBounds(left, top, right, bottom);
            mDivider.get().draw(c);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.get().getIntrinsicWidth();

            mDivider.get().setBounds(left, top, right, bottom);
            mDivider.get().draw(c);
        }
    }

    /**
     * True when no right gap is needed: every spanCount-th position in a grid or vertical
     * staggered grid (positions 2, 5 and 8 with spanCount 3), or the final run in a horizontal
     * staggered grid.
     */
    private boolean isLastColum(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                    return true;
                }
            } else {
                // Drops the final run: 7 items with spanCount 3 give 6, so positions 6 and up form
                // it; 6 items give 3.
                childCount = childCount - ((childCount - 1) % spanCount + 1);
                if (pos >= childCount) {// 如果是最后一列，则不需要绘制底部
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when no bottom gap is needed; the two tests swap roles against isLastColum, and
     * childCount here is the adapter's total item count.
     */
    private boolean isLastRaw(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // The same: 10 items with spanCount 4 give 8, so positions 8 and 9 are the last row;
            // 8 items give 4.
            childCount = childCount - ((childCount - 1) % spanCount + 1);
            if (pos >= childCount) {// 如果是最后一行，则不需要绘制底部
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - ((childCount - 1) % spanCount + 1);
                if (pos >= childCount) {// 如果是最后一行，则不需要绘制底部
                    return true;
                }
            } else if ((pos + 1) % spanCount == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The last-row test wins. With 9 items and spanCount 3, position 8 gets only a right gap,
     * position 5 only a bottom gap, and position 4 both.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        // An adapter must be set, since its total count, not the attached children, decides which
        // positions form the final row.
        int childCount = parent.getAdapter().getItemCount();
        if (isLastRaw(parent, itemPosition, spanCount, childCount)) {// 如果是最后一行，则不需要绘制底部
            outRect.set(0, 0, mDivider.get().getIntrinsicWidth(), 0);
        } else if (isLastColum(parent, itemPosition, spanCount, childCount)) {// 如果是最后一列，则不需要绘制右边
            outRect.set(0, 0, 0, mDivider.get().getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.get().getIntrinsicWidth(),
                    mDivider.get().getIntrinsicHeight());
        }
    }

}
