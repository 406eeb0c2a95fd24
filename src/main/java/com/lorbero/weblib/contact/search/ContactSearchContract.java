/*
 * Contract for contact search: the view shows a member list and opens a member's detail, and the
 * presenter filters by typed input and handles detail requests.
 */
package com.lorbero.weblib.contact.search;

import com.lorbero.weblib.BasePresenter;
import com.lorbero.weblib.BaseView;
import com.lorbero.weblib.data.contact.Member;

import java.util.List;

public interface ContactSearchContract {
    interface View extends BaseView<Presenter> {
        void showContactList(List<Member> members);
        void showContactDetailUi(Member member);
    }

    interface Presenter extends BasePresenter {
        void updateContactListByInput(String input);
        void openContactDetail(Member member);
    }
}
