/*
 * Shows recent contacts as one checkable list, with groups first and then members, for picking
 * share receivers. The contacts already chosen arrive in the arguments and are read in
 * onCreateView. initView then builds the list, its adapter and two decorations, and calls
 * refreshData, which asks the remote repository for recent contacts. When data loads, the callback
 * hands it to the adapter and reapplies the selection. Each checkbox change goes to the host
 * through OnFragmentInteractionListener, which onAttach requires. onResume resets the checkmarks
 * from the same argument list.
 */
package com.lorbero.weblib.resourcesharing.contact;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Contact;
import com.lorbero.weblib.data.contact.Group;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.data.contact.source.RecentContactDataSource;
import com.lorbero.weblib.data.contact.source.remote.ContactRemoteRepository;
import com.lorbero.weblib.resourcesharing.OnFragmentInteractionListener;
import com.lorbero.weblib.utils.DensityUtil;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.adapter.MemberAndGroupAdapter;
import com.lorbero.weblib.widget.recyclerview.TitleItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SharingContactRecentFragment extends Fragment {
    /**
     * Contacts already chosen, read from the "new_list" argument. It stays null when there are no
     * arguments or that key is missing.
     */
    private ArrayList<Contact> mNewReceiverList;
    private List<Member> mMemberList;
    private List<Group> mGroupList;
    private MemberAndGroupAdapter mMemberAndGroupAdapter;
    /**
     * Set in onAttach. The checkbox lambda in initView dereferences it on every toggle.
     */
    private OnFragmentInteractionListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so the adapter that refreshCheckBox uses already
        // exists here.
        refreshCheckBox();
    }

    /**
     * The list goes into the arguments Bundle, so the framework hands it back if it recreates the
     * fragment.
     */
    public static SharingContactRecentFragment newInstance(ArrayList<Contact> list) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("new_list", list);
        SharingContactRecentFragment fragment = new SharingContactRecentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        if (getArguments() != null) {
            // This must come before initView, because initView passes mNewReceiverList to the
            // adapter as its selected list.
            mNewReceiverList = getArguments().getParcelableArrayList("new_list");
        }
        initView(mView);
        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attaching fail with a
        // RuntimeException, rather than failing later on the first checkbox change.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + "must implement OnFragmentInteractionListener.");
        }
    }

    private void initView(View view) {
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mMemberAndGroupAdapter = new MemberAndGroupAdapter();
        mMemberAndGroupAdapter.setIsOptional(true);
        mMemberAndGroupAdapter.setSelectedList(mNewReceiverList);
        // Selection changes are not tracked here. Each one is forwarded to the host with the
        // contact and its new state.
        mMemberAndGroupAdapter.setOnCheckBoxChangeListener((contact, isChecked) -> {
            listener.updateSelectedList(contact, isChecked);
        });

        recyclerView.setAdapter(mMemberAndGroupAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_divider_with_gap, null));
        recyclerView.addItemDecoration(dividerItemDecoration);

        TitleItemDecoration titleItemDecoration = new TitleItemDecoration
                (DensityUtil.convertDPToPixel(24), DensityUtil.convertSPToPixel(13));
        titleItemDecoration.setAdapter(new TitleItemDecoration.Adapter() {
            @Override
            public boolean hasTitle(int position) {
                // Headers go on row 0 and on the row whose index equals the group count, which is
                // the first member. With 3 groups, the headers sit at rows 0 and 3. With no
                // groups, both checks point at row 0.
                return position == 0 || position == mMemberAndGroupAdapter.getGroupItemCount();
            }

            @Override
            public String getTitle(int position) {
                // Row 0 gets the group header only when at least one group exists. With zero
                // groups, row 0 is a member, so it gets the contact header.
                if (mMemberAndGroupAdapter.getGroupItemCount() > 0 && position == 0)
                    return "用户组";
                else
                    return "联系人";
            }
        });
        recyclerView.addItemDecoration(titleItemDecoration);

        // This is called last because the load callback writes into mMemberAndGroupAdapter, which
        // must already be built.
        refreshData();

    }

    /**
     * Built once on the first refreshData and reused by every later request.
     */
    private RecentContactDataSource.GetRecentContactDataCallback callback;

    void refreshData() {
        if (callback == null)
            callback = new RecentContactDataSource.GetRecentContactDataCallback() {
                @Override
                public void onLoaded(List<Group> groupData, List<Member> memberData, ServerInfo requestServerInfo) {
                    mGroupList = groupData;
                    mMemberList = memberData;
                    // New rows replace the old ones, and then the selection is applied to them.
                    mMemberAndGroupAdapter.updateData(mGroupList, mMemberList);
                    refreshCheckBox();
                }

                @Override
                public void onFailed(String message, ServerInfo requestServerInfo) {
                    // The screen may have been left before the request failed.
                    if (getContext() == null)
                        return;
                    // getResources is reached only after the null-context check above, so a
                    // failure after leaving the screen does not throw.
                    ToastUtil.show(getContext(), getResources().getString(R.string.fetch_fail));
                }
            };
        // The request targets the application's current server. The answer arrives only through
        // the callback.
        ContactRemoteRepository.getInstance()
                .getRecentContactData(callback, WebLibApplication.getMyApplication().getCurrentServer());
    }



    void refreshCheckBox()
    {
        // The selection is reset to the argument list and the whole list is redrawn, with no
        // per-item diff.
        mMemberAndGroupAdapter.setSelectedList(mNewReceiverList);
        mMemberAndGroupAdapter.notifyDataSetChanged();
    }
}
