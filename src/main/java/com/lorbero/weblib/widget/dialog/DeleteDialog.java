/*
 * Builds a delete alert with up to three buttons: local delete in the neutral slot (only when the
 * Builder was told a local file exists), server delete in the positive slot and cancel in the
 * negative slot. Cancel goes through the dialog's cancel path, so one cancel listener covers both
 * the button and the back key.
 */
package com.lorbero.weblib.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 删除资源对话框：可选“删除本地文件”（只在资源有本地文件时显示）、“从服务器删除”和“取消”
 * “取消”与返回键都会调用取消监听。
 */
public class DeleteDialog extends AlertDialog {

    private DeleteDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context mContext;
        private boolean mCanDeleteLocal;
        private String mTitle;
        private DialogInterface.OnClickListener mDeleteLocalListener;
        private DialogInterface.OnClickListener mDeleteServerListener;
        private DialogInterface.OnCancelListener mCancelListener;

        /**
         * canDeleteLocal decides whether the local-delete button is shown.
         */
        public Builder(Context context, boolean canDeleteLocal, String title) {
            mContext = context;
            mCanDeleteLocal = canDeleteLocal;
            mTitle = title;
        }

        public Builder setDeleteLocalListener(DialogInterface.OnClickListener listener) {
            mDeleteLocalListener = listener;
            return this;
        }

        public Builder setDeleteServerListener(DialogInterface.OnClickListener listener) {
            mDeleteServerListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mCancelListener = listener;
            return this;
        }

        public DeleteDialog create() {
            DeleteDialog dialog = new DeleteDialog(mContext);
            dialog.setTitle(mTitle);
            // When the flag is false the neutral button is never added, and the local listener
            // goes unused even if set.
            if (mCanDeleteLocal) {
                dialog.setButton(BUTTON_NEUTRAL, "删除本地文件", mDeleteLocalListener);
            }
            dialog.setButton(BUTTON_POSITIVE, "从服务器删除", mDeleteServerListener);
            // cancel(), unlike the plain dismiss of a null listener, fires the OnCancelListener
            // set below.
            dialog.setButton(BUTTON_NEGATIVE, "取消", (d, which) -> d.cancel());
            // A null listener is allowed here; cancelling then just closes the dialog.
            dialog.setOnCancelListener(mCancelListener);
            return dialog;
        }
    }
}
