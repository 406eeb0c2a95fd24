/*
 * Combines the local resource store, the watch-aware resource source and the local watch store
 * into one contract. It adds two watch operations: merging fetched watch data without changing the
 * local cache, and caching a watch's selection flag given as an int.
 */
package com.lorbero.weblib.data.resource.source.local;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.resource.source.ResourceDataSourceWithWatch;
import com.lorbero.weblib.data.resource.watch.Watch;
import com.lorbero.weblib.data.resource.watch.source.StorableWatchDataSource;

import java.util.List;

public interface StorableResourceDataSourceWithWatch extends ResourceDataSourceWithWatch
        , StorableResourceDataSource, StorableWatchDataSource {
    /**
     * 合并Watch节点下的资源和子节点数据源，但不改变本地数据
     *
     * @param watchIdList   监视列表
     */
    void mergeWatchInfo(List<Watch> watchIdList, ServerInfo serverInfo);

    /**
     * 本地数据缓存Watch节点下的资源
     *
     * @param watchId 监视ID
     * @param isSelected    是否被选中
     */
    void saveWatchStatus(int watchId, int isSelected, ServerInfo serverInfo);

}
