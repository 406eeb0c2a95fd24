/*
 * Shows the watch list in a RecyclerView with pull-to-refresh and turns user actions into
 * presenter calls. The presenter drives the display back through the View callbacks. The presenter
 * arrives through setPresenter; onResume asks it to load each time the page resumes, and onDestroy
 * releases it. The host activity's bottom bar is reused for a home button and a back button.
 */
package com.lorbero.weblib.plugin.watch;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbero.weblib.R;
import com.lorbero.weblib.data.resource.watch.Watch;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.resource.manage.ResourceManageActivity;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.BottomBar;
import com.lorbero.weblib.widget.adapter.WatchAdapter;

import java.util.List;

public class WatchListFragment extends Fragment implements WatchListContract.View {

    /**
     * Set only through setPresenter. Every listener below, onResume and onDestroy dereference it,
     * so it must be assigned before the fragment is resumed or touched.
     */
    private WatchListContract.Presenter mPresenter;
    private WatchAdapter mDataAdapter;
    private SwipeRefreshLayout mSwipeRefreshingLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watch_list, container, false);

        RecyclerView mRecyclerView = view.findViewById(R.id.watch_list_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        //设置适配器显示
        mDataAdapter = new WatchAdapter();
        // Both adapter listeners read the Watch from the clicked view's tag, so the adapter has to
        // tag each item view with its Watch.
        mDataAdapter.setWatchOnCancelListener(v -> {
            Watch watch = (Watch) v.getTag();
            mPresenter.cancelWatch(watch);
        });
        mDataAdapter.setItemOnClickListener(v -> {
            Watch watch = (Watch) v.getTag();
            mPresenter.openWatch(watch);
        });
        mRecyclerView.setAdapter(mDataAdapter);

        mSwipeRefreshingLayout = view.findViewById(R.id.watch_list_swipe_refresh_layout);
        // Pull-to-refresh passes true, asking the data source for refreshed data. The presenter
        // calls loadingWatchesFinish to stop the spinner whether the load succeeds or fails.
        mSwipeRefreshingLayout.setOnRefreshListener(() -> mPresenter.getWatchData(true));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The bottom bar lives in the host activity's layout, so it can be found only once the
        // activity exists. Button 4 opens the main screen and button 5 closes the host activity.
        if (getActivity() != null) {
            BottomBar mBottomBar = getActivity().findViewById(R.id.bottom_bar);
            mBottomBar.setCustomButton(R.id.button_custom5, R.drawable.ic_arrow_back_white);
            mBottomBar.setCustomButton(R.id.button_custom4, R.drawable.ic_home_white);
            mBottomBar.setOnButtonClickListener(button -> {
                switch (button.getId()) {
                    case R.id.button_custom4:
                        startActivity(new Intent(getContext(), MainActivity.class));
                        break;
                    case R.id.button_custom5:
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        break;
                    default:
                        break;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. The presenter itself chooses between the first local-then-remote
        // load and a plain non-refreshing load.
        mPresenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.destroy();
    }

    @Override
    public void setPresenter(WatchListContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * 加载页面数据，刷新动画
     */
    @Override
    public void loadingWatches() {
        mSwipeRefreshingLayout.setRefreshing(true);
    }

    /**
     * 加载完成数据，刷新动画
     */
    @Override
    public void loadingWatchesFinish() {
        mSwipeRefreshingLayout.setRefreshing(false);
    }




    /**
     *显示收藏列表
     *
     */
    @Override
    public void showWatches(List<Watch> watches) {
        // Replaces the adapter's data and redraws all rows.
        mDataAdapter.updateData(watches);
        mDataAdapter.notifyDataSetChanged();
    }

    @Override
    public void removeWatch(Watch watch) {
        // removeData reports the position the item held, so only that row is animated out instead
        // of rebinding the whole list.
        int position = mDataAdapter.removeData(watch);
        mDataAdapter.notifyItemRemoved(position);
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.show(this.getContext(), message);
    }

    /**
     * 打开这项收藏的资源列表
     *
     */
    @Override
    public void showResourceListView(Watch watch) {
        ResourceManageActivity.activityStartAtWatch(getContext(),watch);
    }


}
