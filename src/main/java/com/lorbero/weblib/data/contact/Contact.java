/*
 * Base for the parcelable contacts, holding name and portrait. A subclass extends the parcel
 * format by calling super first, both in writeToParcel and in its Parcel constructor. That keeps
 * the fields written and read in the same order.
 */
package com.lorbero.weblib.data.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人基类：个人 (Member) 与群组 (Group) 共有的名称和头像。
 */
public abstract class Contact implements Parcelable {

    private final String name;

    private final String portrait;

    protected Contact(String name, String portrait) {
        this.name = name;
        this.portrait = portrait;
    }

    /**
     * Reads what writeToParcel wrote; subclasses read their own fields after this.
     */
    protected Contact(Parcel in) {
        name = in.readString();
        portrait = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(portrait);
    }
}
