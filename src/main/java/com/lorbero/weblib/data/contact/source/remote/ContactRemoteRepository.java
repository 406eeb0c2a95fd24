/*
 * Fetches full contact lists, contact-tree levels and recent contacts from the server with
 * Retrofit. It picks between two API interfaces by LoginActivity.systemVersion, and passes
 * weiServicePressenter.token to the newer one. Full contact lists are mapped to Member objects,
 * given a sort letter from each name via CharacterParser, and sorted so that A to Z fall between
 * "@" and "#". Concurrent contact requests for the same server and account are merged: their
 * callbacks wait in a map keyed by that pair, and all of them are answered and then removed when
 * the single call finishes. Group and recent requests are not merged. After each successful
 * response a CompareTime is created, and compare is called when its two static times differ.
 */
package com.lorbero.weblib.data.contact.source.remote;

import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.ArrayMap;
import android.util.Log;

import com.lorbero.weblib.api.ContactApiService;
import com.lorbero.weblib.api.newApiService;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.bean.response.contact.GetAccountsResponse;
import com.lorbero.weblib.bean.response.contact.GetContactTreeResponse;
import com.lorbero.weblib.bean.response.contact.GetMyRecentContactsResponse;
import com.lorbero.weblib.data.contact.Group;
import com.lorbero.weblib.data.contact.GroupMember;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.data.contact.source.ContactDataSource;
import com.lorbero.weblib.data.contact.source.GroupDataSource;
import com.lorbero.weblib.data.contact.source.RecentContactDataSource;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.utils.CharacterParser;
import com.lorbero.weblib.utils.RetrofitUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * android.util.ArrayMap, used for the callback map, needs API level 19.
 */
@RequiresApi(api = 19)
public class ContactRemoteRepository implements ContactDataSource, GroupDataSource, RecentContactDataSource {

    private static final String TAG = "ContactRemoteRepository";

    /**
     * Sort letter for names whose first character does not map to A–Z. The comparator puts it
     * after every letter.
     */
    private static final String LETTER_OTHERS = "#";

    private static final ContactRemoteRepository INSTANCE = new ContactRemoteRepository();

    private CharacterParser mCharacterParser;

    /**
     * Callbacks waiting on a contact request, keyed by getRequestKey. A key is present only from
     * the first getContactData call until that request succeeds or fails.
     */
    private Map<String, List<ContactDataSource.GetContactDataCallback>> mGetContactDataCallbackMap;
    private Comparator<Member> mContactComparator;

    private CompareTime compareTime;

    private ContactRemoteRepository() {
        mCharacterParser = CharacterParser.getInstance();
        mGetContactDataCallbackMap = new ArrayMap<>();
        // Equal letters tie, "@" always goes first, "#" always goes last, and anything else uses
        // plain string order. For example, "@" < "B" < "Z" < "#".
        mContactComparator = (o1, o2) -> {
            if (o1.getSortLetters().equals(o2.getSortLetters())) {
                return 0;
            } else if (o1.getSortLetters().equals("@")
                    || o2.getSortLetters().equals(LETTER_OTHERS)) {
                return -1;
            } else  if (o1.getSortLetters().equals(LETTER_OTHERS)
                    || o2.getSortLetters().equals("@")) {
                return 1;
            } else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        };
    }

    public static ContactRemoteRepository getInstance() {
        return INSTANCE;
    }

