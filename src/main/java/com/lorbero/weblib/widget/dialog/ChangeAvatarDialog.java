/*
 * Builds an alert with a title and three buttons: album in the positive slot, camera in the
 * neutral slot, and cancel, which only closes. The constructor is private, so the Builder is the
 * only way to get one. Buttons whose listener is left unset just close the dialog.
 */
package com.lorbero.weblib.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 修改头像对话框：选择“从相册选择”或“拍照”
 */
public class ChangeAvatarDialog extends AlertDialog {

    private ChangeAvatarDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context mContext;
        private String mTitle;
        private DialogInterface.OnClickListener mAlbumListener;
        private DialogInterface.OnClickListener mCameraListener;

        public Builder(Context context, String title) {
            mContext = context;
            mTitle = title;
        }

        public Builder setAlbumListener(DialogInterface.OnClickListener listener) {
            mAlbumListener = listener;
            return this;
        }

        public Builder setCameraListener(DialogInterface.OnClickListener listener) {
            mCameraListener = listener;
            return this;
        }

        public ChangeAvatarDialog create() {
            ChangeAvatarDialog dialog = new ChangeAvatarDialog(mContext);
            dialog.setTitle(mTitle);
            dialog.setButton(BUTTON_POSITIVE, "从相册选择", mAlbumListener);
            dialog.setButton(BUTTON_NEUTRAL, "拍照", mCameraListener);
            // The cast selects the listener overload of setButton; a null listener leaves only the
            // default close-on-click.
            dialog.setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
            return dialog;
        }
    }
}
