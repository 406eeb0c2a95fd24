package com.lorbero.weblib.data.contact.source;

import com.lorbero.weblib.data.contact.Member;

import java.util.List;

/**
 * 带缓存的最近联系人数据源访问接口
 */
public interface CachedRecentContactDataSource extends RecentContactDataSource {
    /**
     * 从内存中获取最近联系人列表
     *
     * @param searchKey 查询关键字
     */
    List<Member> getRelatedRecentContactListFromCache(String searchKey);
}
