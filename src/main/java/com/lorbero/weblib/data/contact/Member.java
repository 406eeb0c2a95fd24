/*
 * Represents one person as a parcelable contact, adding account, organisation and contact fields
 * to Contact's name and portrait. A Member is built from explicit values, from a GroupMember, or
 * from a parcel through CREATOR, which calls the private Parcel constructor. All fields are final,
 * so a Member never changes after construction.
 */
package com.lorbero.weblib.data.contact;

import android.os.Parcel;

/**
 * 联系人类。sortLetters 是姓名拼音的首字母 ("A".."Z"，其余为 "#")，最近联系人的为 null。
 */
public class Member extends Contact {

    /**
     * Android uses CREATOR to rebuild a Member from a parcel, for example the intent extra that
     * the detail screen reads with getParcelableExtra.
     */
    public static final Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel in) {
            return new Member(in);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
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

    /**
     * sortLetters is stored exactly as passed, and nothing in this class computes or checks it.
     */
    private final String sortLetters;

    /**
     * The parameters follow the field order, except that name and portrait go to Contact. portrait
     * is second to last, just before sortLetters.
     */
    public Member(String account, String name, String company, String department, String position, String email, String im, String phone, String mobile, String portrait, String sortLetters) {
        super(name, portrait);
        this.account = account;
        this.company = company;
        this.department = department;
        this.position = position;
        this.email = email;
        this.im = im;
        this.phone = phone;
        this.mobile = mobile;
        this.sortLetters = sortLetters;
    }

    /**
     * A group member seen as a contact; it has no sort letters.
     */
    public Member(GroupMember groupMember) {
        // Copies each GroupMember getter into the matching parameter. The strings are shared
        // references, and they are not read again later.
        this(groupMember.getAccount(), groupMember.getName(), groupMember.getCompany(), groupMember.getDepartment(),
                groupMember.getPosition(), groupMember.getEmail(), groupMember.getIm(), groupMember.getPhone(),
                groupMember.getMobile(), groupMember.getPortrait(), null);
    }

    private Member(Parcel in) {
        // Reads name and portrait through Contact first, then the nine own fields. Reordering
        // either this or writeToParcel shifts every field after the change into the wrong slot.
        super(in);
        account = in.readString();
        company = in.readString();
        department = in.readString();
        position = in.readString();
        email = in.readString();
        im = in.readString();
        phone = in.readString();
        mobile = in.readString();
        // A null sortLetters survives the round trip, because readString returns null for a null
        // written by writeString.
        sortLetters = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Same order as Member(Parcel): Contact's fields first, then account through sortLetters.
        super.writeToParcel(parcel, i);
        parcel.writeString(account);
        parcel.writeString(company);
        parcel.writeString(department);
        parcel.writeString(position);
        parcel.writeString(email);
        parcel.writeString(im);
        parcel.writeString(phone);
        parcel.writeString(mobile);
        parcel.writeString(sortLetters);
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

    public String getSortLetters() {
        return sortLetters;
    }
}
