/*
 * Plain holder for one DBCATEGORY row. It carries a nullable Long row key, a server id and a login
 * account, integer nodeId, parentId and priority values, name, desc and nodePath strings, and
 * three boolean flags (upload, delete, modify). The no-argument constructor leaves every field at
 * its Java default (null, 0 or false), and the full constructor sets all twelve fields in
 * declaration order. Each field has a plain getter and setter, and no value is checked or derived.
 */
package com.lorbero.weblib.bean.entity;

/**
 * Entity mapped to table "DBCATEGORY".
 */
public class DBCategory {

    /**
     * A boxed Long, so it can hold null. The other numeric fields are primitives and read 0 until
     * set.
     */
    private Long _id;
    private long serverId;
    private String loginAccount;
    private int nodeId;
    private int parentId;
    private int priority;
    private String name;
    private String desc;
    private String nodePath;
    private boolean upload;
    private boolean delete;
    private boolean modify;

    public DBCategory() {
    }

    /**
     * Argument order must match the field order. nodeId, parentId and priority are all int, and
     * name, desc and nodePath are all String, so swapped arguments still compile and put values in
     * the wrong fields.
     */
    public DBCategory(Long _id, long serverId, String loginAccount, int nodeId, int parentId, int priority, String name, String desc, String nodePath, boolean upload, boolean delete, boolean modify) {
        this._id = _id;
        this.serverId = serverId;
        this.loginAccount = loginAccount;
        this.nodeId = nodeId;
        this.parentId = parentId;
        this.priority = priority;
        this.name = name;
        this.desc = desc;
        this.nodePath = nodePath;
        this.upload = upload;
        this.delete = delete;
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

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNodePath() {
        return nodePath;
    }

    public void setNodePath(String nodePath) {
        this.nodePath = nodePath;
    }

    /**
     * The boolean accessors use the get prefix rather than is, so getUpload, getDelete and
     * getModify are the names to call.
     */
    public boolean getUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public boolean getDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean getModify() {
        return modify;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

}
