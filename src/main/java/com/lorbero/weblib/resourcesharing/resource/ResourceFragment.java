/*
 * Shows a browsable resource tree in which the user ticks nodes to add, and hands the final
 * selection back to the hosting activity. The fragment is a passive view: clicks, pull-to-refresh,
 * checkbox changes and the back key all go to the presenter. The presenter then calls the show and
 * hide methods here to redraw the resource list, the horizontal breadcrumb of opened folders and
 * the strip of added nodes. setPresenter must have run before onResume, which calls start on it.
 * onBackPressed uses the breadcrumb adapter's item count to decide between leaving the screen and
 * going up a level.
 */
package com.lorbero.weblib.resourcesharing.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.lorbero.weblib.data.resource.Node;
import com.lorbero.weblib.resourcesharing.adapter.AddedResourceAdapter;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.BottomBar;
import com.lorbero.weblib.widget.adapter.ResourceTabAdapter;
import com.lorbero.weblib.widget.dialog.ConfirmOrCancelDialog;

import java.util.ArrayList;
import java.util.List;

public class ResourceFragment extends Fragment implements ResourceContract.View{

    /**
     * Argument key for the root's display name; initView reads it with a fallback label.
     */
    private static final String TAG_ROOT_NAME = "TAG_ROOT_NAME";
	/**
	 * Extra key under which confirm stores the selected node list in the result intent.
	 */
	public static final String RESULT_RESOURCE = "RESULT_RESOURCE";

    /**
     * Set through setPresenter; every listener and lifecycle callback dereferences it.
     */
    private ResourceContract.Presenter mPresenter;

    private SwipeRefreshLayout mResourceRefreshLayout;
    private RecyclerView mLocatingTabRecyclerView;
    /**
     * Holds the opened-folder path; onBackPressed treats an item count of zero as being at the
     * root.
     */
    private ResourceTabAdapter mLocatingTabAdapter;

    private ResourceAdapter mResourceAdapter;
    private AddedResourceAdapter mAddedResourceAdapter;

    /**
     * Null until the first showNoDataView inflates it from the ViewStub, then kept for later
     * toggling.
     */
    private View mEmptyFolderView;


    /**
     * Keeping the root label in the arguments bundle lets it survive fragment recreation, unlike a
     * constructor parameter.
     */
    public static ResourceFragment newInstance(String rootResourceName){
        ResourceFragment resourceFragment = new ResourceFragment();
        Bundle bundle =new Bundle();
        bundle.putString(TAG_ROOT_NAME,rootResourceName);
        resourceFragment.setArguments(bundle);
        return resourceFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_resource_sharing_resource,container,false);

        initView(view);
        // Must run after inflation, since it gives the root view focus so the key listener can see
        // the back key.
        initBackPressedListener(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.destroy();
    }