    @Override
    public void getContactData(final @NonNull GetContactDataCallback callback,
                               final @NonNull  ServerInfo curServerInfo) {
        // 同一服务器与账号的并发请求共用一次网络请求，回调统一分发
        boolean isRequestValid = true;

        // A later call with a key that is already waiting only joins the list. It starts no
        // request of its own, and its callback gets the first call's result.
        String callbackMapKey = getRequestKey(curServerInfo);
        if (mGetContactDataCallbackMap.containsKey(callbackMapKey)) {
            isRequestValid = false;
            mGetContactDataCallbackMap.get(callbackMapKey).add(callback);
        } else {
            List<GetContactDataCallback> callbackList = new LinkedList<>();
            callbackList.add(callback);
            mGetContactDataCallbackMap.put(callbackMapKey, callbackList);
        }
        android.util.Log.d(TAG, String.valueOf(isRequestValid));
        // Only the caller that created the list builds the services and sends the call.
        if (isRequestValid) {
            ContactApiService contactApiService = RetrofitUtils.createService(ContactApiService.class, curServerInfo.getServerURL());
            newApiService newService = RetrofitUtils.createService(newApiService.class, curServerInfo.getServerURL());

            Call<GetAccountsResponse> call = null;
            // Versions below 5 use the older interface without a token. All others send the token
            // held by weiServicePressenter.
            if(LoginActivity.systemVersion < 5) {
                call = contactApiService.getAccounts();
            }
            else {
                call = newService.getAccounts(weiServicePressenter.token);
            }
            android.util.Log.d(TAG, call.request().toString());
            call.enqueue(new Callback<GetAccountsResponse>() {
                @Override
                public void onResponse(@NonNull Call<GetAccountsResponse> call,
                                       @NonNull Response<GetAccountsResponse> response) {
                    android.util.Log.d(TAG, response.headers().toString());
                    // A successful status with a body but a null account list counts as loaded
                    // with an empty list, not as a failure.
                    if (response.isSuccessful() && response.body() != null) {
                        android.util.Log.d(TAG, response.headers().toString());
                        if (response.body().getAccounts() != null) {
                            List<GetAccountsResponse.MemberEntity> responseData = response.body().getAccounts();
                            List<Member> data = new ArrayList<>();
                            for (GetAccountsResponse.MemberEntity memberEntity : responseData) {
                                // Each name gets its sort letter before mapping, so the comparator
                                // has a value to compare for every member.
                                String sortLetters = getSortLetters(memberEntity.getName());
                                data.add(EntityUtil.createContactFromMemberEntity(memberEntity, sortLetters));
                            }
                            // Sorting happens before dispatch, so every waiting callback receives
                            // the same ordered list instance.
                            Collections.sort(data, mContactComparator);
                            dealWithGetContactDataLoaded(data, curServerInfo);
                            compareTime = new CompareTime();
                            if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                                compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                            }
                        } else {
                            Log.i(TAG, "The data of contact response is null. Response: " + response.toString());
                            dealWithGetContactDataLoaded(Collections.<Member>emptyList(), curServerInfo);
                        }
                    } else {
                        Log.e(TAG, "Request failed / body of contact response is null. Response: " + response.toString());
                        // A non-success status or a missing body fails every waiting callback with
                        // a fixed message.
                        dealWithGetContactDataFailed("请求失败，服务器未返回数据", curServerInfo);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<GetAccountsResponse> call, @NonNull Throwable t) {
                    Log.w(TAG, "Request contact data failed: " + t.getMessage());
                    // A transport or parsing error passes the throwable's message to every waiting
                    // callback.
                    dealWithGetContactDataFailed(t.getMessage(), curServerInfo);
                }
            });
        }
    }

    /**
     * The remote source keeps no portraits, so this method has no effect.
     */
    @Override
    public void updateContactPortrait(@NonNull String account, @NonNull String portrait, @NonNull ServerInfo curServerInfo) {
        //do nothing
    }

    /**
     * Joins the server id and the saved account with a space. For example, server 3 and account
     * "user1" give "3 user1".
     */
    private String getRequestKey(ServerInfo serverInfo) {
        return serverInfo.get_id() + " " + serverInfo.getSavedAccount();
    }


    /**
     * Answers every waiting callback, then removes the key, so the next getContactData for this
     * server and account starts a fresh request.
     */
    private void dealWithGetContactDataLoaded(List<Member> data, ServerInfo serverInfo) {
        String requestKey = getRequestKey(serverInfo);
        List<ContactDataSource.GetContactDataCallback> callbackList = mGetContactDataCallbackMap.get(requestKey);
        if (callbackList != null) {
            for (ContactDataSource.GetContactDataCallback callback : callbackList) {
                callback.onLoaded(data, serverInfo);
            }
        }
        mGetContactDataCallbackMap.remove(requestKey);
    }

    /**
     * Mirrors the loaded path: it fails every waiting callback and then frees the key for a new
     * request.
     */
    private void dealWithGetContactDataFailed(String message, ServerInfo serverInfo) {
        String requestKey = getRequestKey(serverInfo);
        List<GetContactDataCallback> callbackList = mGetContactDataCallbackMap.get(requestKey);
        if (callbackList != null) {
            for (GetContactDataCallback callback : callbackList) {
                callback.onFailed(message, serverInfo);
            }
        }
        mGetContactDataCallbackMap.remove(requestKey);
    }

