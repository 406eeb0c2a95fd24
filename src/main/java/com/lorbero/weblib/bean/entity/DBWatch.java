/*
 * Holds one watch record for a login account on a server: a display name, a watch id, a group id,
 * and four boolean flags named upload, delete, addDir and modify. Each flag can be read through
 * both a get and an is accessor, and the two return the same field.
 */
package com.lorbero.weblib.bean.entity;

/**
 * Entity mapped to table "DBWATCH".
 */
public class DBWatch {

    /**
     * Boxed Long so it can be null for a record with no key yet.
     */
    private Long _id;
    private long serverId;
    private String loginAccount;
    private String displayName;
    private int watchId;
    private int groupId;
    /**
     * The four flags are false after the no-argument constructor.
     */
    private boolean upload;
    private boolean delete;
    private boolean addDir;
    private boolean modify;

    public DBWatch() {
    }

    /**
     * Arguments follow field order, and the four booleans come last in the order upload, delete,
     * addDir, modify, so swapping two of them compiles but sets the wrong flags.
     */
    public DBWatch(Long _id, long serverId, String loginAccount, String displayName, int watchId, int groupId, boolean upload, boolean delete, boolean addDir, boolean modify) {
        this._id = _id;
        this.serverId = serverId;
        this.loginAccount = loginAccount;
        this.displayName = displayName;
        this.watchId = watchId;
        this.groupId = groupId;
        this.upload = upload;
        this.delete = delete;
        this.addDir = addDir;
        this.modify = modify;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getWatchId() {
        return watchId;
    }

    public void setWatchId(int watchId) {
        this.watchId = watchId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * getUpload and isUpload return the same field, so a change through setUpload shows in both;
     * the same holds for the other three flags.
     */
    public boolean getUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public boolean isUpload() {
        return upload;
    }

    public boolean getDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isDelete() {
        return delete;
    }

    public boolean getAddDir() {
        return addDir;
    }

    public void setAddDir(boolean addDir) {
        this.addDir = addDir;
    }

    public boolean isAddDir() {
        return addDir;
    }

    public boolean getModify() {
        return modify;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    public boolean isModify() {
        return modify;
    }

}
