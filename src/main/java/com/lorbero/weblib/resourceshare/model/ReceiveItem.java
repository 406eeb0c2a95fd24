/*
 * Holds one received share for display and for passing between components as a Parcelable. The
 * public constructor copies fields from a GetMyReceiveResponse.ShareEntity and turns each of its
 * resources into a FileItem. The private constructor and writeToParcel rebuild and flatten the
 * same nine fields in one fixed order. The helper methods derive counts and id lists from mFiles.
 */
package com.lorbero.weblib.resourceshare.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorbero.weblib.bean.response.GetMyReceiveResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReceiveItem implements Parcelable {

    private String mAccount;
    private String mAvatarUrl;
    private String mUserName;
    private String mPosition;
    private String mDate;
    private String mShareId;
    private String mShareText;
    private String mResponse;
    /**
     * Starts empty so the entity constructor can append to it; the Parcel constructor and setFiles
     * replace the list.
     */
    private List<FileItem> mFiles = new ArrayList<>();

    /**
     * Reads must follow the exact order of writeToParcel. Swapping two string reads would silently
     * put values into the wrong fields.
     */
    private ReceiveItem(Parcel in) {
        mAccount = in.readString();
        mAvatarUrl = in.readString();
        mUserName = in.readString();
        mPosition = in.readString();
        mDate = in.readString();
        mShareId = in.readString();
        mShareText = in.readString();
        mResponse = in.readString();
        mFiles = in.createTypedArrayList(FileItem.CREATOR);
    }

    public static final Parcelable.Creator<ReceiveItem> CREATOR = new Parcelable.Creator<ReceiveItem>() {
        @Override
        public ReceiveItem createFromParcel(Parcel in) {
            return new ReceiveItem(in);
        }

        @Override
        public ReceiveItem[] newArray(int size) {
            return new ReceiveItem[size];
        }
    };

    /**
     * Avatar URL, user name and position are not set here and stay null until their setters are
     * called.
     */
    public ReceiveItem(GetMyReceiveResponse.ShareEntity shareEntity) {
        mAccount = shareEntity.getProvider();
        mDate = shareEntity.getShareDate();
        mShareText = shareEntity.getRemark();
        // A null response becomes the empty string, so callers can use it without a null check.
        mResponse = shareEntity.getResponse()==null ? "" : shareEntity.getResponse();
        // The numeric share id is kept as text; for example 42 becomes "42".
        mShareId = Integer.toString(shareEntity.getShareId());
        List<GetMyReceiveResponse.ShareEntity.resourceEntity> resources = shareEntity.getResources();
        // Each resource becomes one FileItem in response order, keeping its own id and status and
        // storing the numeric type as a string.
        for (int i = 0; i < resources.size(); i++) {
            FileItem fileItem = new FileItem(
                    resources.get(i).getId(),
                    resources.get(i).getResourceId(),
                    resources.get(i).getDisplayName(),
                    resources.get(i).getSizeX(),
                    Integer.toString(resources.get(i).getTypeX()),
                    resources.get(i).getStatus());
            mFiles.add(fileItem);
        }
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        this.mAccount = account;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.mAvatarUrl = avatarUrl;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getPosition() {
        return mPosition;
    }

    public void setPosition(String position) {
        this.mPosition = position;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getShareId() {
        return mShareId;
    }

    public void setShareId(String mShareId) {
        this.mShareId = mShareId;
    }

    public String getShareText() {
        return mShareText;
    }

    public void setShareText(String shareText) {
        this.mShareText = shareText;
    }

    public List<FileItem> getFiles() {
        return mFiles;
    }

    public void setFiles(List<FileItem> files) {
        this.mFiles = files;
    }

    public String getResponse() {
        return mResponse;
    }

    public void setResponse(String response) {
        this.mResponse = response;
    }

    /**
     * Counts files whose status is 0; for example statuses 0, 1, 0 give 2. Returns 0 when there
     * are no files.
     */
    public int getNewCount() {
        int newCount = 0;
        for (FileItem item : mFiles) {
            if (item.getStatus() == 0)
                newCount++;
        }
        return newCount;
    }

    /**
     * Joins file ids with commas and no trailing comma; for example ids 5, 7, 9 give "5,7,9". An
     * empty file list yields no text.
     */
    public String getFileIdList() {
        StringBuilder str = new StringBuilder("");
        Iterator<FileItem> itr = this.mFiles.iterator();
        while (itr.hasNext()) {
            FileItem fileItem = itr.next();
            str.append(fileItem.getId());
            // The separator is added only when another id follows.
            if (itr.hasNext()) {
                str.append(",");
            }
        }
        return str.toString();
    }

    /**
     * Returns resource ids, not the file ids used by getFileIdList, in the same order as mFiles.
     */
    public int[] getFileResourceIdList() {
        int[] fileIdLists = new int[this.mFiles.size()];
        for (int i = 0; i < this.mFiles.size(); i++) {
            fileIdLists[i] = this.mFiles.get(i).getResourceId();
        }
        return fileIdLists;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here defines the Parcel layout read by the private constructor, so add or
     * reorder fields in both places together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccount);
        dest.writeString(mAvatarUrl);
        dest.writeString(mUserName);
        dest.writeString(mPosition);
        dest.writeString(mDate);
        dest.writeString(mShareId);
        dest.writeString(mShareText);
        dest.writeString(mResponse);
        dest.writeTypedList(mFiles);
    }
}
