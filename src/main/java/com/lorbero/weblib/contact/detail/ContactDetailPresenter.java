/*
 * Presenter for one contact's detail screen. At construction it captures the member and the
 * current server's saved account and id, then registers itself with the view. start shows the
 * member, or a missing contact message when the member is null. Each action checks that the member
 * and the field it needs are present before asking the view to act. openChat also calls
 * updateIMPRead with true on the IM contact local repository.
 */
package com.lorbero.weblib.contact.detail;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.im.data.IMContactLocalRepository;
import com.lorbero.weblib.utils.StringUtil;

public class ContactDetailPresenter implements ContactDetailContract.Presenter {

    private ContactDetailContract.View mView;

    private Member mMember;

    private long serverId;
    private String loginAccount;

    public ContactDetailPresenter(ContactDetailContract.View view, Member member) {
        this.mView = view;
        this.mMember = member;
        // The current server is read once here, so a server switched to later is not picked up by
        // this instance.
        this.loginAccount = WebLibApplication.getMyApplication().getCurrentServer().getSavedAccount();
        this.serverId = WebLibApplication.getMyApplication().getCurrentServer().get_id();

        // Gives the view its presenter, so the fragment's lifecycle and click handlers can call
        // back.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // mView is null after destroy, so start does nothing from then on.
        if (mView != null) {
            if (mMember != null) {
                mView.showContact(mMember);
            } else {
                mView.showMissingContact();
            }
        }
    }

    @Override
    public void destroy() {
        mView = null;
    }

    @Override
    public void sendPhoneCall() {
        if (mMember != null && !StringUtil.isEmpty(mMember.getMobile())) {
            mView.showPhoneCallView(mMember.getMobile());
        }
    }

    @Override
    public void sendEmail() {
        if (mMember != null && !StringUtil.isEmpty(mMember.getEmail())) {
            mView.showEmailView(mMember.getEmail());
        }
    }

    @Override
    public void openShare() {
        // Sharing needs a non-empty name, but it is the account that is passed to the view.
        if (mMember != null && !StringUtil.isEmpty(mMember.getName()))
            mView.showResourceSharing(mMember.getAccount());
    }

    @Override
    public void openChat() {
        // The read flag is updated whenever a member exists, even when an empty name then stops
        // the chat room from opening.
        if (mMember != null)
            IMContactLocalRepository.getInstance().updateIMPRead(loginAccount, serverId, mMember.getAccount(), true);
        if (mMember != null && !StringUtil.isEmpty(mMember.getName()))
            mView.showChatRoom(mMember.getAccount(),mMember.getName(),mMember.getPortrait());

    }
}
