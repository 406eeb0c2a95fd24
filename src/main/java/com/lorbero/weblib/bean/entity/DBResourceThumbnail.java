/*
 * Holds one thumbnail record: a thumbnail URL tied to a resource id and a server id, with a row
 * key.
 */
package com.lorbero.weblib.bean.entity;

/**
 * Entity mapped to table "DBRESOURCE_THUMBNAIL".
 */
public class DBResourceThumbnail {

    /**
     * Boxed Long so a record not yet stored can have no key.
     */
    private Long _id;
    private int resourceId;
    private long serverId;
    /**
     * May be null; nothing here checks it.
     */
    private String thumbnailUrl;

    public DBResourceThumbnail() {
    }

    public DBResourceThumbnail(Long _id, int resourceId, long serverId, String thumbnailUrl) {
        this._id = _id;
        this.resourceId = resourceId;
        this.serverId = serverId;
        this.thumbnailUrl = thumbnailUrl;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

}
