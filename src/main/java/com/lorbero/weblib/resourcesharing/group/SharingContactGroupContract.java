/*
 * Defines the two sides of the group picker. The presenter pushes groups, the breadcrumb path, the
 * chosen contacts, the refresh state and the final list into the View. The View reports navigation
 * (opening a group, jumping to a breadcrumb or the root, going back), refresh requests and
 * checkbox changes to the Presenter.
 */
package com.lorbero.weblib.resourcesharing.group;

import com.lorbero.weblib.BasePresenter;
import com.lorbero.weblib.BaseView;
import com.lorbero.weblib.data.contact.Contact;
import com.lorbero.weblib.data.contact.Group;

import java.util.ArrayList;
import java.util.List;

public interface SharingContactGroupContract {
    interface View extends BaseView<Presenter> {
        void setGroupData(List<Group> groupList);

        void setGroupTreeData(List<Group> groupTreeList);

        void setAddedListData(ArrayList<Contact> list);

        void updateAddedListData(ArrayList<Contact> list);

        void setRefreshing(boolean refreshing);

        boolean isRefreshing();

        void finish(ArrayList<Contact> list);
    }

    interface Presenter extends BasePresenter {

        void openGroupDetail(Group group);

        void backToGroup(Group group);

        void backToGroupRoot();

        void back();

        void updateGroupDetail();

        void updateAddedListDetail(Contact contact, boolean isChecked);

        void updateSelectedStatus();
    }
}
