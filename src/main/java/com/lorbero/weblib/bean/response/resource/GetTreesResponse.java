/*
 * Holds one level of the resource tree: categories and groups, each with a display name, a
 * description and permission flags. Both entity types are read-only except order, which has a
 * setter so that the client can renumber entries after loading. Groups carry two fields that
 * categories lack: watchId and addDir. The class does not extend BaseResponse.
 */
package com.lorbero.weblib.bean.response.resource;

import java.util.List;

/**
 * 获取资源树一层的回应数据子类：其下的分类与群组。
 */
public class GetTreesResponse {

    private List<CategoryEntity> category;
    private List<GroupEntity> group;

    public List<CategoryEntity> getCategory() {
        return category;
    }

    public List<GroupEntity> getGroup() {
        return group;
    }

    /**
     * order is numbered by the client after loading; it is not read from the reply.
     */
    public static class CategoryEntity {
        private int id;
        private String displayName;
        private String desc;
        private int order;
        /**
         * A permission flag that is never set reads as false.
         */
        private boolean upload;
        private boolean delete;
        private boolean modify;

        public int getId() {
            return id;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getDesc() {
            return desc;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public boolean isUpload() {
            return upload;
        }

        public boolean isDelete() {
            return delete;
        }

        public boolean isModify() {
            return modify;
        }
    }

    public static class GroupEntity {
        private int id;
        /**
         * watchId defaults to 0 when it is never set.
         */
        private int watchId;
        private String displayName;
        private String desc;
        private int order;
        private boolean upload;
        private boolean delete;
        /**
         * Only groups have addDir; categories have no such flag.
         */
        private boolean addDir;
        private boolean modify;

        public int getId() {
            return id;
        }

        public int getWatchId() {
            return watchId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getDesc() {
            return desc;
        }

        public int getOrder() {
            return order;
        }

        /**
         * Like CategoryEntity.setOrder, this lets the client renumber groups after they are
         * loaded.
         */
        public void setOrder(int order) {
            this.order = order;
        }

        public boolean isUpload() {
            return upload;
        }

        public boolean isDelete() {
            return delete;
        }

        public boolean isAddDir() {
            return addDir;
        }

        public boolean isModify() {
            return modify;
        }
    }
}
