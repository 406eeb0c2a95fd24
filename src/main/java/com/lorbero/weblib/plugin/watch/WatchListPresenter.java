/*
 * Loads, cancels and opens the user's watches for the current server. Data source calls run on the
 * io scheduler and their results reach the view on the main thread. Every subscription goes into
 * one CompositeDisposable, so destroy can cancel whatever is still running. The first start shows
 * cached data at once and then replaces it with fresh data; later starts and refreshes go through
 * getWatchData. Results and errors are reported through the view, plus a direct toast on the
 * owning activity for load failures that are not ErrorResponse.
 */
package com.lorbero.weblib.plugin.watch;

import android.util.Log;
import android.widget.Toast;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.common.ErrorResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.data.resource.watch.Watch;
import com.lorbero.weblib.data.resource.watch.source.WatchDataSource;

import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class WatchListPresenter implements WatchListContract.Presenter {

    private static final String TAG = "WatchListPresenter";

    private CompositeDisposable mDisposables;
    private WatchDataSource mWatchDataSource;
    private WatchListContract.View mView;
    private CompareTime compareTime;
    /**
     * Cleared after the first start, so only the first start uses the combined local-then-remote
     * load.
     */
    private boolean isFirstStart = true;
    /**
     * Used only as the context for the load-failure toasts.
     */
    private WatchListActivity mContext;


    WatchListPresenter(WatchListContract.View view, WatchListActivity context, WatchDataSource watchDataSource) {
        this.mDisposables = new CompositeDisposable();
        this.mView = view;
        this. mContext = context;
        this.mWatchDataSource = watchDataSource;
        // Registers itself with the view, so creating the presenter is what wires the fragment to
        // it.
        this.mView.setPresenter(this);
    }



    /**
     * 开始展示页面
     */
    @Override
    public void start() {
        // The spinner is turned on before either path, and each path turns it off when its load
        // ends or fails.
        mView.loadingWatches();
        if(isFirstStart) {
            getRemoteWatchesWithLocalDataForPreview();
            isFirstStart = false;
        }
        else{
            getWatchData(false);
        }
    }

    /**
     * 销毁页面 停止Rxjava最后出来时的错误
     */
    @Override
    public void destroy() {
        // clear disposes pending subscriptions so no callback reaches the nulled view. The view
        // and source are dropped, so no other presenter method may be called afterwards.
        mDisposables.clear();
        mView = null;
        mWatchDataSource = null;
    }

    /**
     * 取消某一项收藏
     *
     * @param watch 要删除的收藏对象
     */
    @Override
    public void cancelWatch(Watch watch) {

        // The delete is keyed by the watch's group id and watch id on the server currently
        // selected in the application.
        ServerInfo curServerInfo = WebLibApplication.getMyApplication().getCurrentServer();

        mWatchDataSource.deleteWatch(watch.getGroupId(), watch.getWatchId(),curServerInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    @Override
                    public void onComplete() {
                        // The view changes only after the delete completes, so a failed delete
                        // leaves the row in place.
                        mView.removeWatch(watch);
                        mView.showMessage("取消收藏成功");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, e.toString());
                        // An ErrorResponse carries a detail message for the user; any other
                        // failure gets a generic text.
                        if (e instanceof ErrorResponse) {
                            mView.showMessage(((ErrorResponse) e).getDetail());
                        } else {
                            mView.showMessage("取消收藏失败");
                        }
                    }
                });
    }

    /**
     * 获取收藏列表数据
     *
     * @param isNeedRefresh 是否需要刷新
     */
    @Override
    public void getWatchData(boolean isNeedRefresh) {
        // isNeedRefresh goes straight to the data source: false on later starts and true on
        // pull-to-refresh.
        mWatchDataSource.getWatches(isNeedRefresh, WebLibApplication.getMyApplication().getCurrentServer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<Watch>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    @Override
                    public void onSuccess(List<Watch> watches) {
                        mView.showWatches(watches);
                        mView.loadingWatchesFinish();
                        compareTime = new CompareTime();
                        // When the static lasttime and currenttime values differ, they are handed
                        // to CompareTime.compare; equal values skip the call.
                        if(!(CompareTime.lasttime.equals(CompareTime.currenttime))){
                            compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        Log.i(TAG, e.toString());
                        mView.loadingWatchesFinish();
                        if (e instanceof ErrorResponse) {
                            mView.showMessage(((ErrorResponse) e).getDetail());
                        } else {
                            mView.showMessage("加载收藏列表失败");
                            Toast.makeText(mContext,"是否转入离线模式",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 打开某一项收藏的资源列表
     *
     * @param watch 要打开的这项收藏
     */
    @Override
    public void openWatch(Watch watch) {
        mView.showResourceListView(watch);
    }

    private void getRemoteWatchesWithLocalDataForPreview(){

        ServerInfo serverInfo = WebLibApplication.getMyApplication().getCurrentServer();

        // concat subscribes to the second Single only after the first succeeds, so the list
        // arrives twice in order: first getWatches(false), then getWatches(true). If the first
        // fails, onError runs and the second is never requested.
        Single.concat
                (
                        mWatchDataSource.getWatches(false, serverInfo),
                        mWatchDataSource.getWatches(true, serverInfo)
                )
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Watch>>() {
                    // Marks the first emission as the preview. It is shown, but the spinner keeps
                    // running until the refreshed list arrives.
                    private boolean isFromLocal = true;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(List<Watch> watches) {
                        if (isFromLocal){
                            mView.showWatches(watches);
                            isFromLocal = false;
                        }
                        else {
                            mView.showWatches(watches);
                            mView.loadingWatchesFinish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, e.toString());
                        mView.loadingWatchesFinish();
                        if (e instanceof ErrorResponse) {
                            mView.showMessage(((ErrorResponse) e).getDetail());
                        } else {
                            mView.showMessage("加载收藏列表失败");
                            Toast.makeText(mContext,"是否转入离线模式",Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onComplete() {
                        // Runs only after both lists were delivered, so the time comparison
                        // happens once per combined load.
                        compareTime = new CompareTime();
                        if(!(CompareTime.lasttime.equals(CompareTime.currenttime))){
                            compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                        }

                    }
                });

    }


}
