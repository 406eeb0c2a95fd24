/*
 * A bottom bar of five image buttons that forwards every click to one listener and can slide its
 * height to zero and back. Button slots are addressed by the CUSTOM_BUTTON_* ids for setting
 * images, hiding and enabling. After the first layout pass, posted code records the laid-out
 * height and builds two height animators, which drive setHeight through the "height" property. The
 * initial hidden state comes from a styleable attribute, and show and hide keep isHided in step
 * with which animator last started.
 */
package com.lorbero.weblib.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lorbero.weblib.R;

public class BottomBar extends LinearLayout {
	private ObjectAnimator showBottomBarAnimator;
	private ObjectAnimator hideBottomBarAnimator;
	private ImageButton mCustomButton1;
	private ImageButton mCustomButton2;
	private ImageButton mCustomButton3;
	private ImageButton mCustomButton4;
	private ImageButton mCustomButton5;
	private boolean isHided = false;
	private OnButtonClickListener mOnButtonClickListener;
	/**
	 * The same ids arrive as view.getId() in OnButtonClickListener.onClick, so callers can tell
	 * the buttons apart.
	 */
	public static final int CUSTOM_BUTTON_ONE = R.id.button_custom1;
	public static final int CUSTOM_BUTTON_TWO = R.id.button_custom2;
	public static final int CUSTOM_BUTTON_THREE = R.id.button_custom3;
	public static final int CUSTOM_BUTTON_FOUR = R.id.button_custom4;
	public static final int CUSTOM_BUTTON_FIVE = R.id.button_custom5;

	public BottomBar(Context context) {
		super(context);
		initView(context);
	}

	public BottomBar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		// Must run before initView, which reads isHided to decide whether to collapse the bar.
		getAttrs(context, attrs);
		initView(context);
	}

	public BottomBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		getAttrs(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.bottom_bar, this);
		mCustomButton1 = findViewById(R.id.button_custom1);
		// mOnClickListener is a field initializer, so it already exists when the constructor body
		// reaches here.
		mCustomButton1.setOnClickListener(mOnClickListener);
		mCustomButton2 = findViewById(R.id.button_custom2);
		mCustomButton2.setOnClickListener(mOnClickListener);
		mCustomButton3 = findViewById(R.id.button_custom3);
		mCustomButton3.setOnClickListener(mOnClickListener);
		mCustomButton4 = findViewById(R.id.button_custom4);
		mCustomButton4.setOnClickListener(mOnClickListener);
		mCustomButton5 = findViewById(R.id.button_custom5);
		mCustomButton5.setOnClickListener(mOnClickListener);

		// Posted so the height is read after layout. This runnable is queued before the collapse
		// below, so the animators capture the full height, not 0.
		post(() -> {
			int height = BottomBar.this.getHeight();
			showBottomBarAnimator = ObjectAnimator.ofInt(BottomBar.this, "height", 0, height);
			hideBottomBarAnimator = ObjectAnimator.ofInt(BottomBar.this, "height", height, 0);
		});

		if (isHided) {
			post(() -> {
				BottomBar.this.getLayoutParams().height = 0;
				BottomBar.this.requestLayout();
			});
		}
	}

	private void getAttrs(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
		// first attribute of the BottomBar styleable: whether the bar is shown initially
		isHided = !a.getBoolean(0, true);
		a.recycle();
	}

	/**
	 * ObjectAnimator finds this setter by the property name "height"; renaming it breaks show and
	 * hide.
	 */
	public void setHeight(int height){
		getLayoutParams().height = height;
		requestLayout();
	}

	/**
	 * Clicks made before a listener is set are dropped.
	 */
	private View.OnClickListener mOnClickListener = view -> {
		if (mOnButtonClickListener != null) {
			mOnButtonClickListener.onClick(view);
		}
	};

	public void show(){
		// The animators are created by the runnable posted in initView; until then, run after it.
		if (showBottomBarAnimator == null) {
			post(this::show);
			return;
		}
		// The flag flips when the animation starts, so a second call during the animation does
		// nothing.
		if (isHided) {
			showBottomBarAnimator.start();
			isHided = false;
		}
	}

	public void hide(){
		if (hideBottomBarAnimator == null) {
			// Re-posted until the animators exist, so hide called right after construction still
			// takes effect.
			post(this::hide);
			return;
		}
		if (!isHided) {
			hideBottomBarAnimator.start();
			isHided = true;
		}
	}

	public boolean isHided() {
		return isHided;
	}

	public void setCustomButton(int buttonMark, @DrawableRes int buttonPicResId){
		// Values other than the five CUSTOM_BUTTON_* ids are ignored.
		switch (buttonMark){
			case R.id.button_custom1:
				mCustomButton1.setImageResource(buttonPicResId);
				mCustomButton1.setVisibility(VISIBLE);
				break;
			case R.id.button_custom2:
				mCustomButton2.setImageResource(buttonPicResId);
				mCustomButton2.setVisibility(VISIBLE);
				break;
			case R.id.button_custom3:
				mCustomButton3.setImageResource(buttonPicResId);
				mCustomButton3.setVisibility(VISIBLE);
				break;
			case R.id.button_custom4:
				mCustomButton4.setImageResource(buttonPicResId);
				mCustomButton4.setVisibility(VISIBLE);
				break;
			case R.id.button_custom5:
				mCustomButton5.setImageResource(buttonPicResId);
				mCustomButton5.setVisibility(VISIBLE);
				break;
		}
	}

	public void hideButton(int buttonMark){
		switch (buttonMark){
			case R.id.button_custom1:
				// INVISIBLE keeps the button's space, so the other buttons do not shift.
				mCustomButton1.setVisibility(INVISIBLE);
				break;
			case R.id.button_custom2:
				mCustomButton2.setVisibility(INVISIBLE);
				break;
			case R.id.button_custom3:
				mCustomButton3.setVisibility(INVISIBLE);
				break;
			case R.id.button_custom4:
				mCustomButton4.setVisibility(INVISIBLE);
				break;
			case R.id.button_custom5:
				mCustomButton5.setVisibility(INVISIBLE);
				break;
		}
	}

	public void setButtonEnable(int buttonMark, boolean enable){
		switch (buttonMark){
			case R.id.button_custom1:
				mCustomButton1.setEnabled(enable);
				break;
			case R.id.button_custom2:
				mCustomButton2.setEnabled(enable);
				break;
			case R.id.button_custom3:
				mCustomButton3.setEnabled(enable);
				break;
			case R.id.button_custom4:
				mCustomButton4.setEnabled(enable);
				break;
			case R.id.button_custom5:
				mCustomButton5.setEnabled(enable);
				break;
		}
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		mOnButtonClickListener = onButtonClickListener;
	}

	public interface OnButtonClickListener{
		void onClick(View view);
	}
}
