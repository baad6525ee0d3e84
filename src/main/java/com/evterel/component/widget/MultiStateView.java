/*
 * Switches a frame between its own children and a centred progress spinner. The spinner is created
 * and added the first time loading is asked for, and it is kept after that. Each setStatus call
 * then sets the visibility of every child.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A frame that shows either its content (the children from the layout) or a loading spinner in
 * their place.
 */
public class MultiStateView extends FrameLayout {

    public static final int STATE_CONTENT = 10001;
    public static final int STATE_LOADING = 10002;

    private ProgressBar loadingView;

    public MultiStateView(Context context) {
        super(context);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * STATE_CONTENT or STATE_LOADING.
     */
    public void setStatus(int status) {
        // Any value other than STATE_LOADING counts as showing the content.
        boolean loading = status == STATE_LOADING;
        // Created only once; later calls reuse the same spinner.
        if (loading && loadingView == null) {
            loadingView = new ProgressBar(getContext());
            addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == loadingView) {
                child.setVisibility(loading ? VISIBLE : GONE);
            } else {
                // Content is made INVISIBLE rather than GONE while loading, so it keeps its size
                // and the frame does not shrink around the spinner.
                child.setVisibility(loading ? INVISIBLE : VISIBLE);
            }
        }
    }
}
