package com.lorbero.weblib.data.contact;

import android.os.Parcel;

/**
 * 群组类：组织结构中的文件夹 (type 2)、群组 (type 1) 与群成员 (type 0，见 GroupMember)。
 */
public class Group extends Contact {

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    private final String id;

    private final int type;

    public Group(String id, int type, String name) {
        this(id, type, name, null);
    }

    public Group(String id, int type, String name, String portrait) {
        super(name, portrait);
        this.id = id;
        this.type = type;
    }

    /**
     * Reads Contact's fields, then id and type, in writeToParcel's order. GroupMember reads its
     * own fields after this.
     */
    protected Group(Parcel in) {
        super(in);
        id = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(id);
        parcel.writeInt(type);
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
