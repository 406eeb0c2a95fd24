package com.lorbero.weblib.im.listener;

/**
 * 聊天界面下接受文件请求，文件选择框状态改变
 */
public interface FileCheckedChangeListener {
    /**
     * check状态改变
     * @param isChecked
     * @param selectedId
     * @param position
     */
    void onCheckedChange(boolean isChecked, long selectedId, int position);
}
