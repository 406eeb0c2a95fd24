/*
 * Conversation-list entry for a one-to-one chat. It adds the peer's account, display name and
 * portrait to the base item and fixes type to TYPE_P2P. Its Parcel form is the base fields
 * followed by these three strings.
 */
package com.lorbero.weblib.im.model;

import android.os.Parcel;
import android.os.Parcelable;

//点对点联系人对象
public class IMPContactItem extends IMContactItem implements Parcelable{
    //用户account
    private String account;
    //自定义用户名
    private String name;
    //头像
    private String portrait;

    public IMPContactItem(String account, String name, String portrait, long timestamp, String message, boolean isTopping, int hasRead) {
        super(timestamp, message, isTopping, hasRead);
        this.account = account;
        this.name = name;
        this.portrait = portrait;
        setType(TYPE_P2P);
    }

    /**
     * Copies the timestamp, message, pin state and read state from an existing item, such as a
     * plain IMContactItem, and attaches the peer details.
     */
    public IMPContactItem(String account, String name, String portrait,  IMContactItem impContactItem) {
        super(impContactItem.getTimestamp(), impContactItem.getMessage(), impContactItem.isTopping(), impContactItem.getHasRead());
        this.account = account;
        this.name = name;
        this.portrait = portrait;
        setType(TYPE_P2P);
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

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /**
     * The base fields must be written first, because the Parcel constructor calls super(in) before
     * it reads these three strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.account);
        dest.writeString(this.name);
        dest.writeString(this.portrait);
    }

    private IMPContactItem(Parcel in) {
        super(in);
        this.account = in.readString();
        this.name = in.readString();
        this.portrait = in.readString();
    }

    /**
     * Hides the base CREATOR, so a Parcel holding this subclass is rebuilt with the peer fields
     * included.
     */
    public static final Parcelable.Creator<IMPContactItem> CREATOR = new Parcelable.Creator<IMPContactItem>() {
        @Override
        public IMPContactItem createFromParcel(Parcel source) {
            return new IMPContactItem(source);
        }

        @Override
        public IMPContactItem[] newArray(int size) {
            return new IMPContactItem[size];
        }
    };
}
