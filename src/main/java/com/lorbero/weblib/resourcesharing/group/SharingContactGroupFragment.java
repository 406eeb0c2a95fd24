/*
 * Acts as the view side of the group picker. onCreateView builds a breadcrumb tab row, a checkable
 * group list with pull-to-refresh, a bottom bar back button, and a horizontal strip of added
 * receivers. Each user action is passed to the presenter given through setPresenter, and each
 * listener checks that the presenter is set before using it. The presenter answers through the
 * contract methods, which refill the adapters and set the toolbar title. Both the back key and the
 * bottom bar go through presenter.back(). finish returns the list to the hosting activity as its
 * result.
 */
package com.lorbero.weblib.resourcesharing.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.lorbero.weblib.data.contact.Contact;
import com.lorbero.weblib.data.contact.Group;
import com.lorbero.weblib.resourcesharing.adapter.AddedReceiverAdapter;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.BottomBar;
import com.lorbero.weblib.widget.adapter.GroupAdapter;
import com.lorbero.weblib.widget.adapter.GroupTabAdapter;

import java.util.ArrayList;
import java.util.List;

public class SharingContactGroupFragment extends Fragment implements SharingContactGroupContract.View {
    private static final String TAG = "ContactGroupFragment";
    /**
     * Argument key that newInstance writes and onCreateView reads for the root group name.
     */
    private static final String TAG_ROOT_NAME = "ROOT_NAME";

    private static final String TAG_SELECTED_LIST = "SELECTED_LIST";

    private String mRootName;

    /**
     * Assigned only by setPresenter and null until then, so every listener and lifecycle callback
     * checks it first.
     */
    private SharingContactGroupContract.Presenter mPresenter;

    private RecyclerView mGroupTreeRecyclerView;
    private GroupAdapter mGroupAdapter;
    private GroupTabAdapter mGroupTabAdapter;
    private AddedReceiverAdapter mAddedReceiverAdapter;


    private Toolbar mToolbar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mAddedListView;

