/*
 * Holds the values shown on a settings screen: account and server details, storage figures, an
 * avatar URL and a fixed version string. Most members are plain getters and setters. The cache and
 * download sizes are not stored; their getters measure local directories each time they are
 * called.
 */
package com.lorbero.weblib.settings.model;

import com.lorbero.weblib.utils.FileUtil;
import com.lorbero.weblib.utils.PathUtil;

import java.io.File;

public class SettingsModel {
    public int group_id;
    public String user_nickname;
    public String user_account;
    public String server_name;
    /**
     * Boxed Long, so the storage figures stay null until a setter assigns them.
     */
    public Long has_use;
    public Long total_space;
    public Long local_use;
    /**
     * Preset here and never changed, since there is no setter.
     */
    public String version = "8.6.10";
    public String avatar_url;

    /**
     * Computed from disk on every call, through FileUtil.getFileSize on the directory
     * PathUtil.returnCachePath resolves for an empty name, so the value follows the current
     * contents.
     */
    public long getCache_size() {
        return FileUtil.getFileSize(new File(PathUtil.returnCachePath("")));
    }

    public long getDownload_size() {
        return FileUtil.getFileSize(new File(PathUtil.returnPath("")));
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    /**
     * avatar_url must be set before this is called, because contains is invoked on it directly.
     */
    public String getAvatar_url() {
        if (avatar_url.contains("https"))
            avatar_url.replace("https", "http");
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {

        this.user_nickname = user_nickname;
    }

    public String getUser_account() {
        return user_account;
    }

    public void setUser_account(String user_account) {
        this.user_account = user_account;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public Long getHas_use() {
        return has_use;
    }

    public void setHas_use(Long has_use) {
        this.has_use = has_use;
    }

    public Long getTotal_space() {
        return total_space;
    }

    public void setTotal_space(Long total_space) {
        this.total_space = total_space;
    }

    public Long getLocal_use() {
        return local_use;
    }

    public void setLocal_use(Long local_use) {
        this.local_use = local_use;
    }

    public String getVersion() {
        return version;
    }

}
