/*
 * Callback told whether the emoji keyboard has been shown or hidden.
 */
package com.lorbero.weblib.im.listener;

public interface EmoKeyboardChangeListener {
	public void onEmoKeyboardChange(boolean isEmoKeyboardShow);
}
