/*
 * Describes one chat topic: the participants' portraits and its start and end timestamps. It is a
 * Parcelable whose write and read sides use the same order: the portrait list, then start, then
 * end.
 */
package com.lorbero.weblib.im.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class IMTopicInfo implements Parcelable {
    //话题头像组，头像列表从下标0开始，1 2 3 ... ，以上是时间上从后到前的参与者头像信息
    private ArrayList<String> portraitList;
    //话题开始时间戳
    private long startTs;
    //话题结束时间戳
    private long endTs;

    /**
     * Stores the caller's list directly, so later changes to that list are visible here.
     */
    public IMTopicInfo(ArrayList<String> portraitList, long startTs, long endTs) {
        this.portraitList = portraitList;
        this.startTs = startTs;
        this.endTs = endTs;
    }

    /**
     * createStringArrayList is the read counterpart of writeStringList, so it must come first,
     * before the two longs.
     */
    protected IMTopicInfo(Parcel in) {
        portraitList = in.createStringArrayList();
        startTs = in.readLong();
        endTs = in.readLong();
    }

    public static final Creator<IMTopicInfo> CREATOR = new Creator<IMTopicInfo>() {
        @Override
        public IMTopicInfo createFromParcel(Parcel in) {
            return new IMTopicInfo(in);
        }

        @Override
        public IMTopicInfo[] newArray(int size) {
            return new IMTopicInfo[size];
        }
    };

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public ArrayList<String> getPortraitList() {
        return portraitList;
    }

    public void setPortraitList(ArrayList<String> portraitList) {
        this.portraitList = portraitList;
    }

    public long getStartTs() {
        return startTs;
    }

    public void setStartTs(long startTs) {
        this.startTs = startTs;
    }

    public long getEndTs() {
        return endTs;
    }

    public void setEndTs(long endTs) {
        this.endTs = endTs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(portraitList);
        dest.writeLong(startTs);
        dest.writeLong(endTs);
    }
}
