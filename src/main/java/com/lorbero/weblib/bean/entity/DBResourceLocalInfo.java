/*
 * Holds one row of the DBRESOURCE_LOCAL_INFO table, which records where a node stands locally for
 * a given server and login account. DBResourceLocalInfoDao binds these fields into SQL by
 * position. It builds instances from cursor rows through either the all-arguments constructor or
 * the setters.
 */
package com.lorbero.weblib.bean.entity;

/**
 * Entity mapped to table "DBRESOURCE_LOCAL_INFO".
 *
 * Download state of a node: local is 1 for a downloaded file, and for a folder the
 * number of downloaded entries below it.
 */
public class DBResourceLocalInfo {

    /**
     * _id is a boxed Long so it can be null before insert; the DAO then binds no value and writes
     * the new row id back here.
     */
    private Long _id;
    private long serverId;
    private String loginAccount;
    private int nodeId;
    private int local;
    private String localFilePath;

    public DBResourceLocalInfo() {
    }

    /**
     * Argument order matches the table's column order 0 to 5, which the DAO's readEntity relies on
     * when it calls this constructor.
     */
    public DBResourceLocalInfo(Long _id, long serverId, String loginAccount, int nodeId, int local, String localFilePath) {
        this._id = _id;
        this.serverId = serverId;
        this.loginAccount = loginAccount;
        this.nodeId = nodeId;
        this.local = local;
        this.localFilePath = localFilePath;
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

    public int getLocal() {
        return local;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

}
