/*
 * Holds one DBRESOURCE row as plain fields that DBResourceDao fills and reads through the getters
 * and setters. _id is the database key, and the other fields are copied between object and columns
 * unchanged. The type values come from NewNode through typeFolder and typeFile.
 */
package com.lorbero.weblib.bean.entity;

import com.lorbero.weblib.data.resource.NewNode;

/**
 * Entity mapped to table "DBRESOURCE".
 *
 * A folder row keeps the number of its children in size.
 */
public class DBResource {

    /**
     * null until the DAO inserts the row and writes back the assigned row id.
     */
    private Long _id;
    private long serverId;
    /**
     * Part of the unique index together with serverId and nodeId; may be null.
     */
    private String loginAccount;
    private int nodeId;
    private int parentId;
    private int priority;
    private int type;
    private int size;
    private int groupId;
    private String name;
    private String desc;
    private String nodePath;
    /**
     * Stored in the OWNER column as 1 or 0.
     */
    private boolean owner;
    /**
     * Kept as text exactly as given; nothing here parses it as a date.
     */
    private String creationDate;

    public DBResource() {
    }

    /**
     * The parameter order matches the DAO's column order, because readEntity passes cursor values
     * to this constructor positionally; reordering parameters of the same type would swap fields
     * silently.
     */
    public DBResource(Long _id, long serverId, String loginAccount, int nodeId, int parentId, int priority, int type, int size, int groupId, String name, String desc, String nodePath, boolean owner, String creationDate) {
        this._id = _id;
        this.serverId = serverId;
        this.loginAccount = loginAccount;
        this.nodeId = nodeId;
        this.parentId = parentId;
        this.priority = priority;
        this.type = type;
        this.size = size;
        this.groupId = groupId;
        this.name = name;
        this.desc = desc;
        this.nodePath = nodePath;
        this.owner = owner;
        this.creationDate = creationDate;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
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
     * Named getOwner rather than isOwner, and DBResourceDao calls it under this name; renaming it
     * breaks the bindValues methods.
     */
    public boolean getOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    /** The type stored for a folder, the same value as NewNode.TYPE_FOLDER. */
    public static int typeFolder() {
        // Reads NewNode, so stored rows and NewNode agree on the folder value.
        return NewNode.TYPE_FOLDER;
    }

    /** The type stored for a file, the same value as NewNode.TYPE_FILE. */
    public static int typeFile() {
        return NewNode.TYPE_FILE;
    }

}
