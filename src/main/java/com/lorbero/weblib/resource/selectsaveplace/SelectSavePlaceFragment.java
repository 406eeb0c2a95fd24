/*
 * Draws the picker's screen and turns user input into presenter calls. A list of nodes is wrapped
 * by a footer adapter that shows the paging state. Above it sits a horizontal breadcrumb of opened
 * nodes after a fixed root tab, with pull-to-refresh and cancel and confirm buttons around them.
 * Presenter results arrive through the contract methods: loadingNodes clears the list before a new
 * directory loads, updateNodes and appendNodes fill it, and loadingNodesFinish or
 * loadingNodesError set the footer's end or error text. Cancel and confirm end the host activity
 * with a result, and setPresenter must run before onResume, which calls start.
 */
package com.lorbero.weblib.resource.selectsaveplace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.data.resource.NewNode;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.adapter.FootViewAdapter;
import com.lorbero.weblib.widget.adapter.ResourceAdapter;
import com.lorbero.weblib.widget.adapter.ResourceTabAdapter;

import java.util.Collections;
import java.util.List;

/**
 * 选择资源保存位置的碎片
 */

public class SelectSavePlaceFragment extends Fragment implements SelectSavePlaceContract.View {
    /**
     * Argument key for the root tab's label, read in initView.
     */
    private static final String TAG_ROOT_NAME = "TAG_ROOT_NAME";

    //用来显示资源列表的 RecyclerView 的 adapter
    private ResourceAdapter mResourceAdapter;
    //用来显示资源列表的 RecyclerView 的 footViewAdapter
    //用来处理加载更多效果
    private FootViewAdapter mFootViewAdapter;
    //MVP的 Presenter
    private SelectSavePlaceContract.Presenter mPresenter;
    //用来显示导航栏资源列表的 RecyclerView 的 adapter
    private ResourceTabAdapter mLocatingTabAdapter;
    //提示资源列表为空的布局
    private View mEmptyFolderView;
    //下拉刷新控件
    private SwipeRefreshLayout mResourceRefreshLayout;
    //导航栏的 RecyclerView
    private RecyclerView mLocatingTabRecyclerView;
    //导航栏的根节点
    private View mRootNodeTab;
    //确认按钮
    private TextView mConfirmView;

    /**
     * The root name travels in the arguments bundle, so the label is still there when the system
     * recreates the fragment.
     */
    public static SelectSavePlaceFragment newInstance(String rootResourceName) {
        SelectSavePlaceFragment fragment = new SelectSavePlaceFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_ROOT_NAME, rootResourceName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_save_place, container,false);
        initView(view);
        // Needs the inflated view, since it makes that view focusable and focused to receive key
        // events.
        initBackPressedListener(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen calls start again. mPresenter is null
        // here unless setPresenter ran first.
        mPresenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.destroy();
    }

