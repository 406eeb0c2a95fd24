/*
 * Callback told whether the function keyboard has been shown or hidden.
 */
package com.lorbero.weblib.im.listener;

public interface FuncKeyBoardChangeListener {
	public void onFuncKeyboardChange(boolean isFuncKeyboardShow);
}
