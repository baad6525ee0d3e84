/*
 * Draws a moving horizontal loading bar. A ValueAnimator made on attach drives progress from 0 to
 * 1 every 1.2 seconds, and each step redraws the view. The animator exists only while the view is
 * attached; on detach it is cancelled and dropped, so it stops asking the view to redraw.
 */
package com.evterel.component.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A horizontal loading bar: a short block runs from left to right over a light track while the
 * view is attached to a window.
 */
public class HLoadView extends View {

    private final Paint track = new Paint();
    private final Paint block = new Paint();
    private ValueAnimator animator;
    /**
     * Fraction of the current sweep, from 0 to 1, written by the animator and read in onDraw.
     */
    private float progress;

    public HLoadView(Context context) {
        this(context, null);
    }

    public HLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(Color.parseColor("#E0E0E0"));
        block.setColor(Color.parseColor("#1E88E5"));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, track);
        float blockWidth = w / 4f;
        // The block starts fully off the left edge and ends fully off the right. For example, with
        // w = 400 and a 100-wide block, progress 0 gives left = -100, 0.5 gives 150, and 1 gives
        // 400.
        float left = (w + blockWidth) * progress - blockWidth;
        // Clamping to 0..w draws only the part of the block inside the view, so it slides in and
        // out.
        canvas.drawRect(Math.max(0, left), 0, Math.min(w, left + blockWidth), h, block);
    }
}
