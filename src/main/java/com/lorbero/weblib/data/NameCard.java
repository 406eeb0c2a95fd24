/*
 * An immutable pair of display name and avatar URL. Both are fixed at construction and may be
 * null.
 */
package com.lorbero.weblib.data;

/**
 * 分享详情中的接收者名片：名称与头像地址。
 */
public class NameCard {

    private final String name;
    private final String avatarUrl;

    public NameCard(String name, String avatarUrl) {
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
