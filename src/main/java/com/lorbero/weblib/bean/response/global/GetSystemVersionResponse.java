/*
 * Holds a system-version response as a tree of plain objects: a version string plus a default
 * config that groups a login URL, module URLs, a service URL and thumbnail settings in nested
 * static classes. Each class only stores and returns what its setters receive, with no checks or
 * defaults of its own. Any nested object that is never set stays null, so callers walking
 * getDefaultConfig().getThumbnail() must expect null at each step. Unset ints read as 0 and the
 * float reads as 0.0f.
 */
package com.lorbero.weblib.bean.response.global;

/**
 * 获取系统版本的回应数据子类
 */
public class GetSystemVersionResponse {

    private String systemVersion;
    /**
     * Stays null until setDefaultConfig is called, and every other setting hangs below it.
     */
    private ConfigEntity defaultConfig;

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public ConfigEntity getDefaultConfig() {
        return defaultConfig;
    }

    public void setDefaultConfig(ConfigEntity defaultConfig) {
        this.defaultConfig = defaultConfig;
    }

    /**
     * Each of the four parts may be null independently of the others, for example a config with a
     * login URL but no thumbnail entity.
     */
    public static class ConfigEntity {

        private String casLoginUrl;
        private ModuleUrlEntity moduleUrl;
        private ServiceUrlEntity serviceUrl;
        private ThumbnailEntity thumbnail;

        public ThumbnailEntity getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(ThumbnailEntity thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getCasLoginUrl() {
            return casLoginUrl;
        }

        public void setCasLoginUrl(String casLoginUrl) {
            this.casLoginUrl = casLoginUrl;
        }

        public ModuleUrlEntity getModuleUrl() {
            return moduleUrl;
        }

        public void setModuleUrl(ModuleUrlEntity moduleUrl) {
            this.moduleUrl = moduleUrl;
        }

        public ServiceUrlEntity getServiceUrl() {
            return serviceUrl;
        }

        public void setServiceUrl(ServiceUrlEntity serviceUrl) {
            this.serviceUrl = serviceUrl;
        }
    }

    /**
     * Holds three independent URL strings; an unset one reads as null, not as an empty string.
     */
    public static class ModuleUrlEntity {
        /**
         * lms :
         * portal :
         * ccnl :
         */

        private String lms;
        private String portal;
        private String ccnl;

        public String getLms() {
            return lms;
        }

        public void setLms(String lms) {
            this.lms = lms;
        }

        public String getPortal() {
            return portal;
        }

        public void setPortal(String portal) {
            this.portal = portal;
        }

        public String getCcnl() {
            return ccnl;
        }

        public void setCcnl(String ccnl) {
            this.ccnl = ccnl;
        }
    }

    /**
     * Wraps a single ims string in its own object, so reading it requires getServiceUrl() to be
     * non-null first.
     */
    public static class ServiceUrlEntity {
        /**
         * ims :
         */

        private String ims;

        public String getIms() {
            return ims;
        }

        public void setIms(String ims) {
            this.ims = ims;
        }
    }

    //获取缩略图参数。

    public static class ThumbnailEntity {

        /**
         * The size limits are separate ints with no cross-check, so nothing ensures min ≤ default
         * ≤ max. An int that was never set reads as 0 and cannot be told apart from an explicit 0.
         */
        private int thumbnailMaxWidth;
        private int thumbnailMaxHeight;
        private int thumbnailMaxLength;
        /**
         * Stored as given, with no range check.
         */
        private int thumbnailQuality;
        private int thumbnailDefaultWidth;
        private int thumbnailDefaultHeight;
        private int thumbnailMinWidth;
        private int thumbnailMinHeight;

        /**
         * Starts at 0.0f if never set, and any float is accepted, including negative values or
         * NaN.
         */
        private float thumbnailProportion;

        public int getThumbnailMaxWidth() {
            return thumbnailMaxWidth;

        }

        public void setThumbnailMaxWidth(int maxWidth) {
            this.thumbnailMaxWidth = maxWidth;

        }

        public int getThumbnailMaxHeight() {
            return thumbnailMaxHeight;

        }

        public void setThumbnailMaxHeight(int maxHeight) {
            this.thumbnailMaxHeight = maxHeight;

        }

        public int getThumbnailMaxLength() {
            return thumbnailMaxLength;

        }

        public void setThumbnailMaxLength(int maxLength) {
            this.thumbnailMaxLength = maxLength;

        }

        public int getThumbnailQuality() {
            return thumbnailQuality;
        }

        public void setThumbnailQuality(int quality) {
            this.thumbnailQuality = quality;
        }

        public int getThumbnailDefaultWidth() {
            return thumbnailDefaultWidth;
        }

        public void setThumbnailDefaultWidth(int defaultWidth) {
            this.thumbnailDefaultWidth = defaultWidth;
        }
        public int getThumbnailDefaultHeight() {
            return thumbnailDefaultHeight;

        }

        public void setThumbnailDefaultHeight(int defaultHeight) {
            this.thumbnailDefaultHeight = defaultHeight;
        }

        public int getThumbnailMinWidth() {
            return thumbnailMinWidth;
        }

        public void setThumbnailMinWidth(int minWidth) {
            this.thumbnailMinWidth = minWidth;
        }

        public int getThumbnailMinHeight() {
            return thumbnailMinHeight;
        }

        public void setThumbnailMinHeight(int minHeight) {
            this.thumbnailMinHeight = minHeight;
        }

        public float getThumbnailProportion() {
            return thumbnailProportion;
        }

        public void setThumbnailProportion(float proportion) {
            this.thumbnailProportion = proportion;
        }
    }

}
