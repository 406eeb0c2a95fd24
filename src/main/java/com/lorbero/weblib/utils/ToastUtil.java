/*
 * Shows short text toasts through one shared Toast, so a new message replaces the shown text
 * instead of queueing behind it. showIMTopMessage instead builds a new custom toast on every call,
 * colored by a type constant and pinned to the top edge of the screen.
 */
package com.lorbero.weblib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbero.weblib.R;

public class ToastUtil {
    /**
     * Type values for showIMTopMessage; any other value leaves the layout's own background.
     */
    public static final int GOOD_TOAST = 0;
    public static final int COMMON_TOAST = 1;
    public static final int BAD_TOAST = 2;

    /**
     * Created from the Context of the first call and kept for the life of the process.
     */
    private static Toast toast = null;

    private ToastUtil() {

    }

    @SuppressLint("ShowToast")
    public static void show(Context context, String text) {
        // The shared toast is set back to the short duration that showForLongTime may have
        // changed.
        if (toast != null) {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    @SuppressLint("ShowToast")
    public static void showForLongTime(Context context, String text) {
        if (toast != null) {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            // Creating the toast here and keeping it lets a later show call reuse it with the
            // short duration.
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public static void showIMTopMessage(Context context, String text, int type) {
        // Inflated with a null root, so the root's XML layout parameters are not applied; the
        // container is sized below.
        View toastView = LayoutInflater.from(context).inflate(R.layout.top_toast_layout, null);
        Toast top_toast = new Toast(context);

        LinearLayout container = toastView.findViewById(R.id.container);

        if (type == GOOD_TOAST) {
            container.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        } else if (type == COMMON_TOAST) {
            container.setBackgroundColor(context.getResources().getColor(R.color.steelblue));
        } else if (type == BAD_TOAST) {
            container.setBackgroundColor(context.getResources().getColor(R.color.crimson));
        }

        // Full screen width from DensityUtil.getWidthInPx and a height of
        // DensityUtil.convertDPToPixel(55).
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (DensityUtil.getWidthInPx(context), DensityUtil.convertDPToPixel(55));
        container.setLayoutParams(layoutParams);

        TextView textView = toastView.findViewById(R.id.toast_msg);
        textView.setText(text);

        top_toast.setDuration(Toast.LENGTH_SHORT);
        top_toast.setMargin(0, 0);
        // Top gravity with zero offsets and zero margin puts the toast flush against the top edge.
        top_toast.setGravity(Gravity.TOP, 0, 0);

        top_toast.setView(toastView);
        top_toast.show();
    }
}
