/*
 * Holds a watched group's display name, its ids and four permission flags, all fixed at
 * construction. It also holds a local path that can be set later. The node id is derived from the
 * group id rather than stored.
 */
package com.lorbero.weblib.data.resource.watch;

public class Watch {

    public static final int NONEXISTENT_WATCH_ID = 0;
    private final String displayName;
    private final int watchId;
    private final int groupId;
    private final boolean upload;    //upload
    private final boolean delete;    //delete
    private final boolean addDir;    //addDir
    private final boolean modify;    //modify
    /**
     * This is the only mutable field and stays null until setNodePath is called.
     */
    private String nodePath; //本地路径

    public Watch(String displayName, int watchId, int groupId, boolean upload, boolean delete, boolean addDir, boolean modify) {
        this.displayName = displayName;
        this.watchId = watchId;
        this.groupId = groupId;
        this.upload = upload;
        this.delete = delete;
        this.addDir = addDir;
        this.modify = modify;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The node id is the group id negated, so group 12 maps to node -12 and group 0 maps to node
     * 0.
     */
    public int getNodeId() {
        return -groupId;
    }

    public int getWatchId() {
        return watchId;
    }

    public int getGroupId() {
        return groupId;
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

    public String getNodePath() {
        return nodePath;
    }

    public void setNodePath(String nodePath) {
        this.nodePath = nodePath;
    }
}
