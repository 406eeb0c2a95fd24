/*
 * Declares the two sides of the watch list screen. The view only displays the loading state, the
 * list, single removals and messages, and opens one watch. The presenter loads, cancels and opens
 * watches and reports back through those view calls.
 */
package com.lorbero.weblib.plugin.watch;

import com.lorbero.weblib.BasePresenter;
import com.lorbero.weblib.BaseView;
import com.lorbero.weblib.data.resource.watch.Watch;

import java.util.List;

public interface WatchListContract {

    interface View extends BaseView<Presenter> {
        //显示加载动画
        void loadingWatches();
        //结束显示加载动画
        void loadingWatchesFinish();
        //展示收藏列表
        void showWatches(List<Watch> watches);
        //展示toast消息
        void showMessage(String message);
        //移除收藏列表中的某一项
        void removeWatch(Watch watch);


        //打开某一项收藏的资源列表
        void showResourceListView(Watch watch);

    }

    interface Presenter extends BasePresenter {
        //获取收藏列表数据
        void getWatchData(boolean b);
        //取消某一项收藏
        void cancelWatch(Watch watch);

        void openWatch(Watch watch);

    }
}
