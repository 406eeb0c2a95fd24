package com.lorbero.weblib.utils;

import java.util.Locale;

public class StringUtil {

    /**
     * 格式化大小，参数单位为KB。
     * Below 1024 it shows whole KB, then MB and GB with two decimals: 3072 gives "3.00MB".
     */
    public static String SizeFormat(long size) {
        if (size < 1024) {
            return size + "KB";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / 1024.0);
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024.0));
    }

    /**
     * 根据文件名获取文件类型，即 FileType 的类型字符串（如 "image/*"、"zip"），ImageUtil 据此选择图标。
     */
    public static String getFileType(String fileName) {
        return FileUtil.getFileTypeByFileName(fileName).getMimeType();
    }

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null and "" count as the same value, so an unset description equals an empty one.
     */
    public static boolean isEqual(String str1, String str2) {
        if (isEmpty(str1)) {
            return isEmpty(str2);
        }
        return str1.equals(str2);
    }

    /**
     * 判断地址是否以"/"结尾
     */
    public static boolean judgeStr(String str) {
        return str != null && str.endsWith("/");
    }
}
