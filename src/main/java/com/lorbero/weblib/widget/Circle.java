/*
 * Draws a red filled circle, centred and as wide as the view's shorter side allows, with the text
 * centred over it. setText stores the string and requests a redraw.
 */
package com.lorbero.weblib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形角标：红色圆点中显示一段短文字，如未读消息数
 */
public class Circle extends View {

    private Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setColor(0xFFE53935);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Using the smaller half-side keeps the circle inside the view: a 40×30 view gets a radius
        // of 15.
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, mCirclePaint);
        // Three characters such as "99+" get a smaller size to fit in the circle.
        mTextPaint.setTextSize(radius * (mText.length() > 2 ? 0.8f : 1.1f));
        // Subtracting half of (descent + ascent), where ascent is negative, moves the baseline so
        // the text's middle lands on cy instead of its baseline.
        canvas.drawText(mText, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }
}
