package com.lorbero.weblib.data.contact.source;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Member;

import java.util.List;

/**
 * 带缓存的联系人数据源访问接口
 */
public interface CachedContactDataSource extends ContactDataSource {

    /**
     * 通过账号查找联系人
     *
     * @param account        待查找的联系人账号
     * @param callback       返回回调应处于主线程
     * @param curServerInfo  当前线路信息
     */
    void getContactByAccount(String account, GetContactDataCallback callback, ServerInfo curServerInfo);

    /**
     * 从内存中获取联系人类
     *
     * @param account 联系人账号
     */
    Member getContactByAccountFromCache(String account);

    /**
     * 从内存中获取联系人列表
     *
     * @param searchKey 查询关键字
     */
    List<Member> getRelatedContactListFromCache(String searchKey);

    /**
     * 设置缓存是否需要刷新,默认值为false
     *
     * @param refresh 是否刷新
     */
    void setCacheRefreshing(boolean refresh);
}
