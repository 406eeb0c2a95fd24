/*
 * Extends the reactive watch source with synchronous local-cache operations: storing watch data
 * from a list, and clearing every cached item that belongs to one watch id.
 */
package com.lorbero.weblib.data.resource.watch.source;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.resource.watch.Watch;

import java.util.List;

public interface StorableWatchDataSource extends WatchDataSource {

    /**
     * 同步清除Watch下的所有缓存数据
     *
     * @param watchId 监视ID
     */
    void deleteWatchUnObservable(int watchId, ServerInfo serverInfo);

    /**
     * 同步保存Watch信息
     *
     * @param watchIdList 监视列表
     */
    void saveWatchData(List<Watch> watchIdList, ServerInfo serverInfo);

}