    public static SharingContactGroupFragment newInstance(String rootName) {
        SharingContactGroupFragment fragment = new SharingContactGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_ROOT_NAME, rootName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_group, container, false);
        if (getArguments() != null) {
            mRootName = getArguments().getString(TAG_ROOT_NAME);
        }
        initView(view);
        initBackPressedListener(view);
        return view;
    }

    private void initView(View view) {
        TextView mGroupTreeRootTextView = view.findViewById(R.id.tab_name_text_view);
        // The root tab shows the root name, and tapping it asks the presenter to return to the
        // root level.
        mGroupTreeRootTextView.setText(mRootName);

        View groupTreeRootView = view.findViewById(R.id.locating_tab_root);
        groupTreeRootView.setOnClickListener(v -> {
            if (mPresenter != null)
                mPresenter.backToGroupRoot();
        });

        RecyclerView GroupRecyclerView = view.findViewById(R.id.content_recycler_view);
        GroupRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mGroupAdapter = new GroupAdapter(true);
        mGroupAdapter.setItemOnClickListener(v -> {
            if (mPresenter != null) {
                // Each item's tag carries its Group. After the presenter opens it, both the group
                // list and the added strip are redrawn.
                mPresenter.openGroupDetail((Group) v.getTag());
                mGroupAdapter.notifyDataSetChanged();
                mAddedReceiverAdapter.notifyDataSetChanged();
            }
        });
        mGroupAdapter.setOnCheckBoxChangeListener((contact, isChecked) -> {
            if (mPresenter != null) {
                // A checkbox toggle goes to the presenter and then redraws the added strip.
                mPresenter.updateAddedListDetail(contact, isChecked);
                mAddedReceiverAdapter.notifyDataSetChanged();
            }
        });
        GroupRecyclerView.setAdapter(mGroupAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_divider_with_gap, null));
        GroupRecyclerView.addItemDecoration(dividerItemDecoration);


        mGroupTreeRecyclerView = view.findViewById(R.id.locating_tab_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGroupTreeRecyclerView.setLayoutManager(layoutManager);
        mGroupTabAdapter = new GroupTabAdapter();
        mGroupTabAdapter.setItemOnClickListener(v -> {
            if (mPresenter != null) {
                // Each breadcrumb tab's tag holds the group to jump back to.
                mPresenter.backToGroup((Group) v.getTag());
            }
        });
        mGroupTreeRecyclerView.setAdapter(mGroupTabAdapter);

        mSwipeRefreshLayout = view.findViewById(R.id.content_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (mPresenter != null) {
                mPresenter.updateGroupDetail();
            } else {
                // With no presenter nothing would stop the spinner, so it is turned off here and a
                // toast is shown.
                mSwipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(getContext(), "数据加载失败，请尝试重启应用");
            }
        });

        BottomBar bottomBar = view.findViewById(R.id.bottom_bar);
        bottomBar.setCustomButton(R.id.button_custom5, R.drawable.ic_arrow_back_white);
        bottomBar.setOnButtonClickListener(button -> {
            if (button.getId() == R.id.button_custom5) {
                // onBackPressed returns false only when there is no presenter. In that case the
                // activity is closed directly.
                if (!onBackPressed() && getActivity() != null)
                    getActivity().finish();
            }
        });

        mAddedListView = view.findViewById(R.id.added_receiver_list);
        // The adapter starts with a null list. setAddedListData supplies the real list later.
        mAddedReceiverAdapter = new AddedReceiverAdapter(getContext(), null);
        LinearLayoutManager mHorizontalLM = new LinearLayoutManager
                (getContext(), LinearLayoutManager.HORIZONTAL, false);
        mAddedListView.setLayoutManager(mHorizontalLM);
        mAddedReceiverAdapter.setOnItemClickListener((position, v) -> {
            if (mPresenter != null) {
                // Tapping an added receiver removes it by unchecking it, then asks the presenter
                // to resync the checkmarks in the group list.
                mPresenter.updateAddedListDetail((Contact) v.getTag(), false);
                mPresenter.updateSelectedStatus();
                mAddedReceiverAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(getContext(), "数据加载失败，请尝试重启应用");
            }
        });
        mAddedListView.setAdapter(mAddedReceiverAdapter);
    }

    private void initBackPressedListener(View view) {
        // The root view must be focusable and focused, or its OnKeyListener never receives the
        // back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            // Only the key release is handled, so one press calls onBackPressed once and not for
            // both down and up.
            if (event.getAction() == KeyEvent.ACTION_UP &&
                    keyCode == KeyEvent.KEYCODE_BACK) {
                return onBackPressed();
            }
            return false;
        });
    }

    /**
     * Returns true when the presenter took the back action, and false when there is no presenter.
     */
    private boolean onBackPressed() {
        if (mPresenter != null) {
            mPresenter.back();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            // The toolbar lives in the activity's layout, so it is looked up only once the
            // activity exists. setGroupTreeData relies on it.
            mToolbar = getActivity().findViewById(R.id.toolbar);
        }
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
        // An empty path means the root level, so the title falls back to the root name. For a path
        // [A, B], the title becomes B's name and the tab row scrolls to its last tab.
        if (groupTreeList.isEmpty()) {
            mToolbar.setTitle(mRootName);
        } else {
            mToolbar.setTitle(groupTreeList.get(groupTreeList.size() - 1).getName());
            mGroupTreeRecyclerView.smoothScrollToPosition(
                    mGroupTabAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void setAddedListData(ArrayList<Contact> list) {
        // Unlike updateAddedListData, this also swaps the list shown in the added strip, not just
        // the checkmarks.
        mAddedReceiverAdapter.setContactList(list);
        mGroupAdapter.updateSelectedList(list);
        mGroupAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateAddedListData(ArrayList<Contact> list) {
        mGroupAdapter.updateSelectedList(list);
        mGroupAdapter.notifyDataSetChanged();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    public boolean isRefreshing() {
        return mSwipeRefreshLayout.isRefreshing();
    }

    @Override
    public void finish(ArrayList<Contact> list) {
        Activity mActivity = getActivity();
        if (mActivity != null) {
            Intent mIntent = new Intent();
            // The "added_list" extra carries the final selection back to the fragment that started
            // this activity.
            mIntent.putParcelableArrayListExtra("added_list", list);
            mActivity.setResult(SharingContactGroupActivity.RESULT_CODE_ADDED_LIST, mIntent);
            mActivity.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is started on every resume, not only once, so each return to this screen
        // starts it again.
        if (mPresenter != null)
            mPresenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.destroy();
        }
    }

    @Override
    public void setPresenter(SharingContactGroupContract.Presenter presenter) {
        mPresenter = presenter;
    }

}
