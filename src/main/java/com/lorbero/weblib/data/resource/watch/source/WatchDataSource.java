package com.lorbero.weblib.data.resource.watch.source;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.resource.watch.Watch;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/**
 * Watch list access. With isRefresh true, getWatches is asked to reload rather than reuse a cached
 * list. addWatch and deleteWatch report only completion or error.
 */
public interface WatchDataSource {

    /**
     * 获取Watch列表
     *
     * @param isRefresh 强制刷新
     * @param serverInfo 默认服务器信息
     * @return SingleWatch
     */
    Single<List<Watch>> getWatches(boolean isRefresh, ServerInfo serverInfo);

    /**
     * 添加资源抽屉的watch
     *
     * @param sRoot 需要添加的根节点
     * @param serverInfo  默认服务器信息
     * @return Completable
     */
    Completable addWatch(int sRoot, ServerInfo serverInfo);

    /**
     * 关闭资源抽屉的watch
     *
     * @param watchId 要删除的watch
     * @param sRoot 根节点
     * @param serverInfo  默认服务器信息
     * @return Completable
     */
    Completable deleteWatch(int watchId, int sRoot, ServerInfo serverInfo);
}
