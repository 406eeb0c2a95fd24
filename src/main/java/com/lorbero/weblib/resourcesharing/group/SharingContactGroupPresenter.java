/*
 * Drives the screen for choosing share receivers by browsing a group hierarchy one level at a
 * time. mCurGroupTree holds the path of opened groups, with the current group last. mCurGroupData
 * is a stack of group lists with one entry per level, the root level at the bottom, so once
 * started it holds one more entry than the path. Opening a level pushes an empty placeholder and
 * fetches that level asynchronously. The callback replaces the top entry only if the reply still
 * matches the current server, account and level. Selections edit the caller's receiver list in
 * place, and back() hands that list to the view when the root level is popped.
 */
package com.lorbero.weblib.resourcesharing.group;

import android.util.Log;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Contact;
import com.lorbero.weblib.data.contact.Group;
import com.lorbero.weblib.data.contact.GroupMember;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.data.contact.source.GroupDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 分享群组的presenter
 * 维护已选中的接收者列表
 */


public class SharingContactGroupPresenter implements SharingContactGroupContract.Presenter {
    private static final String TAG = "ContactGroupPresenter";

    /**
     * Id used both to fetch the first level and to match replies while no group is open.
     */
    private final String mRootId;
    private SharingContactGroupContract.View mView;
    private GroupDataSource mGroupDataSource;

    /**
     * Opened groups from the root downwards, root excluded; peekLast() is the level currently
     * shown.
     */
    private LinkedList<Group> mCurGroupTree = new LinkedList<>();
    /**
     * Used as a stack: push and peek work on the head, so the head is the current level and the
     * last element is the root level.
     */
    private Deque<List<Group>> mCurGroupData = new LinkedList<>();
    /**
     * Same list object the constructor receives, so additions and removals are visible to whoever
     * passed it in.
     */
    private ArrayList<Contact> mNewReceiverList;

    SharingContactGroupPresenter(SharingContactGroupContract.View view, GroupDataSource dataSource, String rootId, ArrayList<Contact> oldContactList) {
        mView = view;
        mGroupDataSource = dataSource;
        mRootId = rootId;
        mNewReceiverList = oldContactList;
        mView.setPresenter(this);
    }

    @Override
    public void start() {

        // The stack is empty only before the first start; on later starts the cached levels are
        // redisplayed without fetching again.
        if (mCurGroupData.isEmpty()) {
            // b.进入界面，显示loading，获取群组数据
            if (mView != null) {
                mView.setRefreshing(true);
            }
            // Placeholder for the root level; onLoad ignores replies while the stack is empty and
            // replaces this entry when the root data arrives.
            mCurGroupData.push(Collections.<Group>emptyList());
            getGroupData(mRootId);
            mView.setAddedListData(mNewReceiverList);
        } else {
            // c.从对话框返回或其他情况,重新显示界面数据
            if (mView != null) {
                refreshView();
            }
        }
    }

    @Override
    public void destroy() {
        mView = null;
    }

    @Override
    public void openGroupDetail(final Group group) {
        // Only types 1 and 2 can be opened; any other type is ignored.
        switch (group.getType()) {
            case 1:
            case 2:
                // 处理2.2 点击群组 - 打开群组
                // a.点击任意群组item，显示该群组loading，获取该群组成员列表数据
                mCurGroupTree.add(group);
                // Path and stack grow together, and the empty placeholder shows a blank level
                // until the fetch finishes.
                mCurGroupData.push(Collections.<Group>emptyList());
                if (mView != null) {
                    refreshView();
                    mView.setRefreshing(true);
                }
                getGroupData(group.getId());
                break;
        }

    }

    /**
     * Refetches the level now shown after leaving a group: the root id when no group is open,
     * otherwise the last opened group's id.
     */
    @Override
    public void updateGroupDetail() {
        // 处理2.6 退出群组 - 执行退出群组
        if (mCurGroupTree.isEmpty()) {
            // a.退出最后一个群组，进行第一层群组的获取
            getGroupData(mRootId);
        } else {
            // b.退出某个群组，返回上一级群组，进行上一级群组的获取
            getGroupData(mCurGroupTree.peekLast().getId());
        }
    }

