/*
 * Lets the emoji panel take the soft keyboard's place and size. The caller creates it with
 * with(activity), calls the setters and then build(). The button and edit-text listeners read
 * mEmotionLayout, and a swap also uses the content view and the edit text, so all three must be
 * set before the user taps. When one side replaces the other, the content view is held at its
 * current height, the swap happens, and 200 ms later the weighted layout comes back. The keyboard
 * height is stored in SpUtil each time it is measured, so the panel can open at that height later
 * even when no keyboard is showing.
 */
package com.lorbero.weblib.im.chat.emotion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorbero.weblib.im.listener.EmoKeyboardChangeListener;
import com.lorbero.weblib.utils.SpUtil;

/**
 * 表情面板与软键盘的切换：表情面板占软键盘的位置和高度。切换时先锁住内容区的高度，
 * 内容区必须是 LinearLayout 中按 weight 撑开的子 View，否则切换时会跳动。
 */
public class EmotionKeyboard {
	/* 与 FunctionKeyboardFragment 共用的软键盘高度 */
	private static final String SOFT_INPUT_HEIGHT = "soft_input_height";
	/**
	 * Pixel height used when there is no live measurement and nothing has been stored yet.
	 */
	private static final int DEFAULT_SOFT_INPUT_HEIGHT = 750;

	private Activity mActivity;
	private InputMethodManager mInputManager;
	private View mEmotionLayout;
	private EditText mEditText;
	private View mContentView;
	private EmoKeyboardChangeListener mListener;

	private EmotionKeyboard() {
	}

	/**
	 * Only the activity and input manager are set here; the other fields stay null until their
	 * setters run.
	 */
	public static EmotionKeyboard with(Activity activity) {
		EmotionKeyboard emotionKeyboard = new EmotionKeyboard();
		emotionKeyboard.mActivity = activity;
		emotionKeyboard.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		return emotionKeyboard;
	}

	public EmotionKeyboard setEmotionView(View emotionView) {
		mEmotionLayout = emotionView;
		return this;
	}

	public EmotionKeyboard bindToContent(View contentView) {
		mContentView = contentView;
		return this;
	}

	public EmotionKeyboard bindToEditText(EditText editText) {
		mEditText = editText;
		mEditText.requestFocus();
		// 表情面板打开时点输入框：换回软键盘
		mEditText.setOnTouchListener((v, event) -> {
			// Acts only on ACTION_UP while the panel is showing; returning false lets the EditText
			// still handle the touch as usual.
			if (event.getAction() == MotionEvent.ACTION_UP && mEmotionLayout.isShown()) {
				lockContentHeight();
				hideEmotionLayout(true);
				unlockContentHeightDelayed();
			}
			return false;
		});
		return this;
	}

	public EmotionKeyboard bindToEmotionButton(View emotionButton) {
		emotionButton.setOnClickListener(v -> {
			// Panel showing: switch back to the keyboard. Keyboard showing: the panel replaces it
			// with the content locked. Neither showing: the panel opens unlocked, so the content
			// shrinks by the panel's height.
			if (mEmotionLayout.isShown()) {
				lockContentHeight();
				hideEmotionLayout(true);
				unlockContentHeightDelayed();
			} else if (isSoftInputShown()) {
				lockContentHeight();
				showEmotionLayout();
				unlockContentHeightDelayed();
			} else {
				showEmotionLayout();
			}
		});
		return this;
	}

	public EmotionKeyboard bindToListener(EmoKeyboardChangeListener listener) {
		mListener = listener;
		return this;
	}

	public EmotionKeyboard build() {
		// 软键盘弹出时调整窗口大小，开始时不弹出
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Needs mEditText for its window token, so bindToEditText must come before build().
		hideSoftInput();
		return this;
	}

	/**
	 * 表情面板显示时，返回键只收起面板
	 */
	public boolean interceptBackPress() {
		// Returning true tells the caller to skip the default back action.
		if (mEmotionLayout.isShown()) {
			hideEmotionLayout(false);
			return true;
		}
		return false;
	}

	private void showEmotionLayout() {
		// Height comes from a live measurement, then the stored value, then 750. For example, with
		// no keyboard and nothing stored, the panel is 750 px tall.
		int softInputHeight = getSupportSoftInputHeight();
		if (softInputHeight == 0) {
			softInputHeight = SpUtil.getInstance().getIntValue(SOFT_INPUT_HEIGHT, 0);
		}
		if (softInputHeight == 0) {
			softInputHeight = DEFAULT_SOFT_INPUT_HEIGHT;
		}
		hideSoftInput();
		// The height is written straight into the layout params; the visibility change that
		// follows brings the new layout.
		mEmotionLayout.getLayoutParams().height = softInputHeight;
		mEmotionLayout.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onEmoKeyboardChange(true);
		}
	}

	/**
	 * 隐藏表情面板
	 *
	 * @param showSoftInput 是否随后弹出软键盘
	 */
	public void hideEmotionLayout(boolean showSoftInput) {
		// isShown is also false when an ancestor is hidden; the call then does nothing and the
		// listener is not told.
		if (mEmotionLayout.isShown()) {
			mEmotionLayout.setVisibility(View.GONE);
			if (mListener != null) {
				mListener.onEmoKeyboardChange(false);
			}
			if (showSoftInput) {
				showSoftInput();
			}
		}
	}

	/**
	 * 把内容区固定在当前高度，面板与软键盘互换时列表不跟着伸缩
	 */
	private void lockContentHeight() {
		// The cast requires the content view's parent to be a LinearLayout, or a
		// ClassCastException is thrown.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		params.height = mContentView.getHeight();
		// With weight 0 the fixed height holds while the keyboard or panel changes the free space.
		params.weight = 0.0F;
	}

	/**
	 * 软键盘弹出或收起之后再恢复按 weight 撑开
	 */
	private void unlockContentHeightDelayed() {
		// Posted on the edit text, so bindToEditText is required. The delay covers the keyboard's
		// show or hide.
		mEditText.postDelayed(() -> {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			// Height 0 with weight 1 makes the view fill whatever space is left again.
			params.height = 0;
			params.weight = 1.0F;
			mContentView.requestLayout();
		}, 200L);
	}

	private void showSoftInput() {
		mEditText.requestFocus();
		// Posted so the request runs after the focus change has been handled.
		mEditText.post(() -> mInputManager.showSoftInput(mEditText, 0));
	}

	private void hideSoftInput() {
		mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	private boolean isSoftInputShown() {
		return getSupportSoftInputHeight() != 0;
	}

	/**
	 * 软键盘当前的高度（未弹出时为 0），量到后存下来给表情与功能面板用
	 */
	private int getSupportSoftInputHeight() {
		Rect r = new Rect();
		View decorView = mActivity.getWindow().getDecorView();
		decorView.getWindowVisibleDisplayFrame(r);
		// Root height minus the bottom of the visible frame: root 1920 and bottom 1100 give 820.
		int softInputHeight = decorView.getRootView().getHeight() - r.bottom;
		// 减去底部导航栏
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int usableHeight = metrics.heightPixels;
		mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		// The real height minus the usable height is the navigation bar: 2040 minus 1920 takes 120
		// off, so 820 becomes 700.
		if (metrics.heightPixels > usableHeight) {
			softInputHeight -= metrics.heightPixels - usableHeight;
		}
		// Only positive heights are stored; anything else becomes 0, which isSoftInputShown reads
		// as hidden.
		if (softInputHeight > 0) {
			SpUtil.getInstance().setIntValue(SOFT_INPUT_HEIGHT, softInputHeight);
		} else {
			softInputHeight = 0;
		}
		return softInputHeight;
	}
}
