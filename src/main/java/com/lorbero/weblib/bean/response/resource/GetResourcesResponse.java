/*
 * Holds one page of a folder listing: an overall count and this page's entries. Each
 * ResourceEntity is read-only except parentId and priority, which have setters so that the client
 * can adjust them after loading. The class does not extend BaseResponse.
 */
package com.lorbero.weblib.bean.response.resource;

import java.util.List;

/**
 * 获取文件夹内资源一页的回应数据子类；totalCount 是全部资源数，不是本页的数量。
 */
public class GetResourcesResponse {

    private int totalCount;
    private List<ResourceEntity> resources;

    public int getTotalCount() {
        return totalCount;
    }

    public List<ResourceEntity> getResources() {
        return resources;
    }

    /**
     * type "1" is a folder, anything else a file. priority is numbered by the client; a parentId
     * of 0 is replaced by the listed folder's id.
     */
    public static class ResourceEntity {
        private int id;
        private String displayName;
        private String desc;
        /**
         * type is a String, so checks must compare it against "1" and not against the number 1.
         */
        private String type;
        private int parentId;
        /**
         * priority has a setter, so after loading its value may differ from the one in the reply.
         */
        private int priority;
        private int groupId;
        /**
         * size is an int here, while the counters in GetResourceSizeResponse are long.
         */
        private int size;
        private boolean owner;
        private String creationDate;

        public int getId() {
            return id;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getDesc() {
            return desc;
        }

        public String getType() {
            return type;
        }

        public int getParentId() {
            return parentId;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public int getGroupId() {
            return groupId;
        }

        public int getSize() {
            return size;
        }

        public boolean isOwner() {
            return owner;
        }

        public String getCreationDate() {
            return creationDate;
        }
    }
}
