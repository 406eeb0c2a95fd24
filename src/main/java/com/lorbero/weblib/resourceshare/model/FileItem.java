/*
 * An immutable value for one file in a share, passed between components as a Parcelable. The
 * private Parcel constructor reads the fields in exactly the order writeToParcel writes them, and
 * CREATOR uses that constructor to rebuild items. Adding or reordering a field means changing both
 * places together, or the values shift into the wrong fields.
 */
package com.lorbero.weblib.resourceshare.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享中的一个文件。id 是接收方的条目 id (发出的分享为 0)，resourceId 是资源本身的 id；
 * status 为 0 表示尚未查看。
 */
public class FileItem implements Parcelable {

    private final int id;
    private final int resourceId;
    private final String name;
    private final long size;
    private final String type;
    private final int status;

    /**
     * The Parcelable contract requires this field: Android looks up this static field by name to
     * unparcel single items and arrays of them.
     */
    public static final Parcelable.Creator<FileItem> CREATOR = new Parcelable.Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };

    public FileItem(int id, int resourceId, String displayName, long size, String type, int status) {
        this.id = id;
        this.resourceId = resourceId;
        // The displayName argument is stored as name and is read back through getName.
        this.name = displayName;
        this.size = size;
        this.type = type;
        this.status = status;
    }

    private FileItem(Parcel in) {
        id = in.readInt();
        resourceId = in.readInt();
        name = in.readString();
        size = in.readLong();
        type = in.readString();
        status = in.readInt();
    }

    public int getId() {
        return id;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as FileItem(Parcel).
        dest.writeInt(id);
        dest.writeInt(resourceId);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(type);
        dest.writeInt(status);
    }
}
