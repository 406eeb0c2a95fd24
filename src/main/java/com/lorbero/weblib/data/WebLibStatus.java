/*
 * Mutable record of an account's name, picture address, two int ids, status text and three boolean
 * flags. parseJSON fills every field from one JSON object, while the setters change one field at a
 * time. Neither path checks the values it stores.
 */
package com.lorbero.weblib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLibStatus {
    private String account;
    private boolean addGroup;
    /**
     * Named isAdmin to match the JSON key that parseJSON reads; its accessors are isAdmin and
     * setAdmin, and isApplicationAdmin follows the same pattern.
     */
    private boolean isAdmin;
    private boolean isApplicationAdmin;
    private int largeAttachId;
    private String name;
    private int personGroupId;
    private String picUrl;
    private String status;

    public String getAccount() {
        return account;
    }
    public void setAccount(String account) {
        this.account = account;
    }
    public boolean isAddGroup() {
        return addGroup;
    }
    public void setAddGroup(boolean addGroup) {
        this.addGroup = addGroup;
    }
    public boolean isAdmin() {
        return isAdmin;
    }
    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }
    public boolean isApplicationAdmin() {
        return isApplicationAdmin;
    }
    public void setApplicationAdmin(boolean isApplicationAdmin) {
        this.isApplicationAdmin = isApplicationAdmin;
    }
    public int getLargeAttachId() {
        return largeAttachId;
    }
    public void setLargeAttachId(int largeAttachId) {
        this.largeAttachId = largeAttachId;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getPersonGroupId() {
        return personGroupId;
    }
    public void setPersonGroupId(int personGroupId) {
        this.personGroupId = personGroupId;
    }
    public String getPicUrl() {
        return picUrl;
    }
    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Reads nine keys in field order, each spelled like its field. A missing key or a value that
     * cannot convert throws JSONException partway through, so earlier fields are replaced and
     * later ones keep their old values. For example, a missing "name" key leaves the new account,
     * flags and largeAttachId in place but keeps the old name, picture and status.
     */
    public void parseJSON(String josnStr) throws JSONException{
        JSONObject jsonObj = new JSONObject(josnStr);
        account = jsonObj.getString("account");
        addGroup = jsonObj.getBoolean("addGroup");
        isAdmin = jsonObj.getBoolean("isAdmin");
        isApplicationAdmin = jsonObj.getBoolean("isApplicationAdmin");
        largeAttachId = jsonObj.getInt("largeAttachId");
        name = jsonObj.getString("name");
        personGroupId = jsonObj.getInt("personGroupId");
        picUrl = jsonObj.getString("picUrl");
        status = jsonObj.getString("status");
    }
}
