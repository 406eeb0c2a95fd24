package com.lorbero.weblib.data.resource;

/**
 * 资源树中的一个节点及其位置：分类在前，群组的位置接着分类往后数。
 */
public class NodeWrap {

    private final Node node;
    private final int position;

    public NodeWrap(Node node, int position) {
        this.node = node;
        this.position = position;
    }

    public Node getNode() {
        return node;
    }
}
