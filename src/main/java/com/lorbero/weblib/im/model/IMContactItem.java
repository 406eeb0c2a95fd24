/*
 * Base model for one entry in the conversation list: last message time and text, pin and
 * do-not-disturb flags, a read state, and whether the chat is one-to-one or a group. The
 * constructor leaves isNoDisturb false and type 0, so subclasses set the type themselves. Parcel
 * writing and reading follow the same field order, and subclasses append their own fields after
 * it.
 */
package com.lorbero.weblib.im.model;

import android.os.Parcel;
import android.os.Parcelable;

//聊天联系人对象
public class IMContactItem implements Parcelable {
    //p2p
    public static final int TYPE_P2P = 1;
    //p2g
    public static final int TYPE_P2G = 2;

    //最近消息时间
    private long timestamp;
    //最新消息内容
    private String message;
    //是否置顶
    private boolean isTopping;
    //是否开启勿扰模式
    private boolean isNoDisturb;
    //是否已读，0：未读，1：已读，2未读到最新
    private int hasRead;

    /**
     * 1是p2p，2是p2g 群聊
     */
    private int type;


    /**
     * type is not set here and stays 0, which is neither TYPE_P2P nor TYPE_P2G, until setType is
     * called.
     */
    public IMContactItem(long timestamp, String message, boolean isTopping, int hasRead) {
        this.timestamp = timestamp;
        this.message = message;
        this.isTopping = isTopping;
        this.hasRead = hasRead;
        this.isNoDisturb = false;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isTopping() {
        return isTopping;
    }

    public void setTopping(boolean topping) {
        isTopping = topping;
    }

    public boolean isNoDisturb() {
        return isNoDisturb;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNoDisturb(boolean noDisturb) {
        isNoDisturb = noDisturb;
    }

    public int getHasRead() {
        return hasRead;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    /**
     * Booleans are written as the ints 1 or 0, because the reads below compare with 1. The order
     * must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
        dest.writeString(this.message);
        dest.writeInt(this.isTopping ? 1 : 0);
        dest.writeInt(this.isNoDisturb ? 1 : 0);
        dest.writeInt(this.hasRead);
        dest.writeInt(this.type);
    }

    /**
     * Protected so that a subclass can read these base fields first and then its own from the same
     * Parcel.
     */
    protected IMContactItem(Parcel in) {
        this.timestamp = in.readLong();
        this.message = in.readString();
        this.isTopping = in.readInt() == 1;
        this.isNoDisturb = in.readInt() == 1;
        this.hasRead = in.readInt();
        this.type = in.readInt();
    }

    /**
     * Rebuilds only the base fields; a subclass needs its own CREATOR to get its extra fields
     * back.
     */
    public static final Parcelable.Creator<IMContactItem> CREATOR = new Parcelable.Creator<IMContactItem>() {
        @Override
        public IMContactItem createFromParcel(Parcel source) {
            return new IMContactItem(source);
        }

        @Override
        public IMContactItem[] newArray(int size) {
            return new IMContactItem[size];
        }
    };
}
