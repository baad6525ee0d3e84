/*
 * Stand-in for MagicIndicator's CircleNavigator (net.lucode.hackware.magicindicator, not served by
 * the registry): a row of dots, one per page, drawn as rings with the current page's dot filled.
 * Only the members the app calls (HomeActivity: constructor, setCircleCount, setCircleColor) plus
 * onPageSelected, through which MagicIndicator moves the filled dot.
 */
package net.lucode.hackware.magicindicator.buildins.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CircleNavigator extends View {

    private int mRadius;
    private int mCircleSpacing;
    private int mStrokeWidth;
    private int mCircleColor = Color.WHITE;
    private int mCircleCount;
    private int mCurrentIndex;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = (int) (3 * density + 0.5f);
        mCircleSpacing = (int) (8 * density + 0.5f);
        mStrokeWidth = Math.max(1, (int) (1 * density + 0.5f));
    }

    public void setCircleCount(int count) {
        mCircleCount = count;
        if (mCurrentIndex >= count) {
            mCurrentIndex = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setCircleColor(int circleColor) {
        mCircleColor = circleColor;
        invalidate();
    }

    /**
     * The filled dot jumps here only once a page is selected; in this stub it does not follow the
     * swipe, unlike MagicIndicator's CircleNavigator, which slides it between dots as the pager
     * scrolls.
     */
    public void onPageSelected(int position) {
        if (position < 0 || position >= mCircleCount) {
            return;
        }
        mCurrentIndex = position;
        invalidate();
    }

    private int contentWidth() {
        if (mCircleCount <= 0) {
            return 0;
        }
        return mCircleCount * mRadius * 2 + (mCircleCount - 1) * mCircleSpacing + mStrokeWidth * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(contentWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(mRadius * 2 + mStrokeWidth * 2 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(mCircleColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        float startX = (getWidth() - contentWidth()) / 2f + mStrokeWidth + mRadius;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < mCircleCount; i++) {
            float centerX = startX + i * (mRadius * 2 + mCircleSpacing);
            mPaint.setStyle(i == mCurrentIndex ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, mRadius, mPaint);
        }
    }
}