    /**
     * 初始化视图
     *
     * @param view 父视图
     */
    private void initView(View view) {
        //下拉刷新
        mResourceRefreshLayout = view.findViewById(R.id.content_swipe_refresh_layout);
        // Pull-to-refresh reloads the directory now shown, not the root.
        mResourceRefreshLayout.setOnRefreshListener(() -> mPresenter.updateCurResourceList());

        //导航栏
        mRootNodeTab = view.findViewById(R.id.locating_tab_root);
        TextView rootTabTextView = view.findViewById(R.id.tab_name_text_view);
        // An absent or null root name shows the default 资源库 label. Without any arguments the label
        // keeps the layout's text.
        if(getArguments() != null) {
            rootTabTextView.setText(getArguments().getString(TAG_ROOT_NAME, "资源库"));
        }
        mLocatingTabRecyclerView = view.findViewById(R.id.locating_tab_recycler_view);
        mLocatingTabAdapter = new ResourceTabAdapter();
        // Each tab view carries its NewNode as its tag, and tapping it asks the presenter to go
        // back to that directory.
        mLocatingTabAdapter.setOnItemClickListener(v -> {
            NewNode node = (NewNode) v.getTag();
            mPresenter.backToResource(node);
        });
        mLocatingTabRecyclerView.setAdapter(mLocatingTabAdapter);


        LinearLayoutManager locatingTabLayoutManager = new LinearLayoutManager(view.getContext());
        // Horizontal, so the breadcrumb grows to the right. updateNodeTabs scrolls it to its last
        // tab.
        locatingTabLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLocatingTabRecyclerView.setLayoutManager(locatingTabLayoutManager);

        RecyclerView resourceRecyclerView = view.findViewById(R.id.content_recycler_view);
        mResourceAdapter = new ResourceAdapter();
        mResourceAdapter.setItemOnClickListener(v -> {
            NewNode node = (NewNode) v.getTag();
            mPresenter.openResource(node);
        });
        // The footer adapter wraps the node adapter, so node positions stay the same and the
        // footer sits one past the last node. The list is given the wrapper, and every notify call
        // goes to the wrapper.
        mFootViewAdapter = new FootViewAdapter(mResourceAdapter);
        resourceRecyclerView.setAdapter(mFootViewAdapter);
        resourceRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        resourceRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));

        View cancelView = view.findViewById(R.id.cancel_view);
        cancelView.setOnClickListener(v -> cancel());

        mConfirmView = view.findViewById(R.id.confirm_view);
        mConfirmView.setOnClickListener(v -> mPresenter.confirmSelection());
    }

    /**
     * initBackPressedListener，初始化返回键的监听
     * @param view 当前视图
     */
    private void initBackPressedListener(View view) {
        // The root view must be focusable and hold focus for its OnKeyListener to receive Back.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            // Only the release of Back is handled. Every other event returns false so normal
            // dispatch continues.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                return onBackPressed();
            }
            return false;
        });
    }

    /**
     * 按返回键的处理方法
     * @return 总是返回true
     */
    private boolean onBackPressed() {
        // An empty breadcrumb means the root is shown, so Back closes the picker with
        // RESULT_CANCELED. Otherwise the presenter moves up a level.
        if(mLocatingTabAdapter.getItemCount() == 0) {
            cancel();
        } else {
            mPresenter.back();
        }
        //返回true代表返回键事件已被处理：
        //要么取消选择并关闭页面，要么回到上级目录
        return true;
    }

    @Override
    public void setPresenter(SelectSavePlaceContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void updateNodes(List<NewNode> nodes) {
        mResourceAdapter.updateData(nodes);
        mResourceRefreshLayout.setRefreshing(false);
        //底视图已显示时将其隐藏
        if(mFootViewAdapter.getFootViewState() != FootViewAdapter.FOOT_VIEW_STATE_HIDDEN) {
            mFootViewAdapter.hideFootView();
        }
        mFootViewAdapter.notifyDataSetChanged();
        if(nodes.isEmpty()) {
            showNoDataView();
        } else {
            hideNoDataView();
        }
    }

    @Override
    public void updateNodes(List<NewNode> nodes, boolean isEnd) {
        mResourceAdapter.updateData(nodes);
        mResourceRefreshLayout.setRefreshing(false);
        // An empty page hides the footer and shows the empty view. A non-empty page picks the
        // footer text by isEnd. For example, 20 nodes with isEnd false show the loading-more text
        // built with 20.
        if(nodes.isEmpty()) {
            if(mFootViewAdapter.getFootViewState() != FootViewAdapter.FOOT_VIEW_STATE_HIDDEN) {
                mFootViewAdapter.hideFootView();
            }
            showNoDataView();
        } else {
            hideNoDataView();
            //加载到最后一页，不显示上拉加载更多
            if(isEnd) {
                // The message state shows the final "end" text and the loading state the "loading
                // more" text, both built with the current item count.
                mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_MESSAGE,
                        getString(R.string.foot_view_end_message, mResourceAdapter.getItemCount()));
            } else {
                mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_LOADING,
                        getString(R.string.foot_view_loading_more, mResourceAdapter.getItemCount()));
            }
        }
        mFootViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void appendNodes(List<NewNode> nodes) {
        // An empty batch changes nothing and leaves the footer as it was. loadingNodesFinish is
        // what ends paging.
        if(!nodes.isEmpty()) {
            // The count is read before appending so the insert range starts at the first new item.
            // With 20 items and 10 new ones, positions 20 to 29 are notified.
            int currentItemCount = mResourceAdapter.getItemCount();
            mResourceAdapter.appendData(nodes);
            mFootViewAdapter.notifyItemRangeInserted(currentItemCount, nodes.size());
            mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_LOADING,
                    getString(R.string.foot_view_loading_more, mResourceAdapter.getItemCount()));
            // The footer is the wrapper's last item, so its index is getItemCount() - 1.
            mFootViewAdapter.notifyItemChanged(mFootViewAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void loadingNodesFinish() {
        // With items present, the footer shows the end text with the count. With none, the empty
        // view shows instead.
        if (mResourceAdapter.getItemCount() != 0) {
            mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_MESSAGE,
                    getString(R.string.foot_view_end_message, mResourceAdapter.getItemCount()));
            mFootViewAdapter.notifyItemChanged(mFootViewAdapter.getItemCount() - 1);
        } else {
            showNoDataView();
        }
    }

    @Override
    public void loadingNodesError(boolean isFirstPage) {
        // A failed first page only stops the spinner and shows a toast, leaving the list as
        // loadingNodes left it. A failed later page puts error text in the footer.
        if (isFirstPage) {
            mResourceRefreshLayout.setRefreshing(false);
            showMessage("加载资源失败");
        } else {
            mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_MESSAGE,
                    getString(R.string.foot_view_error_message));
            mFootViewAdapter.notifyItemChanged(mFootViewAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void loadingNodes(boolean isRefresh) {
        mResourceRefreshLayout.setRefreshing(true);
        // A refresh keeps the current list on screen under the spinner. A new load first clears
        // the list and hides the empty view and the footer.
        if(!isRefresh) {
            //不是刷新状态时，才清空列表并初始化底视图
            hideNoDataView();
            mResourceAdapter.updateData(Collections.emptyList());
            //底视图已显示时将其隐藏
            if (mFootViewAdapter.getFootViewState() != FootViewAdapter.FOOT_VIEW_STATE_HIDDEN) {
                mFootViewAdapter.hideFootView();
            }
            mFootViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateNodeTabs(List<NewNode> nodes) {
        mLocatingTabAdapter.updateData(nodes);
        mLocatingTabAdapter.notifyDataSetChanged();
        // A non-empty breadcrumb scrolls to the newest tab and makes the root tab lead back to the
        // root. An empty one turns off the root tab's click and focus.
        if(!nodes.isEmpty()) {
            mLocatingTabRecyclerView.smoothScrollToPosition(mLocatingTabAdapter.getItemCount() - 1);
            mRootNodeTab.setOnClickListener(v -> mPresenter.backToRoot());
        } else {
            mRootNodeTab.setClickable(false);
            mRootNodeTab.setFocusable(false);
        }
    }

    private void showNoDataView() {
        // The empty view is inflated from its ViewStub once, when first needed, and is only shown
        // or hidden after that, since a ViewStub can inflate a single time.
        if(getView() != null && mEmptyFolderView == null) {
            ViewStub viewStub = getView().findViewById(R.id.empty_folder_view_stub);
            mEmptyFolderView = viewStub.inflate();
            ((TextView)mEmptyFolderView.findViewById(R.id.notice_text_view)).setText(R.string.no_folder_under_directory);
        }
        mEmptyFolderView.setVisibility(View.VISIBLE);
    }

    private void hideNoDataView() {
        // Before the first inflate there is no view to hide.
        if(mEmptyFolderView != null) {
            mEmptyFolderView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String msg) {
        ToastUtil.show(getContext(), msg);
    }

    @Override
    public void cancel() {
        Activity activity = getActivity();
        // getActivity() is null once the fragment is detached, and then no result is set.
        if(activity != null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    @Override
    public void confirm(int id, int groupId, String resourceName) {
        Activity activity = getActivity();
        if(activity != null) {
            Intent intent = new Intent();
            intent.putExtra(SelectSavePlaceActivity.RESULT_ID, id);
            intent.putExtra(SelectSavePlaceActivity.RESULT_GROUP_ID, groupId);
            intent.putExtra(SelectSavePlaceActivity.RESULT_NAME, resourceName);
            // The extras use the activity's RESULT_ keys, so the caller's onActivityResult can
            // read the chosen place.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void enableConfirm(boolean enable) {
        if(enable) {
            mConfirmView.setTextColor(getResources().getColor(R.color.white));
        } else {
            mConfirmView.setTextColor(getResources().getColor(R.color.gray));
        }
        // The color only signals the state. setClickable decides whether taps reach
        // confirmSelection.
        mConfirmView.setClickable(enable);
    }
}
