package com.lorbero.weblib.im.model;

/**
 * 话题卡片：话题 id (本地话题表的行 id) 及其关键词和便签。
 */
public class IMTopicItem {

    private final long topicId;
    private String keyword;
    private String note;

    public IMTopicItem(long topicId) {
        this.topicId = topicId;
    }

    /**
     * A card that is not stored, such as the "other" entry; its topic id is -1, the id that entry
     * stands for.
     */
    public IMTopicItem(String keyword, String note) {
        this.topicId = -1L;
        this.keyword = keyword;
        this.note = note;
    }

    public long getTopicId() {
        return topicId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
