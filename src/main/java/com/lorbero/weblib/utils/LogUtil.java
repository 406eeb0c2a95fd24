/*
 * Writes info-level log lines tagged either by a given String or by the simple class name of any
 * other object; LogAndToast logs with the Context's class name and also shows a short Toast.
 */
package com.lorbero.weblib.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class LogUtil {

    public static void Log(Object object, String content) {
        if (object instanceof String) {
            Log.i((String) object, content);
        } else {
            Log.i(object.getClass().getSimpleName(), content);
        }
    }

    /**
     * 输出日志并弹出Toast
     */
    public static void LogAndToast(Context context, String ToastContent) {
        Log(context, ToastContent);
        Toast.makeText(context, ToastContent, Toast.LENGTH_SHORT).show();
    }
}
