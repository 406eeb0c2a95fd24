/*
 * Draws a centred row of mCount grey dots and one darker dot at mCurrent. initIndicator sets the
 * count and puts the highlight on dot 0. playByStartPointToNext animates mCurrent between two dots
 * over 200 ms and redraws on each frame. Because the dark dot sits at a fractional position during
 * the animation, it slides over the row instead of jumping.
 */
package com.lorbero.weblib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 分页指示器：一排圆点，当前页的圆点加深；翻页时加深的圆点移动到新的一页
 */
public class IndicatorView extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mSpacing;
    private int mCount;
    /**
     * Where the highlighted dot is, in dots; between two whole numbers while it moves.
     */
    private float mCurrent;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 3dp radius with 12dp between dot centres; on a density-2 screen that is 6px and 24px.
        mRadius = 3 * density;
        mSpacing = 12 * density;
    }

    /**
     * Shows count dots with the first one highlighted.
     */
    public void initIndicator(int count) {
        mCount = count;
        mCurrent = 0;
        invalidate();
    }

    /**
     * Moves the highlight from dot start to dot next.
     */
    public void playByStartPointToNext(int start, int next) {
        // Fractional values in between are what place the dark dot part way between two grey ones.
        ValueAnimator animator = ValueAnimator.ofFloat(start, next);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            mCurrent = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no count nothing is drawn, including the highlight.
        if (mCount == 0) return;
        // Centres the row: width 300, three dots and spacing 36 give startX (300 − 72) / 2 = 114,
        // so the dots sit at 114, 150 and 186.
        float startX = (getWidth() - (mCount - 1) * mSpacing) / 2f;
        float cy = getHeight() / 2f;
        mPaint.setColor(Color.LTGRAY);
        for (int i = 0; i < mCount; i++) {
            canvas.drawCircle(startX + i * mSpacing, cy, mRadius, mPaint);
        }
        mPaint.setColor(Color.DKGRAY);
        // mCurrent 1.5 puts the dark dot halfway between the second and third grey dots.
        canvas.drawCircle(startX + mCurrent * mSpacing, cy, mRadius, mPaint);
    }
}
