/*
 * Shows recently contacted groups and members in one list, with a pull-to-refresh spinner and a
 * refresh menu action, and acts as the view half of the recent-contacts contract. Swipes, menu
 * taps and row taps are passed to the presenter, which arrives through setPresenter, and every
 * call to it is guarded against null. The presenter pushes results back through
 * setRecentContactData, setRefreshing, sendMessage and the two detail methods. Automatic loading
 * waits for onFragmentFirstVisible rather than view creation.
 */
package com.lorbero.weblib.contact.recent;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lorbero.weblib.R;
import com.lorbero.weblib.contact.detail.ContactDetailActivity;
import com.lorbero.weblib.contact.group.ContactGroupActivity;
import com.lorbero.weblib.data.contact.Group;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.utils.DensityUtil;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.LazyLoadBaseFragment;
import com.lorbero.weblib.widget.adapter.MemberAndGroupAdapter;
import com.lorbero.weblib.widget.recyclerview.TitleItemDecoration;

import java.util.List;

public class ContactRecentFragment extends LazyLoadBaseFragment implements ContactRecentContract.View {
    private ContactRecentContract.Presenter mPresenter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MemberAndGroupAdapter mMemberAndGroupAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the system calls onCreateOptionsMenu and routes the refresh action to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_contact_recent, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View view) {
        mSwipeRefreshLayout = view.findViewById(R.id.recent_swipe_refresh_layout);
        // The swipe gesture shows the spinner itself, so the presenter is asked to load at once;
        // the presenter also sets refreshing to true and turns it off once a validated response
        // arrives.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (mPresenter != null) {
                mPresenter.getRecentContactData();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recent_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mMemberAndGroupAdapter = new MemberAndGroupAdapter();
        mMemberAndGroupAdapter.setIsOptional(false);
        mMemberAndGroupAdapter.setContactOnClickListener(v -> {
            // Rows carry their data object as the view tag, and the cast assumes contact rows are
            // tagged with a Member and group rows with a Group.
            Member member = (Member) v.getTag();
            if (mPresenter != null)
                mPresenter.openContactDetail(member);
        });

        mMemberAndGroupAdapter.setGroupOnClickListener(v -> {
            Group data = (Group) v.getTag();
            if (mPresenter != null)
                mPresenter.openGroupDetail(data);
        });
        recyclerView.setAdapter(mMemberAndGroupAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        // Replaces the default divider drawable with the gapped list divider.
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_divider_with_gap, null));
        recyclerView.addItemDecoration(dividerItemDecoration);

        TitleItemDecoration titleItemDecoration = new TitleItemDecoration(DensityUtil.convertDPToPixel(24), DensityUtil.convertSPToPixel(13));
        titleItemDecoration.setAdapter(new TitleItemDecoration.Adapter() {
            @Override
            public boolean hasTitle(int position) {
                // A header goes on the first row and on the first row after the groups, so the
                // first getGroupItemCount positions count as groups. With 3 groups and 5 members,
                // headers appear at 0 and 3. With no groups, both tests hit position 0, giving one
                // header.
                return position == 0 || position == mMemberAndGroupAdapter.getGroupItemCount();
            }

            @Override
            public String getTitle(int position) {
                // The group header applies only when groups exist. With 0 groups, position 0 falls
                // through and gets the contacts title.
                if (mMemberAndGroupAdapter.getGroupItemCount() > 0 && position == 0) {
                    return "用户组";
                }
                return "联系人";
            }
        });
        recyclerView.addItemDecoration(titleItemDecoration);
    }

    @Override
    protected void onFragmentFirstVisible() {
        // Loading is deferred to this hook and goes through start, which on ContactRecentPresenter
        // requests the data.
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_contact_recent, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_refresh:
                // Skips the request while a refresh is already running, so the menu cannot stack a
                // second load on one in progress; the item is still reported as handled.
                if (mPresenter != null && !mSwipeRefreshLayout.isRefreshing()) {
                    mPresenter.getRecentContactData();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setRecentContactData(List<Group> groupData, List<Member> memberData) {
        // Header positions come from the adapter's group count, so after this update they follow
        // the new data on the next layout.
        mMemberAndGroupAdapter.updateData(groupData, memberData);
        mMemberAndGroupAdapter.notifyDataSetChanged();
    }

    @Override
    public void setRefreshing(boolean refresh) {
        mSwipeRefreshLayout.setRefreshing(refresh);
    }

    @Override
    public void sendMessage(String message) {
        ToastUtil.show(getContext(),  message);
    }

    @Override
    public void showContactDetailUi(Member member) {
        ContactDetailActivity.activityStart(getContext(), member);
    }

    @Override
    public void showGroupDetailUI(Group group) {
        // The group detail screen receives only the id and name, not the whole Group.
        ContactGroupActivity.activityStart(getContext(), group.getId(), group.getName());
    }

    @Override
    public void setPresenter(ContactRecentContract.Presenter presenter) {
        // Until this is called the presenter is null, and every gesture handler and the
        // first-visible hook do nothing.
        mPresenter = presenter;
    }
}
