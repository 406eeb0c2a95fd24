/*
 * Wraps the list of shares the user has sent, each with its recipients, date, remark and shared
 * resources. It does not extend BaseResponse.
 */
package com.lorbero.weblib.bean.response;

import java.util.List;

/**
 * 获取我的分享记录的回应数据子类
 */
public class GetMySharedResponse {

    private List<ShareEntity> shareRecords;

    public List<ShareEntity> getShareRecords() {
        return shareRecords;
    }

    /**
     * One sent share. groupReceivers is "" when no group received it; recipients is a
     * semicolon-separated account list such as "a;b;".
     */
    public static class ShareEntity {
        private int shareId;
        private String groupReceivers;
        /**
         * Splitting "a;b;" with String.split(";") gives ["a", "b"], because split drops trailing
         * empty strings.
         */
        private String recipients;
        private String shareDate;
        private String remark;
        private List<resourceEntity> resources;

        public int getShareId() {
            return shareId;
        }

        public String getGroupReceivers() {
            return groupReceivers;
        }

        public String getRecipients() {
            return recipients;
        }

        public String getShareDate() {
            return shareDate;
        }

        public String getRemark() {
            return remark;
        }

        public List<resourceEntity> getResources() {
            return resources;
        }

        /**
         * Unlike the received-share resource class, this one exposes size and type through plain
         * getSize and getType.
         */
        public static class resourceEntity {
            private int resourceId;
            private String displayName;
            /**
             * A long, so sizes above the int range are kept.
             */
            private long size;
            private int type;

            public int getResourceId() {
                return resourceId;
            }

            public String getDisplayName() {
                return displayName;
            }

            public long getSize() {
                return size;
            }

            public int getType() {
                return type;
            }
        }
    }
}
