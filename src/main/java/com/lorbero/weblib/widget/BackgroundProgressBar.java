/*
 * Draws a ProgressBar's progress as one thick colored line that fills the padded height, instead
 * of the default progress drawable. onMeasure stores the padded content size, and onDraw uses that
 * size to turn progress/max into a line length.
 */
package com.lorbero.weblib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class BackgroundProgressBar extends ProgressBar {
    protected Paint mPaint = new Paint();
    protected int mRealWidth;

    /**
     * ARGB color whose alpha byte is 0x55, so the bar is partly see-through.
     */
    private int progressBarColor = 0x552e8b57;


    private int mRealHeight;

    public BackgroundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BackgroundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundProgressBar(Context context) {
        super(context);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes the spec sizes as they are, whatever the spec mode, so wrap_content gets all the
        // space the parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        mRealWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
        mRealHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // Moving the origin to the vertical middle lets a line at y 0 with a stroke of mRealHeight
        // cover the content height.
        canvas.translate(getPaddingLeft(), getHeight() / 2);

        // 判断进度是否超过100%
        boolean noNeedBg = false;
        if (getProgress() > getMax()) {
            noNeedBg = true;
        }

        float radio = getProgress() * 1.0f / getMax();
        // For example, progress 30 of max 100 with a content width of 200 gives a line to x 60.
        // Progress above max draws past the content width.
        float progressPosX = (int) (mRealWidth * radio);
        //绘制进度条
        float endX = progressPosX;
        if (endX > 0) {
            mPaint.setColor(progressBarColor);
            mPaint.setStrokeWidth(mRealHeight);
            canvas.drawLine(0, 0, endX, 0, mPaint);
        }
        // Restoring undoes the translate, so later drawing on the canvas is not shifted.
        canvas.restore();
    }

    /**
     * Not redrawn on change; the new color shows at the next draw.
     */
    public void setProgressBarColor(int progressBarColor) {
        this.progressBarColor = progressBarColor;
    }

}