    @Override
    public void setPresenter(ResourceContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public void initView(View view) {
        //下拉加载
        mResourceRefreshLayout = view.findViewById(R.id.content_swipe_refresh_layout);

        // Pull-to-refresh reloads whichever level is currently shown, not the root.
        mResourceRefreshLayout.setOnRefreshListener(() -> mPresenter.updateCurResourceList());

        //导航栏
        // 根资源库
        View rootLocatingTab = view.findViewById(R.id.locating_tab_root);
        rootLocatingTab.setOnClickListener(v -> mPresenter.backToRoot());

        TextView rootTabTextView = view.findViewById(R.id.tab_name_text_view);        // 定位标签
        if (getArguments() != null){
            // The fallback label applies only when the key is missing; with no arguments bundle at
            // all, the layout's own text stays.
            rootTabTextView.setText(getArguments().getString(TAG_ROOT_NAME,"资源库"));
        }

        // 下级级资源，资源目录(列表定位标签)，水平滑动RecycleView
        mLocatingTabRecyclerView = view.findViewById(R.id.locating_tab_recycler_view);
        mLocatingTabAdapter = new ResourceTabAdapter();
        // Each breadcrumb item carries its Node in the view tag, and clicking it cuts the path
        // back to that node.
        mLocatingTabAdapter.setOnItemClickListener(v -> mPresenter.backToResource((Node)v.getTag()));
        mLocatingTabRecyclerView.setAdapter(mLocatingTabAdapter);

        LinearLayoutManager locatingTabLayoutManager = new LinearLayoutManager(view.getContext());
        locatingTabLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLocatingTabRecyclerView.setLayoutManager(locatingTabLayoutManager);

        // 资源
        rootLocatingTab.setVisibility(View.GONE); // 先设定初始不显示导航条目
        rootTabTextView.setVisibility(View.GONE);
        mLocatingTabRecyclerView.setVisibility(View.GONE);
        // 资源列表下拉加载RecycleView
        RecyclerView resourceRecyclerView = view.findViewById(R.id.content_recycler_view);

        mResourceAdapter=new ResourceAdapter();
        mResourceAdapter.setIsOptional(true);
        mResourceAdapter.setOnClickListener(v -> mPresenter.openResource((Node) v.getTag()));
        // A checkbox toggle adds or removes the node in the presenter's selection, which then
        // redraws both lists.
        mResourceAdapter.setCheckedChangeListener((node,isChecked) -> mPresenter.updateAddedResourceList(node,isChecked));
        resourceRecyclerView.setAdapter(mResourceAdapter);

        resourceRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(view.getContext(),
                LinearLayoutManager.VERTICAL);
        resourceRecyclerView.addItemDecoration(itemDecoration);

        // 已添加的资源RecycleView
        RecyclerView addedResourceView = view.findViewById(R.id.added_resource_list);

        mAddedResourceAdapter = new AddedResourceAdapter();
        // Tapping an added item removes it from the selection, taking the same path as unticking
        // it.
        mAddedResourceAdapter.setOnClickListener(clickedView -> mPresenter.updateAddedResourceList((Node) clickedView.getTag(), false));
        addedResourceView.setAdapter(mAddedResourceAdapter);
        addedResourceView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        //底部按钮
        BottomBar mBottomBr= view.findViewById(R.id.bottom_bar);
        mBottomBr.setCustomButton(R.id.button_custom1,R.drawable.ic_check_green);
        mBottomBr.setCustomButton(R.id.button_custom5,R.drawable.ic_arrow_back_white);

        // Only the two custom buttons are handled; clicks with any other id are ignored.
        mBottomBr.setOnButtonClickListener(buttonView -> {
            switch (buttonView.getId()){
                case R.id.button_custom1:
                    mPresenter.confirmSelection();
                    break;
                case R.id.button_custom5:
                    onBackPressed();
                    break;
            }
        });
    }

    private void initBackPressedListener(View view){
        // Without focus in touch mode, the view would not receive key events and the back key
        // would bypass the listener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            // Acting only on ACTION_UP handles each press once, even though both down and up
            // events arrive.
            if(event.getAction() == KeyEvent.ACTION_UP
                    && keyCode == KeyEvent.KEYCODE_BACK) {
                return onBackPressed();
            }
            return false;
            });
    }

    /**
     * Always returns true so the back key is consumed here. At the root it asks the presenter to
     * cancel, which may prompt; otherwise it goes up one level.
     */
    private boolean onBackPressed(){
        // 已在根资源库时取消选择，否则返回上级
        if (mLocatingTabAdapter.getItemCount() == 0)
            mPresenter.cancelSelection();
        else mPresenter.back();
        return true;
    }

    @Override
    public void enableConfirm(boolean enable) {

    }

    @Override
    public void confirm(ArrayList<Node> mNewResourceList) {
        // With no attached activity, nothing happens and the selection is not delivered.
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(RESULT_RESOURCE, mNewResourceList);
            // The caller receives result code 101 with the list under RESULT_RESOURCE.
            activity.setResult(101, intent);
            activity.finish();
        }
    }

    @Override
    public void showCancelDialog() {
        String mTitle="放弃这次改动？";
        ConfirmOrCancelDialog.Builder builder =new ConfirmOrCancelDialog.Builder(getContext(), mTitle);
        // Only the confirm button is wired: it dismisses the dialog and then finishes the activity
        // through cancel.
        builder.setConfirmListener((dialog, which) -> {
            dialog.dismiss();
            cancel();
        });
        builder.create().show();
    }

    @Override
    public void cancel() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        mResourceRefreshLayout.setRefreshing(isRefreshing);
    }

    @Override
    public void showResourceList(List<Node> resourceList) {
        // Replaces the whole data set and redraws every row.
        mResourceAdapter.updateData(resourceList);
        mResourceAdapter.notifyDataSetChanged();
    }

    @Override
    public void showResourceTabList(List<Node> resourceTabList) {
        mLocatingTabAdapter.oldUpdateData(resourceTabList);
        mLocatingTabAdapter.notifyDataSetChanged();
        // One visibility value drives the root tab, its label and the breadcrumb list so they
        // appear together; getView is null once the view is destroyed, hence the check.
        int tabVisibility = resourceTabList.isEmpty() ? View.GONE : View.VISIBLE;
        if (getView() != null) {
            getView().findViewById(R.id.locating_tab_root).setVisibility(tabVisibility);
            getView().findViewById(R.id.tab_name_text_view).setVisibility(tabVisibility);
        }
        mLocatingTabRecyclerView.setVisibility(tabVisibility);
        if (!resourceTabList.isEmpty()) {
            // Scrolls to the last tab so the deepest opened folder stays in sight.
            mLocatingTabRecyclerView.smoothScrollToPosition(mLocatingTabAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void showAddedResourceList(ArrayList<Node> addedResourceList) {
        mAddedResourceAdapter.updateData(addedResourceList);
        // Both adapters get the same list so the added-items strip and the resource list stay in
        // step.
        mResourceAdapter.updateAddedData(addedResourceList);
        mAddedResourceAdapter.notifyDataSetChanged();
        mResourceAdapter.notifyDataSetChanged();
    }

    @Override
    public void showNoDataView() {
        // A ViewStub can be inflated only once, so inflation happens the first time and the result
        // is cached.
        if (getView() != null&&mEmptyFolderView==null) {
            ViewStub viewStub = getView().findViewById(R.id.empty_folder_view_stub);
            mEmptyFolderView = viewStub.inflate();
            TextView noticeTextView = mEmptyFolderView.findViewById(R.id.notice_text_view);
            noticeTextView.setText(R.string.no_file_under_directory);
        }
        mEmptyFolderView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoDataView() {
        // Before the first inflation there is nothing to hide.
        if (mEmptyFolderView!=null) {
            mEmptyFolderView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.show(getContext(), message);
    }
}
