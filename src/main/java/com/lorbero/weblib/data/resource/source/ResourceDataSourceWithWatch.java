/*
 * Joins the reactive resource contract with WatchDataSource and adds a lookup of a group's watch
 * id, with an onLocal flag.
 */
package com.lorbero.weblib.data.resource.source;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.resource.watch.source.WatchDataSource;

import io.reactivex.Single;

public interface ResourceDataSourceWithWatch extends NewResourceDataSource, WatchDataSource {
    Single<Integer> getWatchIdByGroupId(int groupId, boolean onLocal, ServerInfo server);
}
