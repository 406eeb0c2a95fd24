/*
 * Holds one recipient's reply from a share's details. Account, reply text and reply date are fixed
 * at construction from the response entity. Name and avatar stay null until they are set.
 */
package com.lorbero.weblib.data;

import com.lorbero.weblib.bean.response.GetMySharedDetailsResponse;

/**
 * 分享详情中接收者的一条回复。名称与头像不在回复里，由界面按 account 另行填入。
 */
public class Comment {

    private final String account;
    private String name;
    private String avatarUrl;
    private final String comment;
    private final String commentDate;

    /**
     * Only account, response and responseDate are copied, and the entity itself is not kept.
     */
    public Comment(GetMySharedDetailsResponse.responseEntity entity) {
        this.account = entity.getAccount();
        this.comment = entity.getResponse();
        this.commentDate = entity.getResponseDate();
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentDate() {
        return commentDate;
    }
}
