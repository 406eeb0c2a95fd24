/*
 * Contact search screen: each text change in the SearchView goes to the presenter, which answers
 * with showContactList, and tapping a result asks the presenter to open its detail. A bottom bar
 * offers back, which finishes the host activity, and home, which opens MainActivity. The presenter
 * is attached through setPresenter, started on every resume and destroyed with the fragment.
 */
package com.lorbero.weblib.contact.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbero.weblib.R;
import com.lorbero.weblib.contact.detail.ContactDetailActivity;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.widget.BottomBar;
import com.lorbero.weblib.widget.adapter.MemberAdapter;

import java.util.Collections;
import java.util.List;

public class ContactSearchFragment extends Fragment implements ContactSearchContract.View {
    private ContactSearchContract.Presenter mPresenter;
    private MemberAdapter mMemberAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_contact_search, container, false);
        SearchView mSearchView = inflate.findViewById(R.id.search_view);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already happens on every keystroke.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                if (mPresenter != null) {
                    // Called on every change, including clearing the box, so the list follows the
                    // current text.
                    mPresenter.updateContactListByInput(newText);
                }
                return true;
            }
        });

        RecyclerView mRecyclerView = inflate.findViewById(R.id.search_contact_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(inflate.getContext()));
        // Starts empty until the first text change supplies results.
        mMemberAdapter = new MemberAdapter(Collections.emptyList());
        mMemberAdapter.setItemOnClickListener(v -> {
            if (mPresenter != null)
                mPresenter.openContactDetail((Member) v.getTag());
        });
        mRecyclerView.setAdapter(mMemberAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(inflate.getContext(), DividerItemDecoration.VERTICAL));

        BottomBar bottomBar = inflate.findViewById(R.id.bottom_bar);
        bottomBar.setCustomButton(R.id.button_custom5, R.drawable.ic_arrow_back_white);
        bottomBar.setCustomButton(R.id.button_custom4, R.drawable.ic_home_white);
        bottomBar.setOnButtonClickListener(button -> {
            switch (button.getId()) {
                case R.id.button_custom5:
                    if (getActivity() != null) {
                        // Guarded because the fragment may be detached and have no activity.
                        getActivity().finish();
                    }
                    break;
                case R.id.button_custom4:
                    // Opens MainActivity on top of the current task with a plain intent and no
                    // extra flags.
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    startActivity(intent);
                    break;
            }
        });
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            // Runs on each resume, not just once.
            mPresenter.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.destroy();
            // Nulling it makes later listener calls skip the presenter once it has released this
            // view.
            mPresenter = null;
        }
    }

    // ====================== MVP ======================
    @Override
    public void showContactList(List<Member> members) {
        mMemberAdapter.updateData(members);
        mMemberAdapter.notifyDataSetChanged();
    }

    @Override
    public void showContactDetailUi(Member member) {
        ContactDetailActivity.activityStart(getContext(), member);
    }

    @Override
    public void setPresenter(ContactSearchContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
