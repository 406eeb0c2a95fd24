/*
 * Resource-tree node of type TYPE_GROUP carrying four permission flags and a watch id. The flags
 * are fixed at construction, while watchId can be changed later through setWatchId. The group id
 * is derived from the node id rather than stored.
 */
package com.lorbero.weblib.data.resource;

import android.support.annotation.NonNull;

public class Group extends NewNode {

    public static final int NONEXISTENT_GROUP_ID = -1;

    public static final int NONEXISTENT_WATCH_ID = 0;

    private final boolean upload;
    private final boolean delete;
    private final boolean addDir;
    private final boolean modify;
    /**
     * The only mutable field of Group.
     */
    private int watchId;



    public Group(
            int id,
            @NonNull String displayName,
            String desc,
            String nodePath,
            int parentId,
            int priority,
            boolean upload,
            boolean delete,
            boolean addDir,
            boolean modify,
            int watchId) {
        super(id, displayName, desc, nodePath, NewNode.TYPE_GROUP, parentId, priority);

        this.upload = upload;
        this.delete = delete;
        this.addDir = addDir;
        this.modify = modify;
        this.watchId = watchId;
    }

    /**
     * Negates the node id; for example, node id -7 gives group id 7, and node id 7 gives -7.
     */
    public int getGroupId() {
        return -getId();
    }

    public boolean isUpload() {
        return upload;
    }

    public boolean isDelete() {
        return delete;
    }

    public boolean isAddDir() {
        return addDir;
    }

    public boolean isModify() {
        return modify;
    }

    public int getWatchId() {
        return watchId;
    }

    public void setWatchId(int watchId) {
        this.watchId = watchId;
    }
}
