/*
 * Builds a message alert with confirm and cancel buttons, each wired to the listener set on the
 * Builder. The private constructor leaves create as the only way to get one.
 */
package com.lorbero.weblib.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认/取消对话框：显示一段提示文字和“确定”“取消”两个按钮
 * 按钮点击后对话框关闭；没有设置监听的按钮只关闭对话框。
 */
public class ConfirmOrCancelDialog extends AlertDialog {

    private ConfirmOrCancelDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context mContext;
        private String mText;
        private DialogInterface.OnClickListener mConfirmListener;
        private DialogInterface.OnClickListener mCancelListener;

        public Builder(Context context, String text) {
            mContext = context;
            mText = text;
        }

        public Builder setConfirmListener(DialogInterface.OnClickListener listener) {
            mConfirmListener = listener;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnClickListener listener) {
            mCancelListener = listener;
            return this;
        }

        /**
         * Listeners are read when create runs, so setters called after create do not affect that
         * dialog.
         */
        public ConfirmOrCancelDialog create() {
            ConfirmOrCancelDialog dialog = new ConfirmOrCancelDialog(mContext);
            dialog.setMessage(mText);
            dialog.setButton(BUTTON_POSITIVE, "确定", mConfirmListener);
            dialog.setButton(BUTTON_NEGATIVE, "取消", mCancelListener);
            return dialog;
        }
    }
}
