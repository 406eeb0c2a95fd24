/*
 * An immutable record of a resource id with its new name and description. All three are fixed at
 * construction, and there are no setters.
 */
package com.lorbero.weblib.data.resource;

/**
 * 修改后的资源名称与描述，按 id 交给 NewNode.setNodeInfo。
 */
public class NodeInfo {

    private final int id;
    private final String name;
    private final String desc;

    public NodeInfo(int id, String name, String desc) {
        this.id = id;
        this.name = name;
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
