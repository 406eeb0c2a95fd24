package com.lorbero.weblib.bean.response;

import java.util.List;

/**
 * 获取我接收的分享的回应数据子类
 */
public class GetMyReceiveResponse {

    private List<ShareEntity> shareRecords;

    public List<ShareEntity> getShareRecords() {
        return shareRecords;
    }

    /**
     * One received share: who sent it, when, its remark, the reply already given (null when none)
     * and the shared resources.
     */
    public static class ShareEntity {
        private int shareId;
        private String provider;
        private String shareDate;
        private String remark;
        private String response;
        private List<resourceEntity> resources;

        public int getShareId() {
            return shareId;
        }

        public String getProvider() {
            return provider;
        }

        public String getShareDate() {
            return shareDate;
        }

        public String getRemark() {
            return remark;
        }

        public String getResponse() {
            return response;
        }

        public List<resourceEntity> getResources() {
            return resources;
        }

        /**
         * id is the per-receiver item id, resourceId the shared resource; status 0 marks an item
         * not yet seen. The fields keep the JSON names size and type; only their getters carry
         * the X.
         */
        public static class resourceEntity {
            private int id;
            private int resourceId;
            private String displayName;
            private long size;
            private int type;
            private int status;

            public int getId() {
                return id;
            }

            public int getResourceId() {
                return resourceId;
            }

            public String getDisplayName() {
                return displayName;
            }

            public long getSizeX() {
                return size;
            }

            public int getTypeX() {
                return type;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
