package com.lorbero.weblib.bean.entity;

/**
 * Entity mapped to table "DBIMTOPIC".
 *
 * A topic card. id is 0 for a point-to-point card (found by the peer account) and
 * the group id otherwise; _id is the row key, which callers use as the topic id.
 */
public class DBIMTopic {

    private Long _id;
    private String loginAccount;
    private long serverId;
    private long id;
    private String account;
    private String keyword;
    private String note;

    public DBIMTopic() {
    }

    public DBIMTopic(Long _id, String loginAccount, long serverId, long id, String account, String keyword, String note) {
        this._id = _id;
        this.loginAccount = loginAccount;
        this.serverId = serverId;
        this.id = id;
        this.account = account;
        this.keyword = keyword;
        this.note = note;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
