/*
 * Wraps one tree node in an immutable holder. getNode returns the same node that was passed in.
 */
package com.lorbero.weblib.data.resource;

/**
 * 资源树中的一个节点。调用方也传入它的位置（分类在前，群组接着分类往后数），没有人读取，不保存。
 */
public class NodeWrap {

    private final Node node;

    public NodeWrap(Node node, int position) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }
}
