/*
 * Pairs the group-browsing view with its presenter. The presenter tracks the path of opened groups
 * and pushes that path and the current group's children to the view, while the view forwards taps,
 * refresh and back presses to the presenter.
 */
package com.lorbero.weblib.contact.group;

import com.lorbero.weblib.BasePresenter;
import com.lorbero.weblib.BaseView;
import com.lorbero.weblib.data.contact.Group;
import com.lorbero.weblib.data.contact.Member;

import java.util.List;

public interface ContactGroupContract {

    interface View extends BaseView<Presenter> {

        void setGroupData(List<Group> groupData);

        void setGroupTreeData(List<Group> groupTree);

        void sendMessage(String message);

        void showContactDetailUI(Member member);

        void setRefreshing(boolean isRefreshed);

        boolean isRefreshing();

        void finish();
    }

    interface Presenter extends BasePresenter {

        void openGroupDetail(Group group);

        void backToGroup(Group group);

        void backToGroupRoot();

        void updateGroupDetail();

        void back();
    }
}
