/*
 * Serves member lists for a server line, described by ServerInfo, from three tiers: an in-memory
 * list, a local store and a remote source. mCacheIdentity records which line and saved account the
 * memory list belongs to, and isValidCache gates every write to that list. getContactData drops
 * the memory list when the identity changes, then answers from memory, else from the local store,
 * else from remote when the local list is empty. setCacheRefreshing(true) sends the next call
 * straight to remote. Remote results pass through GetRemoteContactDataCallback, which caches,
 * saves locally and then notifies the caller.
 */
package com.lorbero.weblib.data.contact.source;

import android.util.Log;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.data.contact.source.local.StorableContactDataSource;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 联系人数据源仓库
 */
public class ContactRepository implements CachedContactDataSource {

    private static final String TAG = "ContactR";

    /**
     * Created by the first getInstance call; later calls return that instance and ignore their
     * arguments.
     */
    private static ContactRepository INSTANCE; //单例

    private StorableContactDataSource mLocalContactRepository; // 本地库访问实例

    private ContactDataSource mRemoteContactRepository; //远程访问实例

    /**
     * Null means nothing is cached. The same list object is handed to callers, and portrait
     * updates replace its entries in place, so callers holding it see those changes.
     */
    private List<Member> mCacheMemberData; // 保存联系人返回给上层的内存数据

    /**
     * The line and account the memory list belongs to; replaced by the request's ServerInfo
     * whenever isValidCache rejects it.
     */
    private ServerInfo mCacheIdentity; // 缓存身份信息

    /**
     * One-shot flag: when true, the next getContactData skips both memory and the local store,
     * goes remote and resets it.
     */
    private boolean refresh = false;

    // 单例，构造方法设为私有
    private ContactRepository(ContactDataSource remoteContactRepository, StorableContactDataSource localContactRepository) {
        mRemoteContactRepository = remoteContactRepository;
        mLocalContactRepository = localContactRepository;
    }

    // 提供实例静态获取方法(确保单一实例)
    public static ContactRepository getInstance(ContactDataSource remoteContactRepository, StorableContactDataSource localContactRepository) {
        if (INSTANCE == null) {
            INSTANCE = new ContactRepository(remoteContactRepository, localContactRepository);
        }
        return INSTANCE;
    }

    /**
     * {@link ContactDataSource#getContactData(GetContactDataCallback, ServerInfo)}
     * <p>
     * 具体实现：
     * 先查看内存缓存是否存在，若存在则直接返回；否则转给本地库处理；
     * 若本地库不存在，则转交远程访问实例处理，并同时将该结果同步到本地库
     */
    @Override
    public void getContactData(final GetContactDataCallback callback, final ServerInfo curServerInfo) {
        // curServerInfo must be non-null, since its saved account is read here.
        Log.i(TAG, "request account: " + curServerInfo.getSavedAccount());
        if (mCacheIdentity != null) {
            Log.i(TAG, "cache account: " + mCacheIdentity.getSavedAccount());
        }
        //账号或者线路id发生了变化,先把缓存清了
        if (!isValidCache(curServerInfo)) {
            Log.i(TAG, "invalid cache");
            mCacheMemberData = null;
            mCacheIdentity = curServerInfo;
        }

        // refresh is checked here as well, so a forced refresh bypasses the cache even when a list
        // is present.
        if (mCacheMemberData != null && !refresh) { // 若存在内存缓存，则直接回调
            callback.onLoaded(mCacheMemberData, mCacheIdentity);
        } else if (refresh) {
            // Cleared before the remote call so that only one request is forced.
            refresh = false;
            mRemoteContactRepository.getContactData(new GetRemoteContactDataCallback(callback), curServerInfo);
        } else {

            mLocalContactRepository.getContactData(new GetContactDataCallback() { // 若无内存缓存，则转交给本地库处理
                @Override
                public void onLoaded(List<Member> contactData, ServerInfo requestServerInfo) {
                    // An empty local list counts as no data; contactData must be non-null.
                    if (contactData.size() == 0) {
                        //本地库没有数据,去远程获取
                        mRemoteContactRepository.getContactData(new GetRemoteContactDataCallback(callback), requestServerInfo);
                    } else {
                        // If a later call switched mCacheIdentity while the local load ran, the
                        // list is still returned but not cached.
                        if (isValidCache(requestServerInfo)) {
                            // 赋值内存缓存
                            mCacheMemberData = contactData;
                        }
                        callback.onLoaded(contactData, requestServerInfo);
                    }
                }

                @Override
                public void onFailed(String msg, ServerInfo requestServerInfo) {
                    callback.onFailed(msg, requestServerInfo);
                }
            }, curServerInfo);
        }
    }

    @Override
    public void updateContactPortrait(String account, String portrait, ServerInfo curServerInfo) {
        // Memory is updated first, then the local store; the remote source is not updated.
        updateCachedContactPortrait(account, portrait, curServerInfo);
        mLocalContactRepository.updateContactPortrait(account, portrait, curServerInfo);
    }

    /**
     * 更新联系人内存缓存头像
     *
     * @param account       联系人账号
     * @param portrait      要修改成的头像地址
     * @param curServerInfo 当前线路信息
     */
    private void updateCachedContactPortrait(String account, String portrait, ServerInfo curServerInfo) {
        // Only the line _id is compared here, not the saved account.
        if (mCacheIdentity == null || mCacheMemberData == null || mCacheIdentity.get_id() != curServerInfo.get_id()) {
            return;
        }
        for (int i = 0; i < mCacheMemberData.size(); i++) {
            Member member = mCacheMemberData.get(i);
            if (account.equals(member.getAccount())) {
                // Builds a copy with only the portrait changed and puts it at the same index,
                // keeping the order. Only the first member with that account is replaced.
                Member newMember = new Member(member.getAccount(), member.getName(), member.getCompany(), member.getDepartment(), member.getPosition(), member.getEmail(), member.getIm(), member.getPhone(),
                        member.getMobile(), portrait, member.getSortLetters());
                mCacheMemberData.remove(i);
                mCacheMemberData.add(i, newMember);
                return;
            }
        }
    }

