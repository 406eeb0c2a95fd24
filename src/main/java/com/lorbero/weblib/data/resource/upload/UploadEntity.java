/*
 * Holds one upload task as a mutable set of fields filled by the caller through setters: the file
 * name and path, the destination group and parent folder ids, and the observer that receives the
 * result. The observer is typed on OkHttp's ResponseBody.
 */
package com.lorbero.weblib.data.resource.upload;

import okhttp3.ResponseBody;

/**
 * 一个上传任务：要上传的文件、目标群组与父文件夹，以及接收其进度和结果的 observer。
 * id 是该文件在本次上传列表中的序号。
 */
public class UploadEntity {

    private int id;
    private int groupId;
    /**
     * parentId and groupId are ints that default to 0 until they are set.
     */
    private int parentId;
    private String fileName;
    private String filePath;
    /**
     * The observer is stored exactly as given, so a null one stays null.
     */
    private UploadObserver<ResponseBody> observer;

    public void setId(int id) {
        this.id = id;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public UploadObserver<ResponseBody> getObserver() {
        return observer;
    }

    public void setObserver(UploadObserver<ResponseBody> observer) {
        this.observer = observer;
    }
}
