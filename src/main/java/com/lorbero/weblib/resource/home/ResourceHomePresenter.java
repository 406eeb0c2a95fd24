/*
 * start() and refresh() both go through loadModules, which picks the cached or the fresh module
 * list, runs it on an io thread and hands the result to the view on the main thread. destroy()
 * disposes pending loads and drops the view. openModule turns a tapped module into either the
 * watch list or a web page.
 */
package com.lorbero.weblib.resource.home;

import android.util.Log;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.data.common.ErrorResponse;
import com.lorbero.weblib.data.global.Module;
import com.lorbero.weblib.data.global.source.GlobalDataRepository;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Loads the module grid of the resource home page. The list comes from the server's module list
 * with the watch module in front (GlobalRemoteDataRepository.getModules).
 */
public class ResourceHomePresenter implements ResourceHomeContract.Presenter {

    private static final String TAG = "ResourceHomePresenter";

    private ResourceHomeContract.View mView;
    private final GlobalDataRepository mGlobalDataRepository;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public ResourceHomePresenter(ResourceHomeContract.View view, GlobalDataRepository globalDataRepository) {
        this.mView = view;
        this.mGlobalDataRepository = globalDataRepository;
        // The view gets its presenter as soon as this object is built.
        this.mView.setPresenter(this);
    }

    /**
     * 首次显示：模块列表可用缓存
     */
    @Override
    public void start() {
        loadModules(false);
    }

    /**
     * 回到前台：重新向服务器获取模块列表
     */
    @Override
    public void refresh() {
        loadModules(true);
    }

    @Override
    public void destroy() {
        // clear() disposes every subscription added in onSubscribe, so no callback reaches the
        // view after it is set to null; the container can still take later subscriptions.
        mDisposables.clear();
        mView = null;
    }

    /**
     * 打开模块：收藏模块打开收藏列表，其余模块以网页打开
     */
    @Override
    public void openModule(Module module) throws URISyntaxException {
        if (module.getType() == Module.TYPE_WATCH) {
            mView.showMyWatchesView();
        } else if (module.hasUrl()) {
            // The URL passes through URI only as a check: a malformed one throws
            // URISyntaxException to the caller instead of opening a page.
            mView.showWebsiteView(new URI(module.getUrl()).toString());
        } else {
            mView.showMessage("模块地址为空");
        }
    }

    private void loadModules(boolean isNeedRefresh) {
        // The grid is hidden offline, so nothing is asked of the server then.
        if (!WebLibApplication.getMyApplication().getNetworking()) {
            return;
        }
        // Example: start() passes false and gets getModules; refresh() passes true and gets
        // getRealModules. Both are asked for the current server.
        Single<List<Module>> modules = isNeedRefresh ?
                mGlobalDataRepository.getRealModules(WebLibApplication.getMyApplication().getCurrentServer()) :
                mGlobalDataRepository.getModules(WebLibApplication.getMyApplication().getCurrentServer());
        modules.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<Module>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each subscription is kept so destroy() can cancel it.
                        mDisposables.add(d);
                    }

                    @Override
                    public void onSuccess(List<Module> moduleList) {
                        mView.updateModuleList(moduleList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, e.toString());
                        // An ErrorResponse carries the server's own detail text; any other error
                        // gets the generic message.
                        if (e instanceof ErrorResponse) {
                            mView.showMessage(((ErrorResponse) e).getDetail());
                        } else {
                            mView.showMessage("加载模块失败");
                        }
                    }
                });
    }
}
