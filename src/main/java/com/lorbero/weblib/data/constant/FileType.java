/*
 * Pairs each file kind with a type pattern string and a drawable icon resource. Both are fixed per
 * constant and read through two getters.
 */
package com.lorbero.weblib.data.constant;

import com.lorbero.weblib.R;

/**
 * 文件类型枚举
 */
public enum FileType {
    /**
     * UN_KNOW carries the match-all pattern and shares its icon with APK, so the icon alone cannot
     * tell the two apart.
     */
    UN_KNOW("*/*", R.drawable.file_on),
    AUDIO("audio/*", R.drawable.music),
    VIDEO("video/*", R.drawable.video),
    IMAGE("image/*", R.drawable.photo),
    TEXT("text/plain", R.drawable.txt),
    VSD("vsd", R.drawable.vsd),
    PDF("application/pdf", R.drawable.pdf),
    WORD("application/msword", R.drawable.doc),
    EXCEL("application/vnd.ms-excel", R.drawable.xls),
    ZIP("zip", R.drawable.zip),
    PROJECT("project", R.drawable.project),
    PPT("application/vnd.ms-powerpoint", R.drawable.ppt),
    APK("application/vnd.android.package-archive", R.drawable.file_on),
    PAGES("pages/*", R.drawable.pages),
    NUMBERS("numbers/*", R.drawable.numbers),
    KEYNOTE("keynote/*", R.drawable.keynote)
    ;
    private final String mimeType;
    private final int iconId;

    FileType(String mimeType, int iconId) {
        this.mimeType = mimeType;
        this.iconId = iconId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getIconResourceId() {
        return iconId;
    }

}
