/*
 * Edit text for the chat box that lets a listener intercept backspace before the text changes. One
 * wrapper is created at construction and reused. Each time the keyboard asks for an input
 * connection, the wrapper is pointed at a new one from the base class and handed back. Backspace
 * arrives either as deleteSurroundingText or as a delete key event, and both paths ask the
 * listener first.
 */
package com.lorbero.weblib.im.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class IMChatEditText extends AppCompatEditText{
	private MyInputConnection mInputConnection;

	
	public IMChatEditText(Context context) {
        super(context);
        init();
    }

    public IMChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IMChatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The target is null until onCreateInputConnection runs. Because the same wrapper is kept, a
     * listener set before then still applies.
     */
    private void init() {
    	mInputConnection = new MyInputConnection(null, true);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    	// Retargets the wrapper to the fresh connection; returning the base connection instead
    	// would bypass the backspace hooks.
    	mInputConnection.setTarget(super.onCreateInputConnection(outAttrs));
        return mInputConnection;
    }

    public void setBackSpaceListener(MyInputConnection.BackSpaceListener listener) {
    	mInputConnection.setBackSpaceListener(listener);
    }

    public static class MyInputConnection extends InputConnectionWrapper {
        public MyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }
        private BackSpaceListener mListener;

        public void setBackSpaceListener(BackSpaceListener listener) {
            mListener = listener;
        }

        public interface BackSpaceListener {
            boolean onBackspace();
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // backspace delivered as text deletion; the listener may consume it
            if (mListener != null && mListener.onBackspace()) {
                return true;
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // backspace delivered as a key event; the listener may consume it
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mListener != null && mListener.onBackspace()) {
                    return true;
                }
            }
            return super.sendKeyEvent(event);
        }
    }
}
