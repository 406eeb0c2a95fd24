/*
 * In draw, the whole ImageView output, background included, is clipped to a circle that fits the
 * shorter side. The stroke ring and the optional centre text are then drawn on top of it, outside
 * the clip. Each setter changes a paint or the text and asks for a redraw; the sizes are worked
 * out again on every draw.
 */
package com.lorbero.weblib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形的 ImageView：背景和图片都裁成圆形，可以加一圈描边，并在中间显示文字
 */
public class CircleImageView extends ImageView {

    private Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mClipPath = new Path();
    private String mCenterText;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2dp converted to pixels, so on a density-3 screen it is 6px wide.
        mStrokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * null shows no text.
     */
    public void setCenterText(String text) {
        mCenterText = text;
        invalidate();
    }

    /**
     * 0 (transparent) shows no stroke.
     */
    public void setStrokeColor(int color) {
        mStrokePaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        mClipPath.reset();
        // The path is rebuilt on each draw, so it follows any change in the view's size.
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        // Drawing happens inside save/restore, so the clip only limits the image and background,
        // not the ring and text drawn next.
        super.draw(canvas);
        canvas.restore();
        // The ring is inset by half its width so the whole stroke stays inside the clip: with a
        // 6px stroke and radius 50, it is drawn at 47 and reaches exactly 50.
        canvas.drawCircle(cx, cy, radius - mStrokePaint.getStrokeWidth() / 2, mStrokePaint);
        if (mCenterText != null) {
            // Text height scales with the view; a radius of 50 gives size 40, with the same
            // baseline centring as Circle.
            mTextPaint.setTextSize(radius * 0.8f);
            canvas.drawText(mCenterText, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }
    }
}
