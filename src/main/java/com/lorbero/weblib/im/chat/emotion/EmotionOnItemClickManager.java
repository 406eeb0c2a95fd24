/*
 * Turns clicks in an emotion grid into edits on one target EditText. attachToEditText must be
 * called before any listener fires, because the listener uses mEditText without a null check. Each
 * listener acts only on an EmotionGridViewAdapter: its last cell deletes, and every other cell
 * inserts that emotion's name at the cursor and re-renders the whole text through SpanStringUtil
 * using the given map type.
 */
package com.lorbero.weblib.im.chat.emotion;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.lorbero.weblib.im.adapter.EmotionGridViewAdapter;
import com.lorbero.weblib.utils.SpanStringUtil;

/**
 * A single shared instance. mContext is static and is replaced on every getInstance call, so all
 * listeners use the latest caller's application context.
 */
public class EmotionOnItemClickManager {
	private static EmotionOnItemClickManager instance;
	private static Context mContext;
	private EditText mEditText;
	
	public static EmotionOnItemClickManager getInstance(Context context) {
		mContext = context.getApplicationContext();
		if (instance == null) {
			synchronized (EmotionOnItemClickManager.class) {
				// Checked again inside the lock so that two threads racing past the first check do
				// not both create an instance.
				if (instance == null) {
					instance = new EmotionOnItemClickManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 让这个管理类持有一个目标输入框
	 *
	 * @param et EditText
	 */
	public void attachToEditText(EditText et) {
		mEditText = et;
	}
	
	/**
	 * 获得表情点击事件的监听器
	 */
	public AdapterView.OnItemClickListener getOnItemClickListener(final int emotion_map_type) {
		return (parent, view, position, id) -> {
			Object itemAdapter = parent.getAdapter();
			if (itemAdapter instanceof EmotionGridViewAdapter) {
				EmotionGridViewAdapter emotionGvAdapter = (EmotionGridViewAdapter) itemAdapter;
				// 点击回退按钮
				if (position == emotionGvAdapter.getCount() - 1) {
					mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				} else {
					String emotionName = emotionGvAdapter.getItem(position);
					// Example: text "ab" with the cursor at 1 and name "[smile]" becomes
					// "a[smile]b", and the cursor moves to 1 + 7 = 8, right after the inserted
					// name.
					int curPosition = mEditText.getSelectionStart();
					StringBuilder sb = new StringBuilder(mEditText.getText().toString());
					sb.insert(curPosition, emotionName);
					// The whole text is replaced so spans are rebuilt for every emotion, which
					// resets the cursor and is why the selection is set again afterwards.
					mEditText.setText(SpanStringUtil.getEmotionContent(emotion_map_type,
							mContext, mEditText, sb.toString()));
					// 将光标设置到新增完表情的右侧
					mEditText.setSelection(curPosition + emotionName.length());
				}
			}
		};
	}
}
