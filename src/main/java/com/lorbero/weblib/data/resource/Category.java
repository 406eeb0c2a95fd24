/*
 * Resource-tree node of type TYPE_CATEGORY that adds three permission flags, upload, delete and
 * modify, all fixed at construction.
 */
package com.lorbero.weblib.data.resource;

import android.support.annotation.NonNull;

public class Category extends NewNode {
    private final boolean upload;
    private final boolean delete;
    private final boolean modify;

    public Category(
            int id,
            @NonNull String displayName,
            String desc,
            String nodePath,
            int parentId,
            int priority,
            boolean upload,
            boolean delete,
            boolean modify) {

        // The type constant is supplied here, so a Category can never carry another NewNode type.
        super(id, displayName, desc, nodePath, NewNode.TYPE_CATEGORY, parentId, priority);

        this.upload = upload;
        this.delete = delete;
        this.modify = modify;
    }

    public boolean isUpload() {
        return upload;
    }

    public boolean isDelete() {
        return delete;
    }

    public boolean isModify() {
        return modify;
    }
}
