/*
 * Builds a confirm alert whose message is a summary composed once, in the Builder constructor,
 * from the counts and an optional note. Only confirm reports back; cancel just closes.
 */
package com.lorbero.weblib.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 发送资源前的确认对话框：列出本次发送的用户组、成员、文件夹和文件数量以及附言
 */
public class ConfirmSendResourceDialog extends AlertDialog {

    private ConfirmSendResourceDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mSummary;
        private DialogInterface.OnClickListener mConfirmListener;

        public Builder(Context context, String title, int groups, int members, int folders, int files, String desc) {
            mContext = context;
            mTitle = title;
            // TextUtils.isEmpty treats null and "" alike, so with no note the text ends at the
            // file line. For example, 1 group, 3 members, 0 folders, 2 files and no note give four
            // lines.
            mSummary = "用户组：" + groups + "个\n成员：" + members + "个\n文件夹：" + folders + "个\n文件：" + files + "个"
                    + (TextUtils.isEmpty(desc) ? "" : "\n附言：" + desc);
        }

        public Builder setConfirmListener(DialogInterface.OnClickListener listener) {
            mConfirmListener = listener;
            return this;
        }

        public ConfirmSendResourceDialog create() {
            ConfirmSendResourceDialog dialog = new ConfirmSendResourceDialog(mContext);
            dialog.setTitle(mTitle);
            dialog.setMessage(mSummary);
            dialog.setButton(BUTTON_POSITIVE, "确定", mConfirmListener);
            dialog.setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
            return dialog;
        }
    }
}
