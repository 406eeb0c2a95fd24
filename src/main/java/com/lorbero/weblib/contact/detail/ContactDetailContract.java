/*
 * Pairs the view and presenter for the contact detail screen. The presenter turns each user action
 * into one of the View's show calls, and View.setPresenter links the two.
 */
package com.lorbero.weblib.contact.detail;

import com.lorbero.weblib.BasePresenter;
import com.lorbero.weblib.BaseView;
import com.lorbero.weblib.data.contact.Member;

public interface ContactDetailContract {

    interface View extends BaseView<Presenter> {

        void showContact(Member member);

        void showPhoneCallView(String phone);

        void showEmailView(String email);

        void showMissingContact();

        void showResourceSharing(String account);

        void showChatRoom(String account,String accountName, String contactImagePath);
    }

    interface Presenter extends BasePresenter {

        void sendPhoneCall();

        void sendEmail();

        void openShare();

        void openChat();
    }
}
