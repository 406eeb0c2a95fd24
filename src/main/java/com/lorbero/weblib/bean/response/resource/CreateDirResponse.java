/*
 * Extends BaseResponse with the new folder's fields: an int id, name, description, an ownership
 * flag and the creation date as a string. A field that is never set keeps its Java default of 0,
 * false or null.
 */
package com.lorbero.weblib.bean.response.resource;

import com.lorbero.weblib.bean.response.BaseResponse;

/**
 * 新建文件夹的回应数据子类：成功时带回新文件夹的信息。
 */
public class CreateDirResponse extends BaseResponse {

    private int id;
    private String displayName;
    private String desc;
    private boolean owner;
    private String creationDate;

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isOwner() {
        return owner;
    }

    public String getCreationDate() {
        return creationDate;
    }
}
