/*
 * Shows a fixed layout with a cancel view. Clicking it closes the dialog and then, if a listener
 * is set, calls the negative listener with the clicked view.
 */
package com.lorbero.weblib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lorbero.weblib.R;

/**
 * 指纹登录时显示的对话框：提示验证指纹，取消按钮关闭对话框并通知调用者
 */
public class FingerPrintDialog extends Dialog {

    private View.OnClickListener mNegativeListener;

    public FingerPrintDialog(Context context) {
        super(context);
        setTitle("指纹登录");
        setContentView(R.layout.dialog_finger_print);
        // Because it dismisses before the callback, the listener sees the dialog already closed.
        findViewById(R.id.finger_print_cancel).setOnClickListener(v -> {
            dismiss();
            if (mNegativeListener != null) {
                mNegativeListener.onClick(v);
            }
        });
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        mNegativeListener = listener;
    }
}
