/*
 * Builds an alert holding a wheel of ten choices. The Builder takes the saved count as text and
 * turns it into a wheel index for the starting position. On confirm it reports the wheel index,
 * not the count, to the caller's listener.
 */
package com.lorbero.weblib.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lorbero.weblib.widget.WheelView.WheelView;

/**
 * 单聊信息保存数量对话框：在滚轮中选择 10、20 … 100 条
 * 确定时把选中项从 0 开始的序号交给监听（0 为 10 条）。
 */
public class ChangeNumChatSaveDialog extends AlertDialog {

    private static final int CHOICE_COUNT = 10;

    private ChangeNumChatSaveDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context mContext;
        private String mNum;
        private DialogInterface.OnClickListener mConfirmListener;

        /**
         * num is the count saved now, shown as the first selection.
         */
        public Builder(Context context, String num) {
            mContext = context;
            mNum = num;
        }

        public Builder setConfirmListener(DialogInterface.OnClickListener listener) {
            mConfirmListener = listener;
            return this;
        }

        public ChangeNumChatSaveDialog create() {
            ChangeNumChatSaveDialog dialog = new ChangeNumChatSaveDialog(mContext);
            WheelView wheelView = new WheelView(mContext);
            wheelView.setWheelAdapter(new WheelView.WheelAdapter() {
                @Override
                public int getItemCount() {
                    return CHOICE_COUNT;
                }

                @Override
                public String getItem(int index) {
                    // Maps index to label: index 0 gives "10" and index 9 gives "100".
                    return Integer.toString((index + 1) * 10);
                }
            });
            // Inverse of getItem: "30" gives 30 / 10 - 1 = 2, which is the "30" item. num must be
            // a decimal integer, or parseInt throws NumberFormatException when create runs.
            wheelView.setCurrentItem(Integer.parseInt(mNum) / 10 - 1);
            dialog.setTitle("单聊信息保存数量");
            dialog.setView(wheelView);
            // The wheel index is passed in place of the button id, so the listener's which
            // argument is the choice. It is read at click time, after the user has scrolled.
            dialog.setButton(BUTTON_POSITIVE, "确定", (d, which) -> {
                if (mConfirmListener != null) mConfirmListener.onClick(d, wheelView.getCurrentItem());
            });
            dialog.setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
            return dialog;
        }
    }
}