    //缓存是否有效
    private boolean isValidCache(ServerInfo serverInfo) {

        // On the very first call mCacheIdentity is null, so the cache is invalid and
        // getContactData adopts the request's identity.
        if (mCacheIdentity == null || serverInfo == null) {
            return false;
        }

        if (mCacheIdentity.get_id() != serverInfo.get_id()) {
            return false;
        }

        // The cached saved account must be non-null. Equal line ids with different accounts still
        // count as invalid.
        if (mCacheIdentity.getSavedAccount().equals(serverInfo.getSavedAccount())) {
            return true;
        }

        return false;
    }

    /**
     * {@link CachedContactDataSource#getContactByAccount(String, GetContactDataCallback, ServerInfo)}
     * <p>
     * 具体实现：
     * 先从内存缓存中找是否有此联系人，若有则用此联系人作为List传给callback；
     * 若没有则从远程获取联系人列表，遍历找到account所对应的联系人，若此时还是没有此人，则回调失败
     */
    @Override
    public void getContactByAccount(final String account, final GetContactDataCallback callback, final ServerInfo curServerInfo) {
        // Null when the cache holds no such account; then the list is fetched remotely.
        final Member mCacheMember = findContactByAccount(mCacheMemberData, account);
        if (mCacheMember == null) {
            mRemoteContactRepository.getContactData(new GetRemoteContactDataCallback(new GetContactDataCallback() {
                @Override
                public void onLoaded(List<Member> contactData, ServerInfo requestServerInfo) {
                    // Reached after GetRemoteContactDataCallback has cached and saved the full
                    // list. onFailed fires when that list has no such account.
                    Member mMember = findContactByAccount(contactData, account);
                    if (mMember == null) {
                        callback.onFailed("账户不存在", requestServerInfo);
                    } else {
                        List<Member> result = new LinkedList<>();
                        result.add(mMember);
                        callback.onLoaded(result, requestServerInfo);
                    }
                }

                @Override
                public void onFailed(String msg, ServerInfo requestServerInfo) {
                    callback.onFailed(msg, requestServerInfo);
                }
            }), curServerInfo);
        } else {
            // A cache hit answers synchronously with a fresh one-item list tagged with
            // curServerInfo.
            List<Member> result = new LinkedList<>();
            result.add(mCacheMember);
            callback.onLoaded(result, curServerInfo);
        }
    }

    @Override
    public Member getContactByAccountFromCache(String account) {
        // Reads memory only, with no local or remote fallback; returns null when the account is
        // not cached.
        return findContactByAccount(mCacheMemberData, account);
    }

    /**
     * 在联系人List中查找联系人
     *
     * @param memberList 待查找的联系人List
     * @param account    联系人对应的账号
     * @return 查找到的指定账号对应的联系人, 未找到或列表为空时返回null
     */
    private Member findContactByAccount(List<Member> memberList, String account) {
        // Returns the match, or null for a null or empty list or when none matches. Every
        // member's account must be non-null.
        if (memberList == null || memberList.size() <= 0) {
            return null;
        }
        for (Member mMember : memberList) {
            // A null account argument never matches, so the method returns null.
            if (mMember.getAccount().equals(account)) {
                return mMember;
            }
        }

        return null;
    }

    @Override
    public List<Member> getRelatedContactListFromCache(String searchKey) {
        if (mCacheMemberData == null) {
            // The shared empty list is immutable, unlike the LinkedList returned otherwise, so
            // callers must not add to it.
            return Collections.emptyList();
        }
        List<Member> result = new LinkedList<>();
        for (Member mMember : mCacheMemberData) {
            // Case-sensitive substring match on the name: "Li" matches "Lina" but not "lina", and
            // an empty key matches every member. Names must be non-null, and a null key throws
            // NullPointerException once the cache holds members.
            if (mMember.getName().contains(searchKey)) {
                result.add(mMember);
            }
        }
        return result;
    }

    @Override
    public void setCacheRefreshing(boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * 内部类
     * 远程访问回调
     */
    private class GetRemoteContactDataCallback implements ContactDataSource.GetContactDataCallback {
        /**
         * The caller's callback, notified after caching and saving.
         */
        private final ContactDataSource.GetContactDataCallback mCallback;

        /**
         * The local save runs even when isValidCache fails, so an outdated response is stored
         * under its own requestServerInfo without entering memory.
         */
        GetRemoteContactDataCallback(ContactDataSource.GetContactDataCallback callback) {
            mCallback = callback;
        }

        /**
         * 远程访问请求的成功回调
         * <p>
         * 具体实现：
         * 刷新内存缓存，通知本地库完成存储，传递调用者的回调
         */
        @Override
        public void onLoaded(List<Member> contactData, ServerInfo requestServerInfo) {
            // 刷新内存缓存
            if (isValidCache(requestServerInfo)) {
                // 赋值内存缓存
                mCacheMemberData = contactData;
            }
            // 通知本地库完成存储
            mLocalContactRepository.saveData(contactData, requestServerInfo);
            // 传递调用者的回调
            mCallback.onLoaded(contactData, requestServerInfo);
        }

        @Override
        public void onFailed(String msg, ServerInfo requestServerInfo) {
            // A failure is passed on without touching memory or the local store.
            mCallback.onFailed(msg, requestServerInfo);
        }
    }
}
