/*
 * Abstract base shared by Category, Group and Resource, holding id, name, description, path,
 * parent, priority and a type code. The constructor rejects any type outside the four TYPE_
 * constants, 0 to 3. The identity fields are final; name and description change only through
 * setNodeInfo, and priority only through its setter.
 */
package com.lorbero.weblib.data.resource;

import android.support.annotation.NonNull;

public abstract class NewNode {

    public static final int TYPE_CATEGORY = 0;

    public static final int TYPE_GROUP = 1;

    public static final int TYPE_FOLDER = 2;

    public static final int TYPE_FILE = 3;

    private final int id;

    private String displayName;
    private String desc;
    private final int type;
    private final int parentId;
    private int priority;
    private final String nodePath;

    public NewNode(
            int id,
            @NonNull String displayName,
            String desc,
            String nodePath,
            int type,
            int parentId,
            int priority) {
        // This range check depends on the four constants being the consecutive values 0 to 3;
        // adding a type means widening it.
        if (type < 0 || type > 3) {
            throw new IllegalArgumentException("unknown type");
        }

        this.id = id;
        this.displayName = displayName;
        this.desc = desc;
        this.nodePath = nodePath;
        this.type = type;
        this.parentId = parentId;
        this.priority = priority;
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDesc() {
        return desc;
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getParentId() {
        return parentId;
    }

    public String getNodePath() {
        return nodePath;
    }

    public void setNodeInfo(@NonNull NodeInfo info) {
        // An info whose id differs leaves this node unchanged, and no error is reported.
        if (this.id != info.getId()) {
            return;
        }

        this.displayName = info.getName();
        this.desc = info.getDesc();
    }
}
