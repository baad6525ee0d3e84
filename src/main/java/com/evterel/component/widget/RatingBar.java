/*
 * Draws five star paths in a row, filled up to the current mark, and turns touches into whole
 * marks. The mark is clamped between minMark and five, both when set in code and when touched.
 * Only touch changes call the listener. The measured size comes from fixed star and gap sizes in
 * dp plus padding. Each draw rebuilds the one shared star path for every star in turn.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars showing a whole mark. Touching or dragging over it sets the mark to the
 * star under the finger (never below the minimum mark) and tells the listener when it changes.
 */
public class RatingBar extends View {

    private static final int STAR_COUNT = 5;
    private static final int STAR_DP = 36;
    private static final int GAP_DP = 8;

    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final int starSize;
    private final int gap;

    /**
     * setMinMark does not re-clamp the current mark; the new minimum applies from the next
     * setStarMark or touch.
     */
    private float minMark;
    private float starMark;
    private OnStarChangeListener onStarChangeListener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        starSize = (int) (STAR_DP * density + 0.5f);
        gap = (int) (GAP_DP * density + 0.5f);
    }

    public void setMinMark(float minMark) {
        this.minMark = minMark;
    }

    public void setStarMark(float mark) {
        // For example, with minMark 1, a mark of 7 becomes 5 and a mark of 0 becomes 1. This does
        // not call the listener.
        starMark = Math.max(minMark, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        onStarChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted width is five stars plus four gaps; at density 2 that is 5 × 72 + 4 × 16 =
        // 424 px, plus padding.
        int width = getPaddingLeft() + getPaddingRight() + STAR_COUNT * starSize + (STAR_COUNT - 1) * gap;
        int height = getPaddingTop() + getPaddingBottom() + starSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float x = event.getX() - getPaddingLeft();
            // Each star owns a slot of its width plus the gap after it, and ceil turns any x
            // inside slot n into mark n. At density 2 a slot is 88 px, so x = 100 gives ceil(1.14)
            // = 2. An x at or left of the first star's edge gives 0 or less, which the clamp
            // raises to minMark.
            float mark = (float) Math.ceil(x / (starSize + gap));
            mark = Math.max(minMark, Math.min(STAR_COUNT, mark));
            // Only a change redraws and notifies, so dragging within one star sends one callback.
            if (mark != starMark) {
                starMark = mark;
                invalidate();
                if (onStarChangeListener != null) {
                    onStarChangeListener.onStarChange(mark);
                }
            }
            // Consuming DOWN is what lets the view keep getting the MOVE events of the gesture.
            return true;
        }
        // UP and CANCEL are reported as handled but change nothing; the mark stays where the last
        // DOWN or MOVE put it.
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (starSize + gap);
            // Star i, counted from 0, is filled when i < mark, so a mark of 3 fills stars 0, 1 and
            // 2.
            paint.setColor(i < starMark ? Color.parseColor("#FFB300") : Color.parseColor("#DDDDDD"));
            starPath(left, getPaddingTop(), starSize);
            canvas.drawPath(star, paint);
        }
    }

    /** A five-pointed star inside the square at (left, top) with the given side. */
    private void starPath(float left, float top, float size) {
        star.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f;
        // The inner points sit at 40% of the outer radius, which sets how deep the notches between
        // the points are.
        float inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            // Ten vertices 36° apart alternate between the outer and inner radius. Starting at
            // -90° puts the first point straight up, since y grows downward.
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (k == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
