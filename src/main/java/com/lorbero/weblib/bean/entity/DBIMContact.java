/*
 * Plain holder for one DBIMCONTACT row. It carries a nullable Long row key, a login account and
 * server id, a second long id, name, portrait and account strings, a long timestamp with a message
 * String, a topping flag, and two int fields, hasRead and type. The full constructor sets all
 * twelve fields in declaration order, and the no-argument constructor leaves them at Java
 * defaults. Each accessor reads or writes a single field with no checks.
 */
package com.lorbero.weblib.bean.entity;

/**
 * Entity mapped to table "DBIMCONTACT".
 *
 * One chat contact entry of a login account on a server, found by the peer account.
 * id is 0 for a personal entry; _id is the row key.
 */
public class DBIMContact {

    /**
     * Separate from the primitive id field below, which reads 0 until set through setId or the
     * constructor.
     */
    private Long _id;
    private String loginAccount;
    private long serverId;
    private long id;
    private String name;
    private String portrait;
    private String account;
    private long timestamp;
    private String message;
    private boolean isTopping;
    /**
     * hasRead is an int, not a boolean, so this class does not limit it to two states.
     */
    private int hasRead;
    private int type;

    public DBIMContact() {
    }

    /**
     * Unlike DBContact and DBGroup, loginAccount comes before serverId here. serverId, id and
     * timestamp are all long, so swapped arguments compile without warning.
     */
    public DBIMContact(Long _id, String loginAccount, long serverId, long id, String name, String portrait, String account, long timestamp, String message, boolean isTopping, int hasRead, int type) {
        this._id = _id;
        this.loginAccount = loginAccount;
        this.serverId = serverId;
        this.id = id;
        this.name = name;
        this.portrait = portrait;
        this.account = account;
        this.timestamp = timestamp;
        this.message = message;
        this.isTopping = isTopping;
        this.hasRead = hasRead;
        this.type = type;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The getter is isTopping(), while two setters, setIsTopping and setTopping, both write the
     * same field. Either can be used, and the last call wins.
     */
    public boolean isTopping() {
        return isTopping;
    }

    public void setIsTopping(boolean isTopping) {
        this.isTopping = isTopping;
    }

    public void setTopping(boolean isTopping) {
        this.isTopping = isTopping;
    }

    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
