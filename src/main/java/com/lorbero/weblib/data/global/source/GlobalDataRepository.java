/*
 * Sits in front of a remote GlobalDataSource and caches its answers for one server at a time,
 * keyed only by server url with no expiry. Two caches are kept apart. One holds the version and
 * SystemConfig from getSystemInfo, read by getSystemVersion, callback getModules and getService.
 * The other holds the module list from the Single-returning getModules. A url match answers at
 * once from memory; otherwise the remote source is asked and a success replaces the cache, while a
 * failure leaves it as it was.
 */
package com.lorbero.weblib.data.global.source;

import android.support.annotation.NonNull;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.global.Module;
import com.lorbero.weblib.data.global.SystemConfig;

import io.reactivex.Single;

import java.util.LinkedList;
import java.util.List;

public class GlobalDataRepository implements CachedGlobalDataSource {
    /**
     * Made by the first getInstance call; the data source passed on later calls is ignored.
     */
    private static GlobalDataRepository INSTANCE;
    private final GlobalDataSource mRemoteDataSource;
    /** Cache */
    private String mCachedServerUrl;
    private String mCachedSystemVersion;
    private SystemConfig mCachedSystemConfig;
    /**
     * Starts as an empty list but is never served until saveModulesAsCache has also set
     * mModuleCacheServerUrl.
     */
    private List<Module> mCachedModules = new LinkedList();
    /**
     * Key for mCachedModules only, separate from mCachedServerUrl, so the two caches can hold
     * different servers.
     */
    private String mModuleCacheServerUrl;

    private GlobalDataRepository(GlobalDataSource mRemoteDataSource) {
        this.mRemoteDataSource = mRemoteDataSource;
    }

    public static GlobalDataRepository getInstance(GlobalDataSource mRemoteGlobalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new GlobalDataRepository(mRemoteGlobalDataSource);
        }
        return INSTANCE;
    }

    @Override
    public void getSystemVersion(ServerInfo curServerInfo, @NonNull GetSystemVersionCallback callback) {
        if (isSameServerAsCache(curServerInfo)) {
            // On a cache hit the callback runs synchronously inside this call, while a miss
            // answers later from the remote source.
            callback.onSuccess(mCachedSystemVersion);
        } else {
            mRemoteDataSource.getSystemInfo(curServerInfo, new GetSystemInfoCallback() {
                @Override
                public void onSuccess(String systemVersion, SystemConfig systemConfig, ServerInfo requestServerInfo) {
                    saveSystemInfoAsCache(systemVersion, systemConfig, requestServerInfo);
                    callback.onSuccess(mCachedSystemVersion);
                }

                @Override
                public void onFailed(String message, ServerInfo requestServerInfo) {
                    callback.onFailed(message);
                }
            });
        }
    }

    @Override
    public void getModules(ServerInfo curServerInfo, @NonNull GetModulesCallback callback) {
        if (isSameServerAsCache(curServerInfo)) {
            // Modules from the cached SystemConfig, not the list held in mCachedModules.
            callback.onLoaded(mCachedSystemConfig.getModules());
        } else {
            mRemoteDataSource.getSystemInfo(curServerInfo, new GetSystemInfoCallback() {
                @Override
                public void onSuccess(String systemVersion, SystemConfig systemConfig,ServerInfo requestServerInfo) {
                    saveSystemInfoAsCache(systemVersion, systemConfig,requestServerInfo);
                    callback.onLoaded(mCachedSystemConfig.getModules());
                }

                @Override
                public void onFailed(String message, ServerInfo requestServerInfo) {
                    callback.onFailed(message);
                }
            });
        }
    }

    @Override
    public void getService(ServerInfo curServerInfo, @NonNull GetServiceCallback callback) {
        if (isSameServerAsCache(curServerInfo)) {
            callback.onLoaded(mCachedSystemConfig.getService());
        } else {
            mRemoteDataSource.getSystemInfo(curServerInfo, new GetSystemInfoCallback() {
                @Override
                public void onSuccess(String systemVersion, SystemConfig systemConfig,ServerInfo requestServerInfo) {
                    saveSystemInfoAsCache(systemVersion, systemConfig,requestServerInfo);
                    callback.onLoaded(mCachedSystemConfig.getService());
                }

                @Override
                public void onFailed(String message, ServerInfo requestServerInfo) {
                    callback.onFailed(message);
                }
            });
        }
    }


    private void saveSystemInfoAsCache(String systemVersion, SystemConfig systemConfig,ServerInfo serverInfo) {
        // Keys the cache by the server the response was for, as reported back by the remote
        // source, rather than by the caller's argument.
        mCachedServerUrl = serverInfo.getServerURL();
        mCachedSystemVersion = systemVersion;
        mCachedSystemConfig = systemConfig;
    }

    @Override
    public void getSystemInfo(ServerInfo curServerInfo, @NonNull GetSystemInfoCallback callback) {
        if (isSameServerAsCache(curServerInfo)) {
            // On a hit the caller's own ServerInfo is passed back as the requesting server.
            callback.onSuccess(mCachedSystemVersion, mCachedSystemConfig, curServerInfo);
        } else {
            mRemoteDataSource.getSystemInfo(curServerInfo, new GetSystemInfoCallback() {
                @Override
                public void onSuccess(String systemVersion, SystemConfig systemConfig, ServerInfo requestServerInfo) {
                    saveSystemInfoAsCache(systemVersion, systemConfig, requestServerInfo);
                    callback.onSuccess(systemVersion, systemConfig, requestServerInfo);
                }

                @Override
                public void onFailed(String message, ServerInfo requestServerInfo) {
                    callback.onFailed(message, requestServerInfo);
                }
            });
        }
    }

    @Override
    public Single<List<Module>> getModules(ServerInfo serverInfo) {
        // After a load for server A, a call for A returns the stored list without a request, while
        // a call for B fetches B and replaces A's list.
        if (isSameServerAsModuleCache(serverInfo)) {
            return Single.just(mCachedModules);
        }
        // doOnSuccess stores the list only when the returned Single is subscribed and succeeds,
        // before the value reaches the subscriber; an error keeps the old cache.
        return mRemoteDataSource.getModules(serverInfo).doOnSuccess(modules -> saveModulesAsCache(modules, serverInfo));
    }

    /**
     * Skips the cache check but still refreshes the module cache on success, so a later getModules
     * for the same server returns this list.
     */
    @Override
    public Single<List<Module>> getRealModules(ServerInfo serverInfo) {
        // 仅用于获取真实数据，这个地方直接覆盖不判断缓存
        return mRemoteDataSource.getModules(serverInfo).doOnSuccess(modules -> saveModulesAsCache(modules, serverInfo));
    }

    private void saveModulesAsCache(List<Module> modules, ServerInfo serverInfo) {
        mCachedModules = modules;
        mModuleCacheServerUrl = serverInfo.getServerURL();
    }

    private boolean isSameServerAsModuleCache(ServerInfo serverInfo) {
        return mModuleCacheServerUrl != null && mModuleCacheServerUrl.equals(serverInfo.getServerURL());
    }

    /**
     * A null cached url means nothing has loaded yet, so the first call always goes remote.
     */
    private boolean isSameServerAsCache(ServerInfo serverInfo) {
        return mCachedServerUrl != null && mCachedServerUrl.equals(serverInfo.getServerURL());
    }
}
