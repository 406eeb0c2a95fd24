/*
 * Adds per-part lookups on top of GlobalDataSource, each reporting through its own success and
 * failure callback, plus getRealModules for fresh module data. GlobalDataRepository implements it,
 * answering from its cache when the server url matches.
 */
package com.lorbero.weblib.data.global.source;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.global.Module;
import com.lorbero.weblib.data.global.Service;

import io.reactivex.Single;

import java.util.List;

public interface CachedGlobalDataSource extends GlobalDataSource{
    void getSystemVersion(ServerInfo serverInfo, GetSystemVersionCallback callback);

    void getModules(ServerInfo serverInfo, GetModulesCallback callback);

    void getService(ServerInfo serverInfo,GetServiceCallback callback);

    /**
     * Failure callbacks here get only a message, unlike GetSystemInfoCallback, which also returns
     * the requested ServerInfo.
     */
    interface GetSystemVersionCallback {
        void onSuccess(String systemVersion);
        void onFailed(String message);
    }

    interface GetModulesCallback {
        void onLoaded(List<Module> modules);
        void onFailed(String message);
    }

    interface GetServiceCallback {
        void onLoaded(Service service);
        void onFailed(String message);
    }

    /**
     * Get real response data from remote
     * @param serverInfo current server info
     * @return the dynamic response instance of `Single`
     */
    Single<List<Module>> getRealModules(ServerInfo serverInfo);
}
