/*
 * Contract for fetching a server's settings: getSystemInfo reports the version and SystemConfig
 * through a callback, and getModules returns the module list as an RxJava Single.
 */
package com.lorbero.weblib.data.global.source;

import android.support.annotation.NonNull;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.global.Module;
import com.lorbero.weblib.data.global.SystemConfig;

import io.reactivex.Single;

import java.util.List;

public interface GlobalDataSource {
    void getSystemInfo(ServerInfo serverInfo, @NonNull GetSystemInfoCallback callback);

    interface GetSystemInfoCallback {
        /**
         * The ServerInfo passed to onSuccess is what GlobalDataRepository stores as its cache key.
         */
        void onSuccess(String systemVersion, SystemConfig systemConfig, ServerInfo requestServerInfo);
        void onFailed(String message, ServerInfo requestServerInfo);
    }

    Single<List<Module>> getModules(ServerInfo serverInfo);
}
