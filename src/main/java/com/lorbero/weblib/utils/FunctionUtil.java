/*
 * Maps a function label to its drawable icon; getImgByName returns -1 for an unknown label, and
 * getMap hands out the same map instance the lookups use.
 */
package com.lorbero.weblib.utils;

import android.util.ArrayMap;

import com.lorbero.weblib.R;

public class FunctionUtil {
    public static final String TAG = "FunctionUtil";

    private static ArrayMap<String, Integer> FUNCTION_MAP;

    static {
        FUNCTION_MAP = new ArrayMap<>();
        FUNCTION_MAP.put("发送文件", R.drawable.ic_file_transfer);
    }


    public static int getImgByName(String imgName) {
        Integer resId = FUNCTION_MAP.get(imgName);
        return resId == null ? -1 : resId.intValue();
    }

    public static ArrayMap getMap() {
        return FUNCTION_MAP;
    }
}
