package com.lorbero.weblib.data.contact.source;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Member;

import java.util.List;

/**
 * 联系人数据源访问接口
 */
public interface ContactDataSource {

    /**
     * 获取联系人数据
     *
     * @param callback      返回回调应处于主线程
     * @param curServerInfo 当前线路信息
     */
    void getContactData(GetContactDataCallback callback, ServerInfo curServerInfo);

    /**
     * 更新联系人头像
     *
     * @param account       联系人账号
     * @param portrait      要更改的头像链接
     * @param curServerInfo 当前线路信息
     */
    void updateContactPortrait(String account, String portrait, ServerInfo curServerInfo);

    /**
     * 获取联系人的数据源回调接口
     */
    interface GetContactDataCallback {

        /**
         * 联系人数据获取成功
         *
         * @param contactData       联系人数据
         * @param requestServerInfo 请求发出时的线路信息
         */
        void onLoaded(List<Member> contactData, ServerInfo requestServerInfo);

        /**
         * 联系人数据获取失败
         *
         * @param msg               失败原因
         * @param requestServerInfo 请求发出时的线路信息
         */
        void onFailed(String msg, ServerInfo requestServerInfo);
    }
}
