/*
 * Dialog fragment offering two repository choices plus a cancel button. The title travels in the
 * fragment arguments, so it is rebuilt along with the dialog. The listener from setListener gets
 * the clicked choice, and each callback receives the dialog interface.
 */
package com.lorbero.weblib.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 选择资源库对话框：个人资源库或公共资源库，选择结果交给 SelectResourceRepositoryDialogListener
 */
public class SelectResourceRepositoryDialog extends DialogFragment {

    private static final String ARG_TITLE = "title";

    private SelectResourceRepositoryDialogListener mListener;

    /**
     * Use this factory rather than the constructor, so the title is in the arguments that
     * onCreateDialog reads. Without arguments, getArguments() returns null and onCreateDialog
     * throws.
     */
    public static SelectResourceRepositoryDialog newInstance(String title) {
        SelectResourceRepositoryDialog dialog = new SelectResourceRepositoryDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The listener is kept in a field only, so a dialog recreated by the system has none and its
     * choices just close it.
     */
    public void setListener(SelectResourceRepositoryDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setItems(new String[]{"个人资源库", "公共资源库"}, (dialog, which) -> {
                    if (mListener == null) return;
                    // Item 0 is the personal repository; any other index, here only 1, goes to the
                    // common one.
                    if (which == 0) {
                        mListener.onPersonalRepositoryClick(dialog);
                    } else {
                        mListener.onCommonRepositoryClick(dialog);
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    if (mListener != null) mListener.onDialogNegativeClick(dialog);
                })
                .create();
    }

    public interface SelectResourceRepositoryDialogListener {
        void onDialogNegativeClick(DialogInterface dialog);

        void onPersonalRepositoryClick(DialogInterface dialog);

        void onCommonRepositoryClick(DialogInterface dialog);
    }
}
