/*
 * Draws a vertical strip of characters spaced evenly from top to bottom and maps a touch's
 * vertical position to one of them. Styled attributes are read before `init()`, so `init()`
 * applies the text size and background from XML. During a gesture, each move computes a letter
 * index from the touch y, and the listener and toast are told only when that index changes. The
 * touch background is shown on down, and the normal background and hidden toast are restored on up
 * or cancel.
 */
package com.lorbero.weblib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorbero.weblib.R;
import com.lorbero.weblib.utils.DensityUtil;

public class SideBar extends View {

	private char[] mLetterArray = new char[0];
    private final Paint mPaint = new Paint();
    /**
     * Default size is 12sp converted to pixels; XML or `setTextSize` can replace it.
     */
    private int textSize = DensityUtil.convertSPToPixel(12);
    private int backgroundRes = -1;
    private int touchBackgroundRes = -1;
    /**
     * Holds -1 when no letter has been reported in the current gesture, so the first down always
     * reports, even if it lands on the letter the previous gesture ended on.
     */
    private int lastPos = -1;
    private OnTouchLetterChangedListener mOnTouchLetterChangedListener = null;
    private ToastView mToastView = null;

    @FunctionalInterface
    public interface OnTouchLetterChangedListener {
        void onTouchLetterChanged(char c);
    }

    public interface ToastView {
        void showToast(String letter);
        void hide();
    }

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Must run before `init()`, which reads the `textSize` and `backgroundRes` filled in here.
        getAttrs(context, attrs);
        init();
    }

    public SideBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getAttrs(context, attrs);
        init();
    }

    public SideBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        getAttrs(context, attrs);
        init();
    }

    private void init() {
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(textSize);
        mPaint.setAntiAlias(true);
        if (backgroundRes != -1)
            setBackgroundResource(backgroundRes);
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SideBar);
        // styleable indices: 0 = background, 1 = text size, 2 = touch background
        textSize = typedArray.getDimensionPixelSize(1, DensityUtil.convertSPToPixel(12));
        backgroundRes = typedArray.getResourceId(0, -1);
        touchBackgroundRes = typedArray.getResourceId(2, -1);
        typedArray.recycle();
    }

    public void setTextSize(int px) {
        textSize = px;
        // Updating the paint too is what makes the new size reach `onDraw`, which only reads the
        // paint.
        mPaint.setTextSize(textSize);
    }

    public void setLetters(char[] letters) {
        this.mLetterArray = letters;
    }

    public void setOnTouchListener(OnTouchLetterChangedListener onTouchLetterChangedListener) {
        this.mOnTouchLetterChangedListener = onTouchLetterChangedListener;
    }

    public void setToastView(ToastView toastView) {
        this.mToastView = toastView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        final float y = event.getY();
        // The y position is scaled to length+0.5 slots to match the spacing in `onDraw`, then
        // clamped to a valid index. Example: height 270 with 8 letters gives y 135 → 135/270 × 8.5
        // − 0.01 = 4.24 → index 4. With no letters the clamp yields 0, and the length check below
        // skips it.
        int pos = Math.max(0, Math.min(mLetterArray.length - 1,
                (int) (y / getHeight() * (mLetterArray.length + 0.5) - 0.01)));
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (touchBackgroundRes != -1)
                    setBackgroundResource(touchBackgroundRes);
                // go down
            case MotionEvent.ACTION_MOVE:
                if (lastPos != pos && mLetterArray.length > 0) {
                    if (mOnTouchLetterChangedListener != null)
                        mOnTouchLetterChangedListener.onTouchLetterChanged(mLetterArray[pos]);
                    if (mToastView != null)
                        mToastView.showToast(String.valueOf(mLetterArray[pos]));
                    lastPos = pos;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Restores the normal background only if one was configured; otherwise the touch
                // background stays.
                if (backgroundRes != -1)
                    setBackgroundResource(backgroundRes);
                if (mToastView != null)
                    mToastView.hide();
                lastPos = -1;
                break;
        }

        // Always consuming the event keeps the later MOVE, UP and CANCEL events of the gesture
        // coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();
        // Each letter gets height/(n+0.5), leaving half a slot at the bottom. Letter i's baseline
        // is at (i+1)·perHeight; with height 270 and 8 letters, baselines run from about 31.8 to
        // 254.1.
        float perHeight = height / (mLetterArray.length + 0.5f);
        float curHeight = perHeight;
        for (char _letter : mLetterArray) {
            String letter = Character.toString(_letter);
            // Centres the glyph horizontally using its measured width.
            float xPos = width / 2.0f - mPaint.measureText(letter) / 2.0f;
            float yPos = curHeight;
            canvas.drawText(letter, xPos, yPos, mPaint);
            curHeight += perHeight;
        }
    }
}
