/*
 * Answers search input from the CachedContactDataSource cache and opens a member's detail through
 * the view.
 */
package com.lorbero.weblib.contact.search;

import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.data.contact.source.CachedContactDataSource;
import com.lorbero.weblib.utils.StringUtil;

import java.util.Collections;

public class ContactSearchPresenter implements ContactSearchContract.Presenter {
    private ContactSearchContract.View mView;
    private CachedContactDataSource mCachedContactDataSource;

    public ContactSearchPresenter(ContactSearchContract.View view, CachedContactDataSource cachedContactDataSource) {
        mView = view;
        mCachedContactDataSource = cachedContactDataSource;
        view.setPresenter(this);
    }

    /**
     * Nothing is loaded up front; results come only from input.
     */
    @Override
    public void start() {

    }

    @Override
    public void destroy() {
        mView = null;
        // The cache reference is released along with the view.
        mCachedContactDataSource = null;
    }

    @Override
    public void updateContactListByInput(String input) {
        // When StringUtil.isEmpty reports the input empty, an empty list is shown without asking
        // the cache, so clearing the box clears the results. Otherwise the cache supplies the
        // members related to the input.
        if (!StringUtil.isEmpty(input)) {
            mView.showContactList(mCachedContactDataSource.getRelatedContactListFromCache(input));
        } else {
            mView.showContactList(Collections.emptyList());
        }
    }

    @Override
    public void openContactDetail(Member member) {
        if (mView != null) {
            mView.showContactDetailUi(member);
        }
    }
}