    @Override
    public void updateAddedListDetail(Contact contact, boolean isSelected) {
        // Set when an entry with the same key is already selected, so selecting twice does not add
        // a duplicate.
        boolean flag = false;

        if (isSelected) {
            // Members are matched by account only against entries of their own class. For example,
            // selecting a Member with account "a" while a GroupMember "a" is listed adds the
            // Member as well.
            if (contact instanceof Member || contact instanceof GroupMember) {
                if (contact instanceof Member) {
                    Member member = (Member) contact;
                    String account = member.getAccount();
                    for (Contact receiver : mNewReceiverList) {
                        if (receiver instanceof Member) {
                            String singleAccount = ((Member) receiver).getAccount();
                            if (account.equals(singleAccount)) {
                                flag = true;
                            }
                        }
                    }
                } else {
                    GroupMember newMember = (GroupMember) contact;
                    String account = newMember.getAccount();
                    for (Contact receiver : mNewReceiverList) {
                        if (receiver instanceof GroupMember) {
                            String singleAccount = ((GroupMember) receiver).getAccount();
                            if (account.equals(singleAccount)) {
                                flag = true;
                            }
                        }
                    }
                }
            } else if (contact instanceof Group) {
                Group group = (Group) contact;
                String id = group.getId();
                for (Contact receiver : mNewReceiverList) {
                    if (receiver instanceof Group) {
                        String singleId = ((Group) receiver).getId();
                        if (id.equals(singleId)) {
                            flag = true;
                        }
                    }
                }
            }
            if (!flag) {
                mNewReceiverList.add(contact);
            }
        } else {
            // 对于群成员和联系人来说，如果取消了选择那么将其删除，对于群组来说需要特殊处理
            if (contact instanceof Member || contact instanceof GroupMember) {
                if (contact instanceof Member) {
                    Member member = (Member) contact;
                    String account = member.getAccount();
                    Iterator<Contact> iterator = mNewReceiverList.iterator();
                    while (iterator.hasNext()) {
                        Contact receiver = iterator.next();
                        if ((receiver instanceof GroupMember && ((GroupMember) receiver).getAccount().equals(account)) || (receiver instanceof Member && ((Member) receiver).getAccount().equals(account))) {
                            iterator.remove();
                        }
                    }
                } else {
                    GroupMember newMember = (GroupMember) contact;
                    String account = newMember.getAccount();
                    Iterator<Contact> iterator = mNewReceiverList.iterator();
                    while (iterator.hasNext()) {
                        Contact receiver = iterator.next();
                        if ((receiver instanceof GroupMember && ((GroupMember) receiver).getAccount().equals(account)) || (receiver instanceof Member && ((Member) receiver).getAccount().equals(account))) {
                            iterator.remove();
                        }
                    }
                }
            } else if (contact instanceof Group) {
                Group group = (Group) contact;
                String id = group.getId();
                Iterator<Contact> iterator = mNewReceiverList.iterator();
                while (iterator.hasNext()) {
                    Contact receiver = iterator.next();
                    if (receiver instanceof Group && ((Group) receiver).getId().equals(id)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public void updateSelectedStatus() {
        mView.updateAddedListData(mNewReceiverList);
    }

    /**
     * 获取群组数据，为了区分此次获取和上次获取的数据，需要提供id
     * 在onLoad中区分数据
     *
     * @param id 获取群组的id
     */
    private void getGroupData(final String id) {
        mGroupDataSource.getGroupData(
                id,
                new GroupDataSource.GetGroupDataCallback() {
                    @Override
                    public void onLoad(List<Group> data, ServerInfo requestServerInfo) {
                        // Drops stale replies. A reply must come from the current server and
                        // account, and its id must be the level now shown: the root id while the
                        // path is empty, else the last opened group. If group A is opened and then
                        // B, a late reply for A fails the peekLast check and is ignored.
                        if (isValidResponse(requestServerInfo) && !mCurGroupData.isEmpty() &&
                                ((mRootId.equals(id) && mCurGroupTree.isEmpty()) ||
                                (!mCurGroupTree.isEmpty() && id.equals(mCurGroupTree.peekLast().getId())))) {
                            // Swaps the placeholder (or older data) on top for the fresh list,
                            // leaving lower levels untouched.
                            mCurGroupData.pop();
                            mCurGroupData.push(data);
                            // Redraws only while the view is still in its loading state.
                            if (mView != null && mView.isRefreshing()) {
                                refreshView();
                            }
                        }
                    }

                    @Override
                    public void onFailed(String msg, ServerInfo requestServerInfo) {
                        Log.e(TAG, String.valueOf(msg));
                        // The spinner is stopped only for failures of requests made against the
                        // current server and account.
                        if (isValidResponse(requestServerInfo) && mView != null) {
                            mView.setRefreshing(false);
                        }
                    }
                },
                WebLibApplication.getMyApplication().getCurrentServer());
    }

    /**
     * A reply is valid only if the server it was sent to has the same id and saved account as the
     * current server. This also makes it invalid once the user has switched server or account.
     */
    private boolean isValidResponse(ServerInfo requestServerInfo) {
        ServerInfo s = WebLibApplication.getMyApplication().getCurrentServer();
        return s != null && requestServerInfo != null
                && s.get_id() == requestServerInfo.get_id()
                && s.getSavedAccount().equals(requestServerInfo.getSavedAccount());
    }

    /**
     * Redraw order: stop loading, then the breadcrumb path, the list for the top level, and the
     * selection marks.
     */
    private void refreshView() {
        mView.setRefreshing(false);
        mView.setGroupTreeData(mCurGroupTree);
        mView.setGroupData(mCurGroupData.peek());

        mView.updateAddedListData(mNewReceiverList);
    }

    @Override
    public void backToGroup(Group group) {
        // Pops path and stack in step until the target is the last opened group. If the target is
        // not in the path, everything is popped and the root level remains.
        while (!mCurGroupTree.isEmpty() && !group.getId().equals(mCurGroupTree.peekLast().getId())) {
            mCurGroupTree.pollLast();
            mCurGroupData.pop();
        }
        if (mView != null) {
            refreshView();
        }
    }

    /**
     * 回到群组的根节点
     */
    @Override
    public void backToGroupRoot() {
        // Already at the root, so there is nothing to pop or redraw.
        if (mCurGroupTree.isEmpty()) {
            return;
        }
        mCurGroupTree.clear();
        // Keeps only the bottom entry, which is the root level's data.
        while (mCurGroupData.size() > 1) {
            mCurGroupData.pop();
        }
        if (mView != null) {
            refreshView();
        }

    }


    @Override
    public void back() {
        // Pops the current level. Emptying the stack means the root was showing, so the screen
        // closes with the receiver list; otherwise the path loses its last group to match.
        mCurGroupData.pop();
        if (mCurGroupData.isEmpty()) {
            if (mView != null) {
                mView.finish(mNewReceiverList);
            }
        } else {
            mCurGroupTree.pollLast();
            if (mView != null) {
                refreshView();
            }
        }
    }
}
