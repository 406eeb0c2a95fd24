/*
 * Renders the group browser and passes user input on to the presenter. It shows a horizontal tab
 * strip of the opened group path, a vertical list of the current group's entries with
 * pull-to-refresh, and a bottom bar with back and home buttons. Every input handler checks
 * mPresenter for null, because the presenter arrives from outside through setPresenter. The
 * presenter's start runs on each onResume and its destroy on onDestroy. The toolbar is taken from
 * the hosting activity, and its title follows the last group in the path.
 */
package com.lorbero.weblib.contact.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.contact.detail.ContactDetailActivity;
import com.lorbero.weblib.data.contact.Group;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.BottomBar;
import com.lorbero.weblib.widget.adapter.GroupAdapter;
import com.lorbero.weblib.widget.adapter.GroupTabAdapter;

import java.util.List;

public class ContactGroupFragment extends Fragment implements ContactGroupContract.View {

    /**
     * Argument key for the root name; newInstance stores it and onCreateView reads it, so both
     * must match.
     */
    private static final String TAG_ROOT_NAME = "ROOT_NAME";

    private static final String TAG = "ContactGroupFragment";

    private String mRootName;

    private RecyclerView mGroupTreeRecyclerView;
    private GroupAdapter mGroupAdapter;
    private GroupTabAdapter mGroupTabAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ContactGroupContract.Presenter mPresenter;

    private Toolbar mToolbar;

    public static ContactGroupFragment newInstance(String rootName) {
        ContactGroupFragment fragment = new ContactGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_ROOT_NAME, rootName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_group, container, false);
        // Read before initView so the root tab text can be set from it.
        if (getArguments() != null) mRootName = getArguments().getString(TAG_ROOT_NAME);
        initView(view);
        initBackPressedListener(view);
        return view;
    }

    private void initView(View view) {

        ((RecyclerView) view.findViewById(R.id.added_receiver_list)).setVisibility(View.GONE);

        TextView mGroupTreeRootTextView = ((TextView) view.findViewById(R.id.tab_name_text_view));
        mGroupTreeRootTextView.setText(mRootName);

        // Tapping the root tab returns to the top level; the presenter ignores the tap when the
        // path is already empty.
        view.findViewById(R.id.locating_tab_root).setOnClickListener(v -> {
            if (mPresenter != null) mPresenter.backToGroupRoot();
        });

        RecyclerView GroupRecyclerView = view.findViewById(R.id.content_recycler_view);
        GroupRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mGroupAdapter = new GroupAdapter();
        // The clicked row's tag is cast to Group; the presenter then either opens it as a contact
        // or descends into it.
        mGroupAdapter.setItemOnClickListener(v -> {
            if (mPresenter != null) mPresenter.openGroupDetail((Group) v.getTag());
        });
        GroupRecyclerView.setAdapter(mGroupAdapter);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(view.getContext(), LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_divider_with_gap, null));
        GroupRecyclerView.addItemDecoration(dividerItemDecoration);

        mGroupTreeRecyclerView = view.findViewById(R.id.locating_tab_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGroupTreeRecyclerView.setLayoutManager(layoutManager);
        mGroupTabAdapter = new GroupTabAdapter();
        // Tapping a tab in the path strip unwinds the path back to that group.
        mGroupTabAdapter.setItemOnClickListener(v -> {
            if (mPresenter != null) mPresenter.backToGroup((Group) v.getTag());
        });
        mGroupTreeRecyclerView.setAdapter(mGroupTabAdapter);

        mSwipeRefreshLayout = view.findViewById(R.id.content_swipe_refresh_layout);
        // Without a presenter nothing would clear the spinner, so it is stopped here and a toast
        // is shown instead.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (mPresenter != null) mPresenter.updateGroupDetail();
            else {
                mSwipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(getContext(), "数据加载失败，请尝试重启应用");
            }
        });

        BottomBar bottomBar = view.findViewById(R.id.bottom_bar);
        bottomBar.setCustomButton(R.id.button_custom5, R.drawable.ic_arrow_back_white);
        bottomBar.setCustomButton(R.id.button_custom4, R.drawable.ic_home_white);
        bottomBar.setOnButtonClickListener(button -> {
            switch (button.getId()) {
                case R.id.button_custom4:
                    startActivity(new Intent(getContext(), MainActivity.class));
                    break;
                case R.id.button_custom5:
                    // Back first lets the presenter step up one level; only when there is no
                    // presenter does this close the activity itself.
                    if (!onBackPressed() && getActivity() != null) getActivity().finish();
                    break;
                default:
                    break;
            }
        });

    }

    /**
     * Catches the hardware back key on the fragment's root view, which must be focusable and
     * focused to receive key events.
     */
    private void initBackPressedListener(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            // Acting only on ACTION_UP handles each press once. Returning true consumes the key,
            // so the activity's default back handling does not also run.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                return onBackPressed();
            }
            return false;
        });
    }

    /**
     * Returns true when the presenter took the back action; the presenter itself finishes the
     * activity once it steps back past the root.
     */
    private boolean onBackPressed() {
        if (mPresenter != null) {
            mPresenter.back();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar lives in the activity layout, not the fragment's, so it can only be found
        // once the activity has been created.
        if (getActivity() != null) mToolbar = getActivity().findViewById(R.id.toolbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: the first call loads the root group, and later calls only redraw
        // the cached state.
        if (mPresenter != null) mPresenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the view from the presenter so later data callbacks skip it.
        if (mPresenter != null) mPresenter.destroy();
    }

    @Override
    public void setPresenter(ContactGroupContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setGroupData(List<Group> groupList) {
        mGroupAdapter.updateData(groupList);
        mGroupAdapter.notifyDataSetChanged();
    }

    @Override
    public void setGroupTreeData(List<Group> groupTreeList) {
        mGroupTabAdapter.updateData(groupTreeList);
        mGroupTabAdapter.notifyDataSetChanged();
        // An empty path means the root level, so the title falls back to the root name. Otherwise
        // the title is the deepest group's name and the strip scrolls to its last tab; for a path
        // [A, B], the title is B's name and the strip scrolls to index 1.
        if (groupTreeList.isEmpty()) mToolbar.setTitle(mRootName);
        else {
            mToolbar.setTitle(groupTreeList.get(groupTreeList.size() - 1).getName());
            mGroupTreeRecyclerView.smoothScrollToPosition(mGroupTabAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void sendMessage(String message) {
        ToastUtil.show(getContext(), message);
    }

    @Override
    public void showContactDetailUI(Member member) {
        ContactDetailActivity.activityStart(getContext(), member);
    }

    @Override
    public void setRefreshing(boolean isRefreshed) {
        mSwipeRefreshLayout.setRefreshing(isRefreshed);
    }

    @Override
    public boolean isRefreshing() {
        return mSwipeRefreshLayout.isRefreshing();
    }

    @Override
    public void finish() {
        if (getActivity() != null) getActivity().finish();
    }
}
