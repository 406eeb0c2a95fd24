package com.lorbero.weblib.data.contact.source;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Group;
import com.lorbero.weblib.data.contact.Member;

import java.util.List;

/**
 * 最近使用联系人数据源访问接口
 */
public interface RecentContactDataSource {

    /**
     * 获取联系人和组数据
     *
     * @param callback      返回回调应处于主线程
     * @param curServerInfo 当前线路信息
     */
    void getRecentContactData(GetRecentContactDataCallback callback, ServerInfo curServerInfo);

    /**
     * 最近使用联系人数据源回调接口
     */
    interface GetRecentContactDataCallback {
        /**
         * 组数据和最近使用联系人获取成功
         *
         * @param groupData     最近使用的组数据
         * @param contactData   最近使用的联系人数据
         * @param curServerInfo 请求发出时的线路信息
         */
        void onLoaded(List<Group> groupData, List<Member> contactData, ServerInfo curServerInfo);

        /**
         * 组和联系人数据获取失败
         *
         * @param msg           失败原因
         * @param curServerInfo 请求发出时的线路信息
         */
        void onFailed(String msg, ServerInfo curServerInfo);
    }
}
