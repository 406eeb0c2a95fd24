/*
 * Holds one share the user sent, built from a GetMySharedResponse.ShareEntity and passed between
 * components as a Parcelable. The entity constructor fills the group list, a map keyed by each
 * recipient entry, and one FileItem per resource. ShareAdapter reads the groups, recipients and
 * files to build its row labels. The Parcel constructor and writeToParcel handle the group list,
 * id, remark, date and files in the same order.
 */
package com.lorbero.weblib.resourceshare.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorbero.weblib.bean.response.GetMySharedResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareItem implements Parcelable {

    /**
     * Holds at most one entry from the entity constructor: the whole group receivers string,
     * unsplit.
     */
    private List<String> mGroupStr = new ArrayList<>();
    /**
     * Keys are the recipient entries; the entity constructor stores an empty array as the value of
     * each.
     */
    private HashMap<String,String[]> mRecipients = new HashMap<>();
    private int mShareId;
    private String mRemark;
    private String mDate;
    private List<FileItem> mFiles = new ArrayList<>();

    public static final Parcelable.Creator<ShareItem> CREATOR = new Parcelable.Creator<ShareItem>() {

        @Override
        public ShareItem createFromParcel(Parcel in) {
            return new ShareItem(in);
        }

        @Override
        public ShareItem[] newArray(int size) {
            return new ShareItem[size];
        }
    };

    public ShareItem(GetMySharedResponse.ShareEntity shareEntity){
        // An empty group string adds nothing, so the list stays empty and ShareAdapter falls back
        // to recipients for its label.
        if (!shareEntity.getGroupReceivers().equals("")) {
            this.mGroupStr.add(shareEntity.getGroupReceivers());
        }
        // Splits on ';' and skips empty pieces; for example "a;b;;a" yields keys a and b, because
        // duplicates collapse into one map key.
        String[] mRecStr = shareEntity.getRecipients().split(";");
        for(String str:mRecStr){
            if(!str.equals("")) {
                this.mRecipients.put(str, new String[0]);
            }
        }
        this.mShareId = shareEntity.getShareId();
        this.mDate = shareEntity.getShareDate();
        this.mRemark = shareEntity.getRemark();
        List<GetMySharedResponse.ShareEntity.resourceEntity> resources = shareEntity.getResources();
        for (int i = 0 ; i < resources.size() ; i++){
            // Files built here get id 0 and status 1, unlike ReceiveItem, which copies both from
            // the response.
            FileItem fileItem = new FileItem(0,
                    resources.get(i).getResourceId(),
                    resources.get(i).getDisplayName(),
                    resources.get(i).getSize(),
                    Integer.toString(resources.get(i).getType()),1);
            mFiles.add(fileItem);
        }
    }

    /**
     * Reads in the same order that writeToParcel writes.
     */
    private ShareItem(Parcel in) {
        mGroupStr = in.createStringArrayList();

        mShareId = in.readInt();
        mRemark = in.readString();
        mDate = in.readString();
        mFiles = in.createTypedArrayList(FileItem.CREATOR);
    }

    public List<String> getGroupStr() {
        return mGroupStr;
    }

    public void setGroupStr(List<String> mGroupStr) {
        this.mGroupStr = mGroupStr;
    }

    public HashMap<String,String[]> getRecipients() {
        return mRecipients;
    }

    public void setRecipients(HashMap<String, String[]> recipients) {
        this.mRecipients = recipients;
    }


    public int getShareId() {
        return mShareId;
    }

    public void setShareId(int shareId) {
        this.mShareId = shareId;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        this.mRemark = remark;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public List<FileItem> getFiles() {
        return mFiles;
    }

    public void setFiles(List<FileItem> fileList) {
        this.mFiles = fileList;
    }

    /**
     * Sums into a long so large totals over many files do not overflow an int; an empty list gives
     * 0.
     */
    public long getTotalSize() {
        long totalSize = 0;
        for (FileItem item : mFiles) {
            totalSize += item.getSize();
        }
        return totalSize;
    }

    public int getFileCount() {
        return mFiles.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be read at the same point in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringList(mGroupStr);

        parcel.writeInt(mShareId);
        parcel.writeString(mRemark);
        parcel.writeString(mDate);
        parcel.writeTypedList(mFiles);
    }
}
