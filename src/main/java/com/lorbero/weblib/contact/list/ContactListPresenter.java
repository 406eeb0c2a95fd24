/*
 * Runs the contact list's logic: start and getContactData set the view refreshing and ask the
 * cached data source for the current server's contacts, and one shared callback pushes the list or
 * a failure message back and stops the refreshing state. A reply is dropped unless its server id
 * and saved account still match the current server. After destroy clears the view, callbacks and
 * requests do nothing. The constructor registers the presenter with its view; navigation methods
 * forward to it.
 */
package com.lorbero.weblib.contact.list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.data.contact.source.CachedContactDataSource;
import com.lorbero.weblib.data.contact.source.ContactDataSource;

import java.util.List;

/**
 * 用于执行联系人列表界面的业务逻辑，是其MVP例程Presenter的实现对象。
 */

public class ContactListPresenter implements ContactListContract.Presenter {
    /**
     * Nullable because destroy clears it.
     */
    @Nullable
    private ContactListContract.View mView;
    @Nullable
    private CachedContactDataSource mContactDataSource;
    private String TAG = "ContactListPresenter";

    /**
     * Shared by start and getContactData, so both requests report through the same checks.
     */
    private ContactDataSource.GetContactDataCallback mGetContactDataCallback = new ContactDataSource.GetContactDataCallback() {
        @Override

        public void onLoaded(List<Member> data, ServerInfo requestServerInfo) {
            if (isValidResponse(requestServerInfo) && mView != null) {
                mView.setContactData(data);
                mView.setRefreshing(false);
            }
        }

        @Override

        public void onFailed(String msg, ServerInfo requestServerInfo) {
            if (isValidResponse(requestServerInfo) && mView != null) {
                mView.sendMessage("通讯录加载失败");
                mView.setRefreshing(false);
            }
        }
    };

    public ContactListPresenter(@NonNull ContactListContract.View view, @NonNull CachedContactDataSource contactDataSource) {

        mView = view;
        mContactDataSource = contactDataSource;

        // Creating the presenter is what hands it to the fragment.
        mView.setPresenter(this);
    }

    /**
     * Example: a request made for server id 3 with account "a" returns after the user switched to
     * server id 4; the ids differ, so the result is discarded rather than shown for the wrong
     * server.
     */
    private boolean isValidResponse(ServerInfo requestServerInfo) {
        //当前服务器及账号与请求时一致，则为有效的回调
        ServerInfo curServerInfo = WebLibApplication.getMyApplication().getCurrentServer();
        return (curServerInfo != null && requestServerInfo != null
                && curServerInfo.get_id() == requestServerInfo.get_id()
                && curServerInfo.getSavedAccount().equals(requestServerInfo.getSavedAccount()));
    }

    @Override

    public void getContactData() {
        if (mGetContactDataCallback == null) {
            Log.d(TAG, "是空的");
        } else {
            Log.d(TAG, "不是空的");
        }
        if (mView != null) {
            mView.setRefreshing(true);
            // Unlike start, a user refresh first marks the source's cache as refreshing before
            // requesting data.
            mContactDataSource.setCacheRefreshing(true);
            mContactDataSource.getContactData(mGetContactDataCallback, WebLibApplication.getMyApplication().getCurrentServer());
        }
        Log.d(TAG, "正在刷新通讯录");
    }

    @Override

    public void openContactDetail(Member member) {
        // Members with a null or empty account are ignored, so such rows open nothing.
        if (member != null && member.getAccount() != null && !member.getAccount().equals("")) {
            mView.showContactDetailUi(member);
        }
    }

    @Override

    public void openGroup() {
        if (mView != null) {
            mView.showOrganizationUi();
        }
    }

    @Override

    public void searchContact() {
        if (mView != null) {
            mView.showSearchContactUi();
        }
    }

    @Override

    public void start() {
        if (mView != null) {
            mView.setRefreshing(true);
            mContactDataSource.getContactData(mGetContactDataCallback, WebLibApplication.getMyApplication().getCurrentServer());
        }
    }

    @Override

    public void destroy() {
        // Both references are dropped; start and getContactData check only mView, which is now
        // null, so they do nothing afterwards.
        mView = null;
        mContactDataSource = null;
    }
}
