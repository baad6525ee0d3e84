package com.evterel.component.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing for a grid of tags: every column gets the same width and the gaps between and
 * around the cells are all SPACING_DP wide. spanCount must match the GridLayoutManager's.
 */
public class EvaDecoration extends RecyclerView.ItemDecoration {

    private static final int SPACING_DP = 12;

    private final int spanCount;
    private final int spacing;

    public EvaDecoration(Context context, int spanCount) {
        this.spanCount = spanCount;
        this.spacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
