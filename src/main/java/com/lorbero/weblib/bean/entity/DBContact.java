/*
 * Plain holder for one DBCONTACT row. It carries a nullable Long row key, a primitive server id,
 * and twelve String fields: login account, account, name, company, department, position, email,
 * im, phone, mobile, picture URL and sort letters. DBContactDao binds these fields to table
 * columns in declaration order and rebuilds objects through the full constructor or the setters.
 * Because of that, the field order, the constructor's parameter order and the DAO's column indices
 * must change together. Nothing here validates a value, and any String may be null, which the DAO
 * stores as SQL NULL.
 */
package com.lorbero.weblib.bean.entity;

/**
 * Entity mapped to table "DBCONTACT".
 */
public class DBContact {

    /**
     * Stays null until the row is inserted. DBContactDao leaves a null key unbound, then writes
     * the row id SQLite assigned back through set_id.
     */
    private Long _id;
    /**
     * A primitive, so it is never null. DBContactDao always binds it, and its column is declared
     * NOT NULL.
     */
    private long serverId;
    private String loginAccount;
    private String account;
    private String name;
    private String company;
    private String department;
    private String position;
    private String email;
    private String im;
    private String phone;
    private String mobile;
    private String picUrl;
    private String sortLetters;

    public DBContact() {
    }

    /**
     * DBContactDao.readEntity passes cursor columns 0 through 13 in exactly this order. With
     * twelve String parameters in a row, a reordering still compiles but silently shifts values
     * between fields.
     */
    public DBContact(Long _id, long serverId, String loginAccount, String account, String name, String company, String department, String position, String email, String im, String phone, String mobile, String picUrl, String sortLetters) {
        this._id = _id;
        this.serverId = serverId;
        this.loginAccount = loginAccount;
        this.account = account;
        this.name = name;
        this.company = company;
        this.department = department;
        this.position = position;
        this.email = email;
        this.im = im;
        this.phone = phone;
        this.mobile = mobile;
        this.picUrl = picUrl;
        this.sortLetters = sortLetters;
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

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIm() {
        return im;
    }

    public void setIm(String im) {
        this.im = im;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

}
