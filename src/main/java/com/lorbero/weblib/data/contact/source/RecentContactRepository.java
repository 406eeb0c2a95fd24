/*
 * Wraps a remote recent-contact source and keeps the last member list it delivered, so names can
 * be searched synchronously. Group data is passed through without caching, and the cache carries
 * no line or account check.
 */
package com.lorbero.weblib.data.contact.source;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Group;
import com.lorbero.weblib.data.contact.Member;

import java.util.LinkedList;
import java.util.List;

/**
 * 最近使用联系人数据源仓库
 */
public class RecentContactRepository implements CachedRecentContactDataSource {
    /**
     * Created by the first getInstance call; later calls ignore their arguments.
     */
    private static RecentContactRepository INSTANCE; //单例

    private RecentContactDataSource mRemoteRecentContactDataSource; //最近联系人的远程访问实例

    private List<Member> mCacheRecentMemberData; // 保存最近联系人返回给上层的内存数据

    private RecentContactRepository(RecentContactDataSource remoteRecentContactDataSource) {
        mRemoteRecentContactDataSource = remoteRecentContactDataSource;
    }

    public static RecentContactRepository getInstance(RecentContactDataSource remoteRecentContactDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new RecentContactRepository(remoteRecentContactDataSource);
        }
        return INSTANCE;
    }

    @Override
    public List<Member> getRelatedRecentContactListFromCache(String searchKey) {
        // Always returns a new list, empty when nothing is cached yet. Matching is a
        // case-sensitive substring test on non-null names.
        List<Member> mRelatedRecentMemberList = new LinkedList<>();
        if (mCacheRecentMemberData != null) {
            for (Member mMember : mCacheRecentMemberData) {
                if (mMember.getName().contains(searchKey))
                    mRelatedRecentMemberList.add(mMember);
            }
        }
        return mRelatedRecentMemberList;
    }

    @Override
    public void getRecentContactData(final GetRecentContactDataCallback callback, ServerInfo curServerInfo) {
        mRemoteRecentContactDataSource.getRecentContactData(new GetRecentContactDataCallback() {
            @Override
            public void onLoaded(List<Group> groupData, List<Member> contactData, ServerInfo curServerInfo) {
                // Every success replaces the cache before the caller hears of it, so a search
                // inside the callback sees the new list.
                mCacheRecentMemberData = contactData;

                callback.onLoaded(groupData, contactData, curServerInfo);
            }

            @Override
            public void onFailed(String msg, ServerInfo curServerInfo) {
                // A failure keeps the previous cache.
                callback.onFailed(msg, curServerInfo);
            }
        }, curServerInfo);
    }
}