    /**
     * Takes the first character of CharacterParser.getSelling(name), upper-cased. For example,
     * "li" gives "L", "9abc" gives "#" because "9" is not A–Z, and an empty result gives "#".
     */
    private String getSortLetters(String name) {
        String pinyin = mCharacterParser.getSelling(name);
        if (pinyin.length() > 0) {
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                return sortString;
            } else {
                return LETTER_OTHERS;
            }
        } else {
            return LETTER_OTHERS;
        }
    }

    /**
     * Each call sends its own request and answers only its own callback. There is no merging as in
     * getContactData.
     */
    @Override
    public void getGroupData(String id, final @NonNull GetGroupDataCallback callback,
                             final @NonNull ServerInfo curServerInfo) {
        ContactApiService contactApiService = RetrofitUtils.createService(ContactApiService.class, curServerInfo.getServerURL());
        newApiService newService = RetrofitUtils.createService(newApiService.class, curServerInfo.getServerURL());
        Call<GetContactTreeResponse> call = null;
        if(LoginActivity.systemVersion < 5) {
            call = contactApiService.getContactTree(id, false, false);
        }
        else {
            call = newService.getContactTree(weiServicePressenter.token, id, false, false);
        }
        call.enqueue(new Callback<GetContactTreeResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetContactTreeResponse> call,
                                   @NonNull Response<GetContactTreeResponse> response) {
                if (response.isSuccessful() && response.body() != null) {

                    List<Group> data = new ArrayList<>();

                    // Only the first non-empty list among folders, teams and members is used,
                    // checked in that order. If folders are present, teams and members in the same
                    // response are ignored.
                    if (response.body().getFolder() != null && !response.body().getFolder().isEmpty()) {
                        for (GetContactTreeResponse.FolderEntity entity : response.body().getFolder()) {
                            data.add(EntityUtil.createGroupFromFolderEntity(entity));
                        }
                    } else if (response.body().getTeam() != null && !response.body().getTeam().isEmpty()) {
                        for (GetContactTreeResponse.TeamEntity entity : response.body().getTeam()) {
                            data.add(EntityUtil.createGroupFromTeamEntity(entity));
                        }
                    } else if (response.body().getMembers() != null && !response.body().getMembers().isEmpty()) {
                        for (GetContactTreeResponse.MemberEntity entity : response.body().getMembers()) {
                            data.add(EntityUtil.createGroupFromMemberEntity(entity));
                        }
                    } else {
                        Log.i(TAG, "The data of group response is null. Response: " + response.toString());
                    }

                    // Called even when all three lists were empty, so the caller gets an empty
                    // list rather than a failure.
                    callback.onLoad(data, curServerInfo);
                    compareTime = new CompareTime();
                    if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                        compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                    }
                } else {
                    Log.e(TAG, "Request failed / body of group response is null. Response: " + response.toString());
                    callback.onFailed("请求失败, 服务器未返回数据", curServerInfo);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetContactTreeResponse> call, @NonNull Throwable t) {
                Log.w(TAG, "Request group data failed: " + t.getMessage());
                callback.onFailed(t.getMessage(), curServerInfo);
            }
        });
    }

    /**
     * Recent teams and recent accounts are both mapped and handed over together in one onLoaded
     * call. Either list may be empty.
     */
    @Override
    public void getRecentContactData(final @NonNull RecentContactDataSource.GetRecentContactDataCallback callback,
                                     final @NonNull ServerInfo curServerInfo) {
        ContactApiService contactApiService = RetrofitUtils.createService(ContactApiService.class, curServerInfo.getServerURL());
        newApiService newService = RetrofitUtils.createService(newApiService.class, curServerInfo.getServerURL());

        Call<GetMyRecentContactsResponse> call = null;
        if(LoginActivity.systemVersion < 5) {
            call = contactApiService.getMyRecentContacts();
        }
        else {
            call = newService.getMyRecentContacts(weiServicePressenter.token);
        }
        call.enqueue(new Callback<GetMyRecentContactsResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetMyRecentContactsResponse> call,
                                   @NonNull Response<GetMyRecentContactsResponse> response) {
                if (response.isSuccessful() && response.body() != null) {

                    List<Group> groupData = new ArrayList<>();
                    List<Member> mMemberData = new ArrayList<>();

                    List<GetMyRecentContactsResponse.TeamEntity> remoteGroupData = response.body().getTeams();
                    if (remoteGroupData != null) {
                        for (GetMyRecentContactsResponse.TeamEntity teamEntity : remoteGroupData) {
                            groupData.add(EntityUtil.createGroupFromTeamEntity(teamEntity));
                        }
                    }

                    List<GetMyRecentContactsResponse.AccountEntity> remoteAccountData = response.body().getAccounts();
                    if (remoteAccountData != null) {
                        for (GetMyRecentContactsResponse.AccountEntity accountEntity : remoteAccountData) {
                            // These members get a null sort letter and are not sorted.
                            mMemberData.add(EntityUtil.createContactFromMemberEntity(accountEntity));
                        }
                    }

                    // Two empty lists are only logged, and onLoaded still fires.
                    if (groupData.isEmpty() && mMemberData.isEmpty()) {
                        Log.i(TAG, "The data of recent response is null. Response: " + response.toString());
                    }

                    callback.onLoaded(groupData, mMemberData, curServerInfo);
                    compareTime = new CompareTime();
                    if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                        compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                    }
                } else {
                    Log.e(TAG, "Request failed / body of recent contact response is null. Response: " + response.toString());
                    callback.onFailed("请求失败, 服务器未返回数据", curServerInfo);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetMyRecentContactsResponse> call, @NonNull Throwable t) {
                Log.w(TAG, "Request recent contact data failed: " + t.getMessage());
                callback.onFailed(t.getMessage(), curServerInfo);
            }
        });
    }

    private static class EntityUtil {
        /**
         * Copies the account fields into a Member in constructor order, using the sort letter
         * worked out by getSortLetters.
         */
        static Member createContactFromMemberEntity(GetAccountsResponse.MemberEntity memberEntity, String sortLetters) {
            return new Member(
                    memberEntity.getAccount(),
                    memberEntity.getName(),
                    memberEntity.getCompany(),
                    memberEntity.getDepartment(),
                    memberEntity.getPosition(),
                    memberEntity.getEmail(),
                    memberEntity.getIm(),
                    memberEntity.getPhone(),
                    memberEntity.getMobile(),
                    memberEntity.getPicUrl(),
                    sortLetters
            );
        }

        /**
         * Same mapping for recent-contact accounts, but with a null sort letter.
         */
        static Member createContactFromMemberEntity(GetMyRecentContactsResponse.AccountEntity accountEntity) {
            return new Member(
                    accountEntity.getAccount(),
                    accountEntity.getName(),
                    accountEntity.getCompany(),
                    accountEntity.getDepartment(),
                    accountEntity.getPosition(),
                    accountEntity.getEmail(),
                    accountEntity.getIm(),
                    accountEntity.getPhone(),
                    accountEntity.getMobile(),
                    accountEntity.getPicUrl(),
                    null
            );
        }

        /**
         * Folders get 2 as the second Group argument, while teams get 1.
         */
        static Group createGroupFromFolderEntity(GetContactTreeResponse.FolderEntity folderEntity) {
            return new Group(
                    folderEntity.getId(),
                    2,
                    folderEntity.getText()
            );
        }

        static Group createGroupFromTeamEntity(GetContactTreeResponse.TeamEntity teamEntity) {
            return new Group(
                    teamEntity.getId(),
                    1,
                    teamEntity.getText()
            );
        }

        /**
         * Returns a GroupMember as a Group, so members can share one list with folders and teams.
         */
        static Group createGroupFromMemberEntity(GetContactTreeResponse.MemberEntity memberEntity) {
            return new GroupMember(
                    memberEntity.getId(),
                    memberEntity.getFullName(),
                    memberEntity.getPicUrl(),
                    memberEntity.getText(),
                    memberEntity.getCompany(),
                    memberEntity.getDepartment(),
                    memberEntity.getPosition(),
                    memberEntity.getEmail(),
                    memberEntity.getIm(),
                    memberEntity.getPhone(),
                    memberEntity.getMobile()
            );
        }

        /**
         * Recent teams take their display text from getSignature, while contact-tree teams use
         * getText.
         */
        static Group createGroupFromTeamEntity(GetMyRecentContactsResponse.TeamEntity teamEntity) {
            return new Group(
                    teamEntity.getId(),
                    1,
                    teamEntity.getSignature()
            );
        }
    }
}
