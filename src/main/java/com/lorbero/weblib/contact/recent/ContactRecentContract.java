/*
 * Defines the two halves of the recent-contacts screen: the view takes group and member lists, a
 * refreshing flag, messages and detail navigation, while the presenter loads data and handles
 * requests to open a member or group.
 */
package com.lorbero.weblib.contact.recent;

import com.lorbero.weblib.BasePresenter;
import com.lorbero.weblib.BaseView;
import com.lorbero.weblib.data.contact.Group;
import com.lorbero.weblib.data.contact.Member;

import java.util.List;

public interface ContactRecentContract {
    interface View extends BaseView<Presenter> {
        void setRecentContactData(List<Group> groupData, List<Member> memberData);
        void setRefreshing(boolean refresh);
        void sendMessage(String message);
        void showContactDetailUi(Member member);
        void showGroupDetailUI(Group group);
    }

    interface Presenter extends BasePresenter {
        void getRecentContactData();
        void openContactDetail(Member member);
        void openGroupDetail(Group group);
    }
}
