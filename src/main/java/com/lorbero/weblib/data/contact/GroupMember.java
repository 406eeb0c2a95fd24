/*
 * Contact entry built on Group: the constructor hands id, name and image address to Group with a
 * fixed 0, then keeps eight immutable contact strings. It travels as a Parcelable, with Group's
 * fields written and read ahead of its own.
 */
package com.lorbero.weblib.data.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群成员类
 */
public class GroupMember extends Group implements Parcelable {
    /**
     * Rebuilds instances through the private Parcel constructor; newArray only allocates an empty
     * array of the given size.
     */
    public static final Creator<GroupMember> CREATOR = new Creator<GroupMember>() {
        @Override
        public GroupMember createFromParcel(Parcel in) {
            return new GroupMember(in);
        }

        @Override
        public GroupMember[] newArray(int size) {
            return new GroupMember[size];
        }
    };

    private final String account;

    private final String company;

    private final String department;

    private final String position;

    private final String email;

    private final String im;

    private final String phone;

    private final String mobile;

    public GroupMember(String id, String name, String imgUri, String account, String company, String department, String position, String email, String im, String phone, String mobile) {
        super(id, 0, name, imgUri);
        this.account = account;
        this.company = company;
        this.department = department;
        this.position = position;
        this.email = email;
        this.im = im;
        this.phone = phone;
        this.mobile = mobile;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is a contract with the Parcel constructor: Group's fields first, then these
        // eight in the same sequence. Inserting, dropping or swapping one shifts every later value
        // on read. Null strings are written and read back as null.
        super.writeToParcel(parcel, i);
        parcel.writeString(account);
        parcel.writeString(company);
        parcel.writeString(department);
        parcel.writeString(position);
        parcel.writeString(email);
        parcel.writeString(im);
        parcel.writeString(phone);
        parcel.writeString(mobile);
    }

    public String getAccount() {
        return account;
    }

    public String getCompany() {
        return company;
    }

    public String getDepartment() {
        return department;
    }

    public String getPosition() {
        return position;
    }

    public String getEmail() {
        return email;
    }

    public String getIm() {
        return im;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobile;
    }

    private GroupMember(Parcel in) {
        // Must consume Group's fields before reading account, mirroring writeToParcel.
        super(in);
        account = in.readString();
        company = in.readString();
        department = in.readString();
        position = in.readString();
        email = in.readString();
        im = in.readString();
        phone = in.readString();
        mobile = in.readString();
    }
}
