/*
 * Loads recent contacts for the current server through RecentContactDataSource and pushes the
 * result, or an error message, into the view. Each request carries the server that is current at
 * call time. The shared callback drops any response whose server no longer matches, so data from a
 * server the user has left is discarded. After destroy clears the view and data source, open and
 * load requests are ignored.
 */
package com.lorbero.weblib.contact.recent;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Group;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.data.contact.source.RecentContactDataSource;

import java.util.List;

/**
 * 最近联系人是属于远程 webapi 接口调用的，而 Activity 和 Fragment 的加载时间未定
 * 使得当网络返回数据及执行 View 的回调方法时，View 可能已销毁
 * 而在 MVP 中，View 与 Presenter 互相持有引用，View 销毁时需主动通知 Presenter 销毁持有的 View 对象
 * 因此 Presenter 中引用 View 对象时，需要判断 View 对象是否为空
 */
public class ContactRecentPresenter implements ContactRecentContract.Presenter {
    private ContactRecentContract.View mView;
    private RecentContactDataSource mRecentContactDataSource;

    public ContactRecentPresenter(ContactRecentContract.View view, RecentContactDataSource recentContactDataSource) {
        this.mView = view;
        this.mRecentContactDataSource = recentContactDataSource;
        // Registers itself with the view, so constructing the presenter is what connects the two.
        this.mView.setPresenter(this);
    }

    /**
     * One callback instance serves every request, and it stops the spinner before showing data or
     * the error.
     */
    private RecentContactDataSource.GetRecentContactDataCallback mGetRecentContactDataCallback = new RecentContactDataSource.GetRecentContactDataCallback() {
        @Override
        public void onLoaded(List<Group> groupList, List<Member> memberList, ServerInfo requestServerInfo) {
            // 验证服务器有效性
            // 验证成功不代表 View 对象有效
            if (isValidResponse(requestServerInfo)) {
                // 通过验证后需再次进行 View 对象的非空验证
                if (mView != null) {
                    mView.setRefreshing(false);
                    mView.setRecentContactData(groupList, memberList);
                }
            }
        }

        @Override
        public void onFailed(String message, ServerInfo requestServerInfo) {
            if (isValidResponse(requestServerInfo)) {
                if (mView != null) {
                    mView.setRefreshing(false);
                    mView.sendMessage(message);
                }
            }
        }
    };

    /**
     * 验证请求服务器与当前服务器是否一致
     * 当用户切换服务器时，旧服务器返回的数据应被忽略
     *
     * @param requestServerInfo 服务器对象
     * @return 当前服务器存在且与请求服务器的 id 和账号都相同返回 true，否则返回 false
     */
    private boolean isValidResponse(ServerInfo requestServerInfo) {
        // 验证服务器是否发生变化
        WebLibApplication weLibApplication = WebLibApplication.getMyApplication();
        ServerInfo curServerInfo = weLibApplication.getCurrentServer();
        // A missing current or request server rejects the response. Otherwise both the id and the
        // saved account must match, so the same id with another account is still rejected.
        if (curServerInfo == null || requestServerInfo == null) {
            return false;
        }
        return curServerInfo.get_id() == requestServerInfo.get_id() &&
                curServerInfo.getSavedAccount().equals(requestServerInfo.getSavedAccount());
    }

    @Override
    public void getRecentContactData() {
        if (mView != null) {
            // The spinner is turned on before the request, and only a validated callback turns it
            // off. The current server is read here and handed to the data source, which passes it
            // back to the callback for comparison.
            mView.setRefreshing(true);
            mRecentContactDataSource.getRecentContactData(mGetRecentContactDataCallback, WebLibApplication.getMyApplication().getCurrentServer());
        }
    }

    @Override
    public void openContactDetail(Member member) {
        if (mView != null) {
            mView.showContactDetailUi(member);
        }
    }

    @Override
    public void openGroupDetail(Group group) {
        if (mView != null) {
            mView.showGroupDetailUI(group);
        }
    }

    @Override
    public void start() {
        // Starting is simply a first load.
        getRecentContactData();
    }

    @Override
    public void destroy() {
        // Callbacks still pending after this find mView null and do nothing.
        mView = null;
        mRecentContactDataSource = null;
    }
}
