/*
 * Flat, mutable, Parcelable record of a resource or folder, holding server metadata, permission
 * flags and local download state (downloadState, progress, filepath) so it can be passed between
 * Android components. Equality and hashing depend on id alone, so two Nodes with the same id match
 * in sets and maps even when other fields differ. The Parcel constructor and writeToParcel must
 * list the fields in the same order. getDirectPath also relies on the logged-in user from MyUtil.
 */
package com.lorbero.weblib.data.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorbero.weblib.bean.entity.User;
import com.lorbero.weblib.utils.MyUtil;

public class Node implements Parcelable {
    private int id;
    private int watchId;
    private int priority;
    private String path;
    private String displayName;
    private int parentId;
    private int length;
    private String desc;
    private String type;
    private boolean leaf;
    private boolean owner;
    private boolean isLocal;
    private int downloadState;
    private int progress;
    private int groupId;
    private boolean addDir;
    private boolean upload;
    private boolean delete;
    private boolean modify;
    private String creationDate;
    private int size;
    private String filepath;

    /**
     * Values for downloadState, read and written through getState and setState. Resource uses its
     * own STATE_ constants with different numbers (its pause is 2, here it is 3), so the two sets
     * cannot be mixed.
     */
    public static final int IDLE = 0;//未下载

    public static final int DOWNLOADING = 1;//下载中

    public static final int DOWNLOADED = 2;//下载成功

    public static final int PAUSE = 3;//下载中断

    /**
     * Leaves every field at its default (0, false or null) for callers to fill through setters.
     */
    public Node() {
    }

    public Node(int id, String path) {
        this.id = id;
        this.path = path;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one method without the
     * other shifts every later read and corrupts the object.
     */
    protected Node(Parcel in) {
        id = in.readInt();
        watchId = in.readInt();
        priority = in.readInt();
        displayName = in.readString();
        path = in.readString();
        parentId = in.readInt();
        length = in.readInt();
        desc = in.readString();
        type = in.readString();
        // Booleans travel as single bytes, and any non-zero byte reads as true.
        leaf = in.readByte() != 0;
        owner = in.readByte() != 0;
        downloadState = in.readInt();
        progress = in.readInt();
        isLocal = in.readByte() != 0;
        groupId = in.readInt();
        addDir = in.readByte() != 0;
        upload = in.readByte() != 0;
        delete = in.readByte() != 0;
        modify = in.readByte() != 0;
        creationDate = in.readString();
        size = in.readInt();
        filepath = in.readString();
    }


    public int getState() {
        return downloadState;
    }

    public void setState(int state) {
        this.downloadState = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Uses only id, matching equals: 31 * 17 + id, so id 3 gives 530. It overrides Object.hashCode
     * even without the annotation.
     */
    public int hashCode() {
        int hashcode = 17;
        hashcode = 31 * hashcode + getId();
        return hashcode;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also accepts subclasses and rejects null; every other field, including
        // download state, is ignored.
        return obj instanceof Node && getId() == ((Node) obj).getId();
    }

    /**
     * Required by the Parcelable contract so Android can recreate Nodes and Node arrays from a
     * Parcel.
     */
    public final static Creator<Node> CREATOR = new Creator<Node>() {
        public Node createFromParcel(Parcel source) {
            return new Node(source);
        }

        public Node[] newArray(int size) {
            return new Node[size];
        }
    };

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public int getId() {
        return id;
    }

    /**
     * hashCode depends on id, so changing it while the Node sits in a HashSet or serves as a
     * HashMap key makes it unreachable there.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setWatchId(int watchId) {
        this.watchId = watchId;
    }

    public int getWatchId() {
        return watchId;
    }

    public String getPath() {
        return path;
    }

    /**
     * Local file location, kept apart from the server path field.
     */
    public void setfilePath(String filepath) {
        this.filepath = filepath;
    }

    public String getfilePath() {
        return filepath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public boolean isOwner() {
        return owner;
    }

    public boolean getAddDir() {
        return addDir;
    }

    public boolean getUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    /**
     * Sets addDir despite its name; getAddDir reads it back.
     */
    public void setAdd(boolean addDir) {
        this.addDir = addDir;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isModify() {
        return modify;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The flags argument is not used; the field order here defines the layout that Node(Parcel)
     * reads.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeInt(this.watchId);
        parcel.writeInt(this.priority);
        parcel.writeString(this.displayName);
        parcel.writeString(this.path);
        parcel.writeInt(this.parentId);
        parcel.writeInt(this.length);
        parcel.writeString(this.desc);
        parcel.writeString(this.type);
        parcel.writeByte((byte) (this.leaf ? 1 : 0));
        parcel.writeByte((byte) (this.owner ? 1 : 0));
        parcel.writeInt(this.downloadState);
        parcel.writeInt(this.progress);
        parcel.writeByte((byte) (this.isLocal ? 1 : 0));
        parcel.writeInt(this.groupId);
        parcel.writeByte((byte) (this.addDir ? 1 : 0));
        parcel.writeByte((byte) (this.upload ? 1 : 0));
        parcel.writeByte((byte) (this.delete ? 1 : 0));
        parcel.writeByte((byte) (this.modify ? 1 : 0));
        parcel.writeString(this.creationDate);
        parcel.writeInt(this.size);
        parcel.writeString(this.filepath);
    }

    /**
     * Returns the part of path after the login account name and one separator character. For
     * example, account "acct" and path "/home/acct/docs" give index 6, then substring(11) returns
     * "docs". A path that starts or ends with the account returns "", and one without it is
     * returned whole. A logged-in user must exist.
     */
    public String getDirectPath() {
        User user = MyUtil.getInstance().getLoginUser();
        String account = user.getAccount();
        int index = path.indexOf(account);
        if (index < 0) {
            return path;
        }
        if (index == 0 || index + account.length() >= path.length()) {
            return "";
        }
        return path.substring(index + account.length() + 1);
    }
}
