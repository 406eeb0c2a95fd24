/*
 * Response bean that adds a total count and a list of watch entries to the fields of BaseResponse.
 * Each entry carries a display name, a description, two int ids and four boolean flags named
 * upload, delete, addDir and modify. It has getters and setters only, with no checks or logic.
 */
package com.lorbero.weblib.bean.response.watch;

import com.lorbero.weblib.bean.response.BaseResponse;

import java.util.List;

public class GetWatchesResponse extends BaseResponse {

    /**
     * Stored apart from the list and never compared with its size, so it can differ from
     * watches.size(). It is 0 until set.
     */
    private int totalCount;

    /**
     * Null until setWatches runs. The setter keeps the caller's list reference, so later changes
     * to that list show through this getter.
     */
    private List<WatchEntity> watches;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<WatchEntity> getWatches() {
        return watches;
    }

    public void setWatches(List<WatchEntity> watches) {
        this.watches = watches;
    }

    /**
     * Static nested type, so entries can be built without an outer response. Until set, the ids
     * are 0 and all four flags are false.
     */
    public static class WatchEntity {
        private String displayName;
        private String desc;
        private int watchId;
        private int groupId;
        private boolean upload;
        private boolean delete;
        private boolean addDir;
        private boolean modify;

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getWatchId() {
            return watchId;
        }

        public void setWatchId(int watchId) {
            this.watchId = watchId;
        }

        public int getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public boolean isUpload() {
            return upload;
        }

        public void setUpload(boolean upload) {
            this.upload = upload;
        }

        public boolean isDelete() {
            return delete;
        }

        public void setDelete(boolean delete) {
            this.delete = delete;
        }

        public boolean isAddDir() {
            return addDir;
        }

        public void setAddDir(boolean addDir) {
            this.addDir = addDir;
        }

        public boolean isModify() {
            return modify;
        }

        public void setModify(boolean modify) {
            this.modify = modify;
        }
    }
}
