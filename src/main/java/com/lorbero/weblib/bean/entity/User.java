/*
 * Holds one stored login: account, password, server id, display name, portrait file name, and the
 * person group and member ids. UserDao writes and reads these fields by column position.
 * getPersonNodeId turns the person group id into a node id.
 */
package com.lorbero.weblib.bean.entity;

/**
 * Entity mapped to table "USER".
 *
 * One row per account and server (serverId is the ServerInfo _id).
 */
public class User {

    /**
     * Null until UserDao inserts the row and writes back its id.
     */
    private Long _id;
    private String account;
    private String password;
    /**
     * An int here, while the other entities shown hold serverId as a long.
     */
    private int serverId;
    private String name;
    private String profilePicName;
    private int personGroupId;
    private int memberId;

    public User() {
    }

    /**
     * Argument order matches UserDao's column order 0 to 7, which its readEntity uses.
     */
    public User(Long _id, String account, String password, int serverId, String name, String profilePicName, int personGroupId, int memberId) {
        this._id = _id;
        this.account = account;
        this.password = password;
        this.serverId = serverId;
        this.name = name;
        this.profilePicName = profilePicName;
        this.personGroupId = personGroupId;
        this.memberId = memberId;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePicName() {
        return profilePicName;
    }

    public void setProfilePicName(String profilePicName) {
        this.profilePicName = profilePicName;
    }

    public int getPersonGroupId() {
        return personGroupId;
    }

    public void setPersonGroupId(int personGroupId) {
        this.personGroupId = personGroupId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    /**
     * The node id of the personal repository: a group's node id is its negated group id.
     */
    public int getPersonNodeId() {
        // For personGroupId 12 this gives -12. Integer.MIN_VALUE has no positive counterpart, so
        // negating it gives Integer.MIN_VALUE again.
        return -personGroupId;
    }

}
