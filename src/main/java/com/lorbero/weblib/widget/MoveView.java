/*
 * An image view that follows the finger, scaling up and fading on press and shrinking to zero
 * scale on release. onTouchEvent handles each gesture and always returns true, so the view
 * receives the whole gesture.
 */
package com.lorbero.weblib.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lorbero.weblib.utils.DensityUtil;

public class MoveView extends AppCompatImageView {
	private Context context;
	private int x;
	private int y;
	private int left;
	private int top;
	private int right;
	private int bottom;

	public MoveView(Context context) {
		this(context, null);
	}

	public MoveView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MoveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				AnimatorSet setDown = new AnimatorSet();
				// Scale to 1.5 and alpha to 0.5 together; the release animation below starts from
				// 1.5.
				setDown.playTogether(
						ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.5f),
						ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.5f),
						ObjectAnimator.ofFloat(this, "alpha", 1f, 0.5f)
				);
				setDown.start();
				break;

			case MotionEvent.ACTION_MOVE:
				//获取触屏的位置
				x = (int) event.getRawX();
				// Raw coordinates are screen-based; the status bar height from DensityUtil is
				// subtracted. For example, a raw point (300, 500) with a 60 px bar and a 100 x 100
				// view gives layout(250, 390, 350, 490).
				y = (int) event.getRawY() - DensityUtil.getStatusBarHeightInPx(context);

				left = x - getWidth()/2;
				top = y - getHeight()/2;
				right = left + getWidth();
				bottom = top + getHeight();
				// Calling layout directly places the view centered on the finger, until the
				// parent's next layout pass places it by its layout params again.
				layout(left, top, right, bottom);
				break;

			case MotionEvent.ACTION_UP:
				AnimatorSet setUp = new AnimatorSet();
				// Alpha is left at 0.5, and scale ends at 0, so the view is not visible after
				// release; the next press animates scale from 1 again.
				setUp.playTogether(
						ObjectAnimator.ofFloat(this, "scaleX", 1.5f, 0.0f),
						ObjectAnimator.ofFloat(this, "scaleY", 1.5f, 0.0f)
				);
				setUp.start();
				break;
		}
		return true;
	}
}
