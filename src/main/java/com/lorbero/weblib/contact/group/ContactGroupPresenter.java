/*
 * Walks a group hierarchy loaded from a GroupDataSource, keeping two stacks in step. mCurGroupTree
 * is the path of opened groups below the root, and mCurGroupData holds one child list per level,
 * with the root's list at the bottom, so it has one more entry than the path. Opening a group
 * pushes an empty placeholder, redraws, and fetches the children asynchronously. The callback
 * replaces the placeholder only if the reply still matches the shown level and the current server.
 * Back, tab and root navigation pop both stacks together.
 */
package com.lorbero.weblib.contact.group;

import android.util.Log;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Group;
import com.lorbero.weblib.data.contact.GroupMember;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.data.contact.source.GroupDataSource;

import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

public class ContactGroupPresenter implements ContactGroupContract.Presenter {

    private static final String TAG = "ContactGroupPresenter";

    private GroupDataSource mGroupDataSource;

    /**
     * Opened groups from the top level down; peekLast is the group now shown, and an empty list
     * means the root.
     */
    private LinkedList<Group> mCurGroupTree = new LinkedList<>();

    /**
     * Used as a stack: push and peek act on the deepest level, so peek gives the list for the
     * group now shown.
     */
    private Deque<List<Group>> mCurGroupData = new LinkedList<>();

    private ContactGroupContract.View mView;

    private final String mRootId;

    public ContactGroupPresenter(ContactGroupContract.View view, GroupDataSource groupDataSource, String rootId) {
        mView = view;
        mGroupDataSource = groupDataSource;
        mRootId = rootId;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // The first start pushes the root placeholder and loads the root; later starts keep the
        // cached data and only redraw.
        if (mCurGroupData.isEmpty()) {
            if (mView != null) mView.setRefreshing(true);
            mCurGroupData.push(Collections.emptyList());
            getGroupData(mRootId);
        } else if (mView != null) refreshView();
    }

    @Override
    public void destroy() {
        mView = null;
    }

    @Override
    public void openGroupDetail(Group group) {
        // Type 0 entries are cast to GroupMember and opened as a contact, types 1 and 2 are
        // descended into, and other types are ignored.
        switch (group.getType()) {
            case 0:
                if (mView != null) mView.showContactDetailUI(new Member((GroupMember) group));
                break;
            case 1:
            case 2:
                mCurGroupTree.add(group);
                mCurGroupData.push(Collections.emptyList());
                if (mView != null) {
                    refreshView();
                    // Must follow refreshView, which turns the spinner off; the running spinner is
                    // also what lets the load callback redraw.
                    mView.setRefreshing(true);
                }
                getGroupData(group.getId());
                break;
            default:
                break;
        }
    }

    @Override
    public void updateGroupDetail() {
        // Reloads whichever level is shown: the root id at the top level, or otherwise the last
        // opened group's id.
        if (mCurGroupTree.isEmpty()) getGroupData(mRootId);
        else getGroupData(mCurGroupTree.peekLast().getId());
    }

    private void getGroupData(String id) {
        mGroupDataSource.getGroupData(id, new GroupDataSource.GetGroupDataCallback() {
            @Override
            public void onLoad(List<Group> data, ServerInfo requestServerInfo) {
                // Only accept data for the group currently shown
                if (isValidResponse(requestServerInfo) && !mCurGroupData.isEmpty()
                        && (mRootId.equals(id) && mCurGroupTree.isEmpty()
                        || !mCurGroupTree.isEmpty() && id.equals(mCurGroupTree.peekLast().getId()))) {
                    // Replaces the top list with the new data; with path [A] and data [rootList,
                    // empty], a reply for A's id gives [rootList, dataA].
                    mCurGroupData.pop();
                    mCurGroupData.push(data);
                    // Redraws only while the spinner runs, which is the case after start,
                    // openGroupDetail or a pull-to-refresh.
                    if (mView != null && mView.isRefreshing()) {
                        refreshView();
                    }
                }
            }

            @Override
            public void onFailed(String message, ServerInfo requestServerInfo) {
                Log.e(TAG, String.valueOf(message));
                // Failures for another server or account are only logged, not shown.
                if (isValidResponse(requestServerInfo) && mView != null) {
                    mView.setRefreshing(false);
                    mView.sendMessage("组织信息加载失败");
                }
            }
        }, WebLibApplication.getMyApplication().getCurrentServer());
    }

    // A response is valid only if it belongs to the current server and account
    private boolean isValidResponse(ServerInfo requestServerInfo) {
        ServerInfo curServerInfo = WebLibApplication.getMyApplication().getCurrentServer();
        // If either the current or the request server is null, the response is rejected.
        return curServerInfo != null && requestServerInfo != null
                && curServerInfo.get_id() == requestServerInfo.get_id()
                && curServerInfo.getSavedAccount().equals(requestServerInfo.getSavedAccount());
    }

    private void refreshView() {
        mView.setRefreshing(false);
        mView.setGroupTreeData(mCurGroupTree);
        mView.setGroupData(mCurGroupData.peek());
    }

    @Override
    public void backToGroup(Group group) {
        // Pops both stacks until the deepest group has the tapped group's id; if none matches, it
        // unwinds to the root. Path [A, B, C] with a tap on B leaves [A, B].
        while (!mCurGroupTree.isEmpty() && !group.getId().equals(mCurGroupTree.peekLast().getId())) {
            mCurGroupTree.pollLast();
            mCurGroupData.pop();
        }
        if (mView != null) refreshView();
    }

    @Override
    public void backToGroupRoot() {
        if (!mCurGroupTree.isEmpty()) {
            mCurGroupTree.clear();
            // Keeps only the root's list at the bottom of the data stack.
            while (mCurGroupData.size() > 1) {
                mCurGroupData.pop();
            }
            if (mView != null) refreshView();
        }
    }

    @Override
    public void back() {
        // Popping the last list means back from the root, so the screen closes; otherwise the path
        // drops its deepest group to stay one shorter than the data stack.
        mCurGroupData.pop();
        if (mCurGroupData.isEmpty()) {
            if (mView != null) mView.finish();
        } else {
            mCurGroupTree.pollLast();
            if (mView != null) refreshView();
        }
    }

}
