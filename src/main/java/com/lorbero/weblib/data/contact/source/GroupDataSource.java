package com.lorbero.weblib.data.contact.source;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Group;

import java.util.List;

/**
 * 根据账号获取联系人所在小组列表数据源访问接口
 */
public interface GroupDataSource {

    /**
     * 根据账号请求对应联系人所在小组列表
     *
     * @param account  待请求的账号
     * @param callback 返回回调应处于主线程
     * @param curServerInfo 当前线路信息
     */
    void getGroupData(String account, GetGroupDataCallback callback, ServerInfo curServerInfo);

    /**
     * 获取小组列表的数据源回调接口
     */
    interface GetGroupDataCallback {

        /**
         * 小组列表获取成功
         *
         * @param data          小组列表
         * @param curServerInfo 请求发出时的线路信息
         */
        void onLoad(List<Group> data, ServerInfo curServerInfo);

        /**
         * 小组列表获取失败
         *
         * @param msg           失败原因
         * @param curServerInfo 请求发出时的线路信息
         */
        void onFailed(String msg, ServerInfo curServerInfo);
    }
}
