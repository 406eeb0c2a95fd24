/*
 * Runs resource downloads inside a bound Android service. Clients take the MyBinder from onBind,
 * register a listener per parent node, then call startDownload, pauseDownload or cancelDownload. A
 * type-3 resource becomes one DownloadTask holding a single DownloadObservable. Any other type is
 * expanded through the repository into its non-local children, and each child gets its own
 * observable under the same task. Each observable copies the HTTP body to disk on the download
 * executor, resuming from the local file length, and emits DownloadResponse states that a file or
 * folder observer turns into task counters, map moves and listener calls on the main thread. Pause
 * and cancel work by changing a state flag that the copy loop polls between chunks.
 */
package com.lorbero.weblib.service.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.NewResourceService;
import com.lorbero.weblib.api.ResourceApiService;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.resource.Resource;
import com.lorbero.weblib.data.resource.download.DownloadInfo;
import com.lorbero.weblib.data.resource.download.DownloadManager;
import com.lorbero.weblib.data.resource.source.NewResourceDataSource;
import com.lorbero.weblib.data.resource.source.ResourceRepository;
import com.lorbero.weblib.data.resource.source.local.ResourceDatabaseAndFileRepository;
import com.lorbero.weblib.data.resource.source.local.StorableResourceDataSource;
import com.lorbero.weblib.data.resource.source.remote.ResourceRemoteRepository;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.resource.manage.ResourceManageActivity;
import com.lorbero.weblib.utils.RetrofitUtils;
import com.lorbero.weblib.utils.ThreadManager.AppExecutors;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Download Service
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    /**
     * One binder instance per service, returned to every client, so all clients share the same
     * task maps and listener registry.
     */
    private MyBinder mBinder = new MyBinder();

    /**
     * Set in onCreate and passed to the repository for folder listing and for saving each finished
     * file's local info. It is read only once, so a server change after creation is not seen here.
     */
    private ServerInfo mServerInfo;

    /**
     * Keyed by parent node id, not resource id, so one listener receives the events of every
     * resource under that node. Registering again for the same node replaces the earlier listener.
     */
    private SparseArray<DownloadManager.DownloadListener> mDownloadListeners = new SparseArray<>();
    /**
     * Active tasks keyed by the id of the resource passed to startDownload, file or folder. An
     * entry here is what makes a second startDownload for the same id refuse.
     */
    private SparseArray<DownloadTask> mDownloadTasks = new SparseArray<>();
    /**
     * File tasks that reported a pause. getDownloadInfoInNode lists them as paused, and
     * startDownload drops the entry when that file is started again.
     */
    private SparseArray<DownloadTask> mPauseDownloadTasks = new SparseArray<>();
    /**
     * Holds the folder-listing subscription and every download observer's subscription so
     * onDestroy can dispose them together.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Used only to record where a finished file was written, keyed by resource id and server.
     */
    private StorableResourceDataSource mLocalResourceDataSource = ResourceDatabaseAndFileRepository.getInstance();
    /**
     * Combined remote and local repository, used here only to list the children of a folder before
     * downloading them.
     */
    private NewResourceDataSource mResourceDataSource = ResourceRepository.getInstance(ResourceRemoteRepository.getInstance(), ResourceDatabaseAndFileRepository.getInstance());

    @Override
    public void onCreate() {
        mServerInfo = WebLibApplication.getMyApplication().getCurrentServer();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_REDELIVER_INTENT asks the system to recreate the service and resend the last
        // intent if the process is killed; the intent itself is not read.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Pausing first makes each copy loop stop after its current chunk and keep the partial
        // file, which a later start resumes from; disposing afterwards drops whatever the loops
        // still emit.
        for (int i = 0; i < mDownloadTasks.size(); i++) {
            DownloadTask downloadTask = mDownloadTasks.valueAt(i);
            for (int j = 0; j < downloadTask.observables.size(); j++) {
                downloadTask.observables.valueAt(j).pause();
            }
        }
        mDisposables.clear();
        mPauseDownloadTasks.clear();
        mServerInfo = null;
    }

    /**
     * Returns null when no listener is registered for that node. Every caller checks for null, so
     * events for an unwatched node are dropped silently.
     */
    private DownloadManager.DownloadListener findDownloadListenerByParentId(int parentId) {
        return mDownloadListeners.get(parentId);
    }

    /**
     * Counts running observables, not tasks: a file task holds one, a folder task holds its
     * children not yet finished, since finish removes each. One file plus a folder with three
     * pending children gives 4, which startDownload compares with the download thread count.
     */
    private int getDownloadingResourceSize() {
        int size = 0;
        for (int i = 0; i < mDownloadTasks.size(); i++) {
            size += mDownloadTasks.valueAt(i).observables.size();
        }
        return size;
    }

    /**
     * The client's DownloadManager; its methods and the observers below work on the same service
     * maps.
     */
    class MyBinder extends Binder implements DownloadManager {
        private ResourceManageActivity mContext = new ResourceManageActivity();

        @Override
        public void registerListener(int parentNodeId, DownloadManager.DownloadListener downloadListener) {
            mDownloadListeners.put(parentNodeId, downloadListener);
        }

        @Override
        public void unregisterListener(int parentNodeId, DownloadManager.DownloadListener downloadListener) {
            // Removes only when this exact listener is still registered, so an unregister from an
            // older screen cannot drop a newer listener for the same node.
            if (mDownloadListeners.get(parentNodeId) == downloadListener) {
                mDownloadListeners.remove(parentNodeId);
            }
        }

        @Override
        public void startDownload(Resource resource) {
            // A second start for an id that is already active reports onFailed and creates
            // nothing, so the same resource never runs twice at once.
            if (mDownloadTasks.get(resource.getId()) != null) {
                //这种情况也是对应于一个文件正在下载中
                DownloadListener downloadListener = findDownloadListenerByParentId(resource.getParentId());
                if (downloadListener != null) {
                    downloadListener.onFailed(resource.getId(), "资源已经在下载队列中");
                }
                return;
            }

            // This only sends a waiting notice to the listener; the task is still created and
            // subscribed below in every case.
            if (resource.getType() == 2 || getDownloadingResourceSize() >= AppExecutors.downloadThreadCount()) {
                DownloadManager.DownloadListener downloadListener = findDownloadListenerByParentId(resource.getParentId());
                if (downloadListener != null) {
                    downloadListener.onPrepared(DownloadInfo.newWaitingInstance(resource.getId()));
                }
            }

            if (resource.getType() == 3) {
                //这种情况对应于文件类型
                mPauseDownloadTasks.remove(resource.getId());
                DownloadObservable downloadObservable = new DownloadObservable(resource);
                DownloadTask downloadTask = new DownloadTask(resource, downloadObservable);
                mDownloadTasks.put(resource.getId(), downloadTask);
                // The observable blocks on network and disk, so it runs on the download executor.
                // Saving local info in doOnNext keeps that database write on the background
                // thread, before the response is moved to the main thread for the observer.
                Observable.create(downloadObservable).subscribeOn(Schedulers.from(AppExecutors.getInstance().download()))
                        .doOnNext(downloadResponse -> {
                            if (downloadResponse.downloadState == STATE_SUCCESS) {
                                mLocalResourceDataSource.saveFileLocalInfo(downloadResponse.resourceId, downloadResponse.message, mServerInfo);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new FileDownloadObserver(downloadTask));
            } else {
                //这种情况对应的于文件夹类型的资源
                DownloadTask downloadTask = new DownloadTask(resource, new SparseArray<>());
                mDownloadTasks.put(resource.getId(), downloadTask);
                // The listing runs on the io scheduler and may deliver several batches; each batch
                // is filtered, then handled on the main thread.
                mResourceDataSource.getResourcesUnderFolder(resource, mServerInfo)
                        .map(resources -> {
                            List<Resource> downloadResources = new LinkedList<>();
                            for (Resource childResource : resources) {
                                // Children already stored locally are skipped, so a folder whose
                                // children are all local finishes with size 0.
                                if (!childResource.isLocal()) {
                                    //这里之所以要过滤掉已经本地的资源是因为本地的资源无需重新创建下载任务
                                    downloadResources.add(childResource);
                                }
                            }
                            return downloadResources;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<Resource>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Added so onDestroy can stop a listing still in progress.
                                mDisposables.add(d);
                            }

                            @Override
                            public void onNext(List<Resource> resources) {
                                //如果任务已经被取消或者暂停了，则不再创建新的下载任务
                                if (resources.isEmpty()) {
                                    return;
                                }

                                // A pause or cancel that arrived while listing sets the flag, and
                                // further batches then add no children.
                                if (!downloadTask.isPausingOrCanceling) {
                                    MyBinder.this.addResourcesForDownloadFolder(resources, downloadTask);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Three outcomes. With no child added, the folder fails. If
                                // children were added and all already succeeded (progress equals
                                // size, say 2 of 2), the folder reports success here, since no
                                // child observer is left to do it. Otherwise the flag is set so
                                // the last running child's onSuccess reports completion.
                                Log.w(TAG, e.toString());
                                //因为onComplete执行了才算数据读取完毕，下载任务才算创建完毕
                                //出错时要判断onNext下已经创建的下载任务是否已经全部下载完成了
                                if (downloadTask.size == 0) {
                                    mDownloadTasks.remove(resource.getId());
                                    DownloadListener downloadListener = findDownloadListenerByParentId(resource.getParentId());
                                    if (downloadListener != null) {
                                        downloadListener.onFailed(resource.getId(), e.toString());
                                    }
                                } else if (!downloadTask.hasAddAllDownloadObservables && downloadTask.progress == downloadTask.size) {
                                    mDownloadTasks.remove(resource.getId());
                                    DownloadListener downloadListener = findDownloadListenerByParentId(resource.getParentId());
                                    if (downloadListener != null) {
                                        downloadListener.onSuccess(DownloadInfo.newSuccessInstance(resource.getId(), resource.getSize(), resource.getNodePath()));
                                    }
                                } else {
                                    downloadTask.hasAddAllDownloadObservables = true;
                                }
                            }

                            @Override
                            public void onComplete() {
                                // Marks the listing complete; until this flag is set, a child that
                                // empties the observable map only reports progress, not folder
                                // success.
                                downloadTask.hasAddAllDownloadObservables = true;
                                // Size 0 means no child was ever added: all were local, or the
                                // task was flagged before any batch was added. The flag then
                                // decides between a canceled and a success report.
                                if (downloadTask.size == 0) {
                                    //这里说明了该文件夹下没有需要下载的子资源
                                    mDownloadTasks.remove(resource.getId());
                                    DownloadListener downloadListener = findDownloadListenerByParentId(resource.getParentId());
                                    if (downloadListener != null) {
                                        if (downloadTask.isPausingOrCanceling) {
                                            downloadListener.onCanceled(DownloadInfo.newFolderCanceledInstance(resource.getId(), (int) downloadTask.progress, resource.getNodePath()));
                                        } else {
                                            downloadListener.onSuccess(DownloadInfo.newSuccessInstance(resource.getId(), resource.getSize(), resource.getNodePath()));
                                        }
                                    }
                                }
                            }
                        });
            }
        }

        @Override
        public void pauseDownload(Resource resource) {
            // Only type-3 tasks are paused here; a folder resource passed in changes nothing.
            if (resource.getType() == 3) {
                DownloadTask downloadTask = mDownloadTasks.get(resource.getId());
                if (downloadTask != null) {
                    downloadTask.pause();
                }
            }
        }

        @Override
        public void cancelDownload(Resource resource) {
            // Works for files and folders. The task stays in the active map until its observer
            // handles the canceled state.
            DownloadTask downloadTask = mDownloadTasks.get(resource.getId());
            if (downloadTask != null) {
                downloadTask.cancel();
            }
        }

        @Override
        public void cancelAll() {
            // Sets the cancel flag on every running observable, then clears both maps at once, so
            // observers that report cancel later find their entries already gone.
            for (int i = 0; i < mDownloadTasks.size(); i++) {
                int id = mDownloadTasks.keyAt(i);
                DownloadTask downloadTask = mDownloadTasks.get(id);
                downloadTask.cancel();
            }

            // A paused file task's observable map was emptied by finish, so cancel here only sets
            // the flag; clearing the map is what drops it, and its partial file is left as it is.
            for (int i = 0; i < mPauseDownloadTasks.size(); i++) {
                int id = mPauseDownloadTasks.keyAt(i);
                DownloadTask downloadTask = mPauseDownloadTasks.get(id);
                downloadTask.cancel();
            }
            mPauseDownloadTasks.clear();
            mDownloadTasks.clear();
        }

        @Override
        public List<DownloadInfo> getDownloadInfoInNode(int nodeId) {
            List<DownloadInfo> downloadInfoList = new LinkedList<>();
            for (int i = 0; i < mDownloadTasks.size(); i++) {
                DownloadTask downloadTask = mDownloadTasks.valueAt(i);
                if (downloadTask.downloadResource.getParentId() == nodeId) {
                    downloadInfoList.add(DownloadInfo.newDownloadingInstance(downloadTask.downloadResource.getId(), downloadTask.progress, downloadTask.size));
                }
            }

            for (int i = 0; i < mPauseDownloadTasks.size(); i++) {
                DownloadTask downloadTask = mPauseDownloadTasks.valueAt(i);
                if (downloadTask.downloadResource.getParentId() == nodeId) {
                    downloadInfoList.add(DownloadInfo.newPausedInstance(downloadTask.downloadResource.getId(), downloadTask.progress, downloadTask.size));
                }
            }
            return downloadInfoList;
        }

        /**
         * Each child gets its own observable and observer, all sharing the folder task. After the
         * batch, one progress event carries the new totals: a first batch of three sends 0 of 3.
         */
        private void addResourcesForDownloadFolder(@NonNull List<Resource> childResources, @NonNull DownloadTask downloadTask) {
            for (Resource resource : childResources) {
                DownloadObservable downloadObservable = new DownloadObservable(resource);
                downloadTask.observables.put(resource.getId(), downloadObservable);
                Observable.create(downloadObservable).subscribeOn(Schedulers.from(AppExecutors.getInstance().download()))
                        .doOnNext(downloadResponse -> {
                            if (downloadResponse.downloadState == STATE_SUCCESS) {
                                mLocalResourceDataSource.saveFileLocalInfo(downloadResponse.resourceId, downloadResponse.message, mServerInfo);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new FolderDownloadObserver(downloadTask, resource.getId()));
                // Size counts every child added so far and is the denominator of the folder's
                // progress.
                downloadTask.size++;
            }
            //更新总的进度和大小
            DownloadListener downloadListener = findDownloadListenerByParentId(downloadTask.downloadResource.getParentId());
            if (downloadListener != null) {
                downloadListener.onProgress(DownloadInfo.newDownloadingInstance(downloadTask.downloadResource.getId(), downloadTask.progress, downloadTask.size));
            }
        }
    }

    /**
     * State of one requested file or folder, shared by the binder methods and that resource's
     * observers.
     */
    static class DownloadTask {
        /**
         * Set by pause or cancel. The folder listing checks it before adding children, and
         * onComplete uses it to choose a canceled or a success report.
         */
        boolean isPausingOrCanceling = false;
        /**
         * Running observables keyed by resource id; finish removes each one as it ends, so an
         * empty map means nothing is still running.
         */
        final SparseArray<DownloadObservable> observables;
        /**
         * True from the start for a file. For a folder it becomes true once the listing completes,
         * or fails with children still running, and it gates folder success.
         */
        boolean hasAddAllDownloadObservables;
        /**
         * Lets only the first child progress event of a folder send a zero-progress notice; later
         * byte progress from children is not forwarded.
         */
        boolean isStart = false;
        /**
         * Set by the first child failure. Sibling cancel, success and failure events that follow
         * then return early, so the listener gets one onFailed.
         */
        boolean hasFailed = false;
        final Resource downloadResource;
        /**
         * For a file, kilobytes written so far; for a folder, the number of children that
         * succeeded.
         */
        long progress;
        /**
         * For a file, total kilobytes; for a folder, the number of children added.
         */
        long size;

        DownloadTask(Resource downloadResource, SparseArray<DownloadObservable> observables) {
            this.downloadResource = downloadResource;
            this.observables = observables;
            // Zero for the empty map a folder task is created with.
            size = observables.size();
            hasAddAllDownloadObservables = false;
        }

        DownloadTask(Resource downloadResource, DownloadObservable downloadObservable) {
            this.downloadResource = downloadResource;
            this.observables = new SparseArray<>();
            this.observables.put(downloadResource.getId(), downloadObservable);
            hasAddAllDownloadObservables = true;
        }

        void pause() {
            isPausingOrCanceling = true;

            // Only type-3 tasks signal their observables; for a folder, pause just sets the flag
            // above.
            if (downloadResource.getType() == 3) {
                for (int i = 0; i < observables.size(); i++) {
                    observables.valueAt(i).pause();
                }
            }
        }

        void cancel() {
            // Setting the flag first stops the folder listing from adding more children while the
            // running ones are told to cancel.
            isPausingOrCanceling = true;
            for (int i = 0; i < observables.size(); i++) {
                observables.valueAt(i).cancel();
            }
        }

        /**
         * Called by every observer when its observable reaches a final state; the map's emptiness
         * is what marks a folder as done.
         */
        void finish(int resourceId) {
            observables.remove(resourceId);
        }
    }

    /**
     * One observer per child, reporting in terms of the whole folder under the folder's resource
     * id.
     */
    class FolderDownloadObserver extends BaseDownloadObserver {
        private final int resourceId;
        private final DownloadTask downloadTask;

        FolderDownloadObserver(DownloadTask downloadTask, int resourceId) {
            this.downloadTask = downloadTask;
            this.resourceId = resourceId;
        }

        @Override
        protected void onProgress(long progress, long size) {
            if (!downloadTask.isStart) {
                DownloadManager.DownloadListener downloadListener = findDownloadListenerByParentId(downloadTask.downloadResource.getParentId());
                if (downloadListener != null) {
                    downloadListener.onProgress(DownloadInfo.newDownloadingInstance(downloadTask.downloadResource.getId(), 0, downloadTask.size));
                }
                downloadTask.isStart = true;
            }
        }

        @Override
        protected void onPaused() {
            // When the last running child has paused, the folder reports paused and leaves the
            // active map. Unlike a file, it is not put into the paused map.
            downloadTask.finish(resourceId);
            if (downloadTask.observables.size() == 0) {
                DownloadManager.DownloadListener downloadListener = findDownloadListenerByParentId(downloadTask.downloadResource.getParentId());
                if (downloadListener != null) {
                    downloadListener.onPaused(DownloadInfo.newPausedInstance(downloadTask.downloadResource.getId(), downloadTask.progress, downloadTask.size));
                }
                mDownloadTasks.remove(downloadTask.downloadResource.getId());
            }
        }

        @Override
        protected void onCanceled() {
            downloadTask.finish(resourceId);
            // After a failure, siblings canceled by that failure end here without a second report.
            if (downloadTask.hasFailed) {
                return;
            }
            // Canceled is reported only when the last running child ends; progress, cast to int,
            // is the number of children that succeeded.
            if (downloadTask.observables.size() == 0) {
                DownloadManager.DownloadListener downloadListener = findDownloadListenerByParentId(downloadTask.downloadResource.getParentId());
                if (downloadListener != null) {
                    downloadListener.onCanceled(DownloadInfo.newFolderCanceledInstance(downloadTask.downloadResource.getId(), (int) downloadTask.progress, downloadTask.downloadResource.getNodePath()));
                }
                mDownloadTasks.remove(downloadTask.downloadResource.getId());
            }
        }

        @Override
        protected void onSuccess(String filePath) {
            downloadTask.finish(resourceId);
            if (downloadTask.hasFailed) {
                return;
            }
            // Counts this child as done. With size 3, the first two send 1 of 3 and 2 of 3; the
            // third, if the listing has completed, removes the task and reports success with the
            // folder's size and path.
            downloadTask.progress++;
            DownloadManager.DownloadListener downloadListener = findDownloadListenerByParentId(downloadTask.downloadResource.getParentId());
            // If the listing is still running, an empty map is not completion, so only progress is
            // sent.
            if (downloadTask.observables.size() == 0 && downloadTask.hasAddAllDownloadObservables) {
                mDownloadTasks.remove(downloadTask.downloadResource.getId());
                if (downloadListener != null) {
                    downloadListener.onSuccess(DownloadInfo.newSuccessInstance(downloadTask.downloadResource.getId(), downloadTask.downloadResource.getSize(), downloadTask.downloadResource.getNodePath()));
                }
            } else if (downloadListener != null) {
                downloadListener.onProgress(DownloadInfo.newDownloadingInstance(downloadTask.downloadResource.getId(), downloadTask.progress, downloadTask.size));
            }
        }

        @Override
        protected void onFailed(String message) {
            //如果下载文件夹的时候，子资源下载失败，则移除整个文件夹的下载任务
            downloadTask.finish(resourceId);
            if (downloadTask.hasFailed) {
                return;
            }
            // Set before cancel so the siblings' canceled events, which reach onCanceled, return
            // early instead of reporting.
            downloadTask.hasFailed = true;
            downloadTask.cancel();
            // The whole folder task leaves the active map right away, so the folder can be started
            // again before its siblings have stopped.
            mDownloadTasks.remove(downloadTask.downloadResource.getId());
            DownloadManager.DownloadListener downloadListener = findDownloadListenerByParentId(downloadTask.downloadResource.getParentId());
            if (downloadListener != null) {
                downloadListener.onFailed(downloadTask.downloadResource.getId(), message);
            }
        }
    }

    /**
     * Observer for a single file, forwarding byte progress at steps of at least one percent.
     */
    class FileDownloadObserver extends BaseDownloadObserver {
        private final int resourceId;
        private final DownloadTask downloadTask;
        private long lastReportProgress = 0L;

        FileDownloadObserver(DownloadTask downloadTask) {
            this.downloadTask = downloadTask;
            resourceId = downloadTask.downloadResource.getId();
        }

        @Override
        protected void onProgress(long progress, long size) {
            // Stored on every event, so getDownloadInfoInNode and the pause report show the latest
            // values even when this event is not forwarded.
            downloadTask.progress = progress;
            downloadTask.size = size;

            if (shouldBeReported(progress, size)) {
                lastReportProgress = progress;
                DownloadManager.DownloadListener downloadListener = findDownloadListenerByParentId(downloadTask.downloadResource.getParentId());
                if (downloadListener != null) {
                    downloadListener.onProgress(DownloadInfo.newDownloadingInstance(resourceId, progress, size));
                }
            }
        }

        /**
         * Reports when progress has grown by at least 1% of size since the last report. With size
         * 2048 and last report 0, progress 20 gives 2000/2048 = 0, not reported, and progress 21
         * gives 2100/2048 = 1, reported.
         */
        private boolean shouldBeReported(long progress, long size) {
            // Size is kilobytes rounded down, so a file under 1024 bytes gives 0. Dividing by 1
            // then reports any gain of at least one kilobyte.
            long mSize = size == 0 ? 1 : size;
            return (progress - lastReportProgress) * 100 / mSize >= 1;
        }

        @Override
        protected void onPaused() {
            DownloadManager.DownloadListener downloadListener = findDownloadListenerByParentId(downloadTask.downloadResource.getParentId());
            if (downloadListener != null) {
                downloadListener.onPaused(DownloadInfo.newPausedInstance(resourceId, downloadTask.progress, downloadTask.size));
            }
            // The task moves from the active map to the paused map, where it is listed as paused
            // until started again or canceled.
            downloadTask.finish(resourceId);
            mDownloadTasks.remove(resourceId);
            mPauseDownloadTasks.put(resourceId, downloadTask);
        }

        @Override
        protected void onCanceled() {
            DownloadManager.DownloadListener downloadListener = findDownloadListenerByParentId(downloadTask.downloadResource.getParentId());
            if (downloadListener != null) {
                downloadListener.onCanceled(DownloadInfo.newFileCancelInstance(resourceId));
            }
            downloadTask.finish(resourceId);
            mDownloadTasks.remove(resourceId);
        }

        @Override
        protected void onSuccess(String filePath) {
            DownloadManager.DownloadListener downloadListener = findDownloadListenerByParentId(downloadTask.downloadResource.getParentId());
            if (downloadListener != null) {
                downloadListener.onSuccess(DownloadInfo.newSuccessInstance(resourceId, 1, filePath));
            }
            downloadTask.finish(resourceId);
            // Sets progress equal to size so any later reader of the task sees it complete.
            downloadTask.progress = downloadTask.size;
            mDownloadTasks.remove(resourceId);
        }

        @Override
        protected void onFailed(String message) {
            DownloadManager.DownloadListener downloadListener = findDownloadListenerByParentId(downloadTask.downloadResource.getParentId());
            if (downloadListener != null) {
                downloadListener.onFailed(resourceId, message);
            }
            downloadTask.finish(resourceId);
            mDownloadTasks.remove(resourceId);
        }
    }

    /**
     * States shared by DownloadObservable, DownloadResponse and the observers;
     * BaseDownloadObserver maps each to one callback.
     */
    private static final int STATE_DOWNLOADING = 0;
    private static final int STATE_PAUSE = 1;
    private static final int STATE_CANCEL = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_FAILED = 4;

    /**
     * Routes each DownloadResponse to one callback by state and ignores unknown states. onComplete
     * does nothing, since each final state has already come through onNext.
     */
    abstract class BaseDownloadObserver implements Observer<DownloadResponse> {
        @Override
        public void onSubscribe(Disposable d) {
            // Added so onDestroy can dispose every running download.
            mDisposables.add(d);
        }

        @Override
        public void onNext(DownloadResponse downloadResponse) {
            switch (downloadResponse.downloadState) {
                case STATE_DOWNLOADING:
                    onProgress(downloadResponse.progress, downloadResponse.size);
                    break;
                case STATE_PAUSE:
                    onPaused();
                    break;
                case STATE_CANCEL:
                    onCanceled();
                    break;
                case STATE_SUCCESS:
                    onSuccess(downloadResponse.message);
                    break;
                case STATE_FAILED:
                    onFailed(downloadResponse.message);
                    break;
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors that subscribe passes to tryOnError arrive here and are handled like a failed
            // state.
            onFailed(e.toString());
        }

        @Override
        public void onComplete() {
        }

        protected abstract void onProgress(long progress, long size);

        protected abstract void onPaused();

        protected abstract void onCanceled();

        protected abstract void onSuccess(String filePath);

        protected abstract void onFailed(String message);
    }

    /**
     * One download of one resource. pause and cancel change the state only while it is
     * DOWNLOADING, so once paused the object cannot become canceled; a restart always builds a new
     * observable.
     */
    static class DownloadObservable implements ObservableOnSubscribe<DownloadResponse> {
        private volatile int downloadState = STATE_DOWNLOADING;
        private final Resource mDownloadResource;
        private ResourceManageActivity context;

        DownloadObservable(@NonNull Resource downloadResource) {
            mDownloadResource = downloadResource;
        }

        @SuppressWarnings("ResultOfMethodCallIgnored")
        @Override
        public void subscribe(ObservableEmitter<DownloadResponse> emitter) {
            InputStream is = null;
            OutputStream fos = null;
            File file = null;
            ResponseBody body = null;
            ResponseBody responseBody = null;


            Log.d(TAG,"开始执行");
            try {
                long total = 0;
                long downloadLength = 0;

                int resourceId = mDownloadResource.getId();
                String fileName = mDownloadResource.getNodePath();
                // The node path is used as the local file path; missing parent directories are
                // created first.
                file = new File(fileName);

                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                if (file.exists()) {
                    // The existing length is the resume offset; a missing file leaves it at 0.
                    downloadLength = file.length();
                }

                Log.d(TAG,"已经下载的长度："+downloadLength);
                // Resume branch: a full-range request is made first only to read the server's
                // length.
                if (downloadLength!=0L){
                    //如果本地存在这个文件，则获取服务器端这个文件的长度
                    long endLength = 0L;
                    Call<ResponseBody> result = null;
                    //请求完整的文件，这样就可以拿到服务器端的长度
                    if(LoginActivity.systemVersion>=5){
                        result = RetrofitUtils.createService(NewResourceService.class).downloadResource(weiServicePressenter.token,resourceId, "bytes=0-");
                    }else {
                        result = RetrofitUtils.createService(ResourceApiService.class).downloadResource(resourceId, "bytes=0-");
                    }
                    // Runs synchronously on the download thread. This body is only read for its
                    // length and is closed in the finally block.
                    body = result.execute().body();

                    Log.d(TAG,"body是否为空："+(body!=null));

                    if(body!=null){
                        endLength = body.contentLength();
                    }

                    // Three outcomes. Local 4096 and server 4096 emits success with the path and
                    // no transfer; server 10000 requests bytes=4096- and appends the remaining
                    // bytes.
                    if(endLength==0L){
                        //如果服务器的文件长度为0，则不进行下载
                        emitter.onNext(new DownloadResponse(resourceId, STATE_FAILED,"不存在的文件"));
                        emitter.onComplete();
                    }else if(endLength==downloadLength) {
                        //如果服务器端和本地的文件是一致的，则不发起请求直接返回绝对路径
                        String filePath = mDownloadResource.getNodePath();
                        emitter.onNext(new DownloadResponse(resourceId, STATE_SUCCESS, filePath));
                        emitter.onComplete();
                    }else {
                        //否则从本地已有的长度处继续进行下载
                        Call<ResponseBody> downloadCall = null;
                        if(LoginActivity.systemVersion>=5){
                            downloadCall = RetrofitUtils.createService(NewResourceService.class).downloadResource(weiServicePressenter.token,resourceId, "bytes=" + downloadLength + "-");
                            Log.d(TAG,downloadCall.request().toString());
                        }else {
                            downloadCall = RetrofitUtils.createService(ResourceApiService.class).downloadResource(resourceId, "bytes=" + downloadLength + "-");
                            Log.d(TAG,downloadCall.request().toString());
                        }

                        responseBody = downloadCall.execute().body();

                        Log.d(TAG,"responseBody是否为空："+(responseBody!=null));

                        if(responseBody==null){
                            emitter.onNext(new DownloadResponse(resourceId, STATE_FAILED,"服务器上没有物理文件可供下载，请联系管理员或者删除该文件"));
                        }else {
                            // Full length is local plus remaining bytes: 4096 + 5904 = 10000.
                            long contentLength = downloadLength+responseBody.contentLength();
                            if(contentLength==downloadLength){
                                //如果服务器端和本地端的长度一样，说明服务器上并没有这个文件
                                emitter.onNext(new DownloadResponse(resourceId, STATE_FAILED,"不存在的文件"));
                                emitter.onComplete();
                            }

                            is = responseBody.byteStream();
                            // Append mode puts the new bytes after those already on disk, so the
                            // file ends at the full length.
                            fos = new FileOutputStream(file, true);  //true表示从文件结尾追加流

                            byte[] b = new byte[8*1024];
                            int len = 0;

                            while ((len = is.read(b)) != -1) {
                                // The state is read once per chunk of up to 8 KB, so pause or
                                // cancel takes effect at the next chunk boundary.
                                switch (getDownloadState()) {
                                    case STATE_DOWNLOADING:
                                        total += len;
                                        fos.write(b, 0, len);
                                        // Progress and size go out in kilobytes rounded down.
                                        // Local 10240, written 2048, full 20480 gives progress 12
                                        // and size 20.
                                        long download =(total + downloadLength) / 1024;
                                        long size = contentLength / 1024;
                                        emitter.onNext(new DownloadResponse(resourceId, STATE_DOWNLOADING, download, size));
                                        break;
                                    // The chunk just read is still written and reported before the
                                    // pause, so the partial file holds every byte received and the
                                    // next start resumes from its length.
                                    case STATE_PAUSE:
                                        total += len;
                                        fos.write(b, 0, len);
                                        long downloads =(total + downloadLength) / 1024;
                                        long sizes = contentLength / 1024;
                                        emitter.onNext(new DownloadResponse(resourceId, STATE_DOWNLOADING, downloads, sizes));
                                        emitter.onNext(new DownloadResponse(resourceId, STATE_PAUSE, "下载暂停"));
                                        emitter.onComplete();
                                        return;
                                    case STATE_CANCEL:
                                        // The partial file is deleted and the chunk just read is
                                        // discarded.
                                        file.delete();
                                        emitter.onNext(new DownloadResponse(resourceId, STATE_CANCEL, "下载取消"));
                                        emitter.onComplete();
                                        return;
                                }
                            }

                            // Closed before success is emitted; the streams themselves are closed
                            // in the finally block.
                            responseBody.close();

                            String filePath = mDownloadResource.getNodePath();
                            emitter.onNext(new DownloadResponse(resourceId, STATE_SUCCESS, filePath));
                            emitter.onComplete();
                        }
                    }
                }else {
                    // Fresh download: downloadLength is 0 here, so the range is bytes=0-.
                    Call<ResponseBody> downloadCall = null;
                    if(LoginActivity.systemVersion>=5){
                        downloadCall = RetrofitUtils.createService(NewResourceService.class).downloadResource(weiServicePressenter.token,resourceId, "bytes=" + downloadLength + "-");
                        Log.d(TAG,downloadCall.request().toString());
                    }else {
                        downloadCall = RetrofitUtils.createService(ResourceApiService.class).downloadResource(resourceId, "bytes=" + downloadLength + "-");
                        Log.d(TAG,downloadCall.request().toString());
                    }

                    responseBody = downloadCall.execute().body();

                    Log.d(TAG,"responseBody是否为空："+(responseBody!=null));

                    if(responseBody==null){
                        emitter.onNext(new DownloadResponse(resourceId, STATE_FAILED,"服务器上没有物理文件可供下载，请联系管理员或者删除该文件"));
                    }else {
                        // With nothing on disk, full length equals the response length.
                        long contentLength = downloadLength+responseBody.contentLength();
                        if(contentLength==downloadLength){
                            //如果服务器端和本地端的长度一样，说明服务器上并没有这个文件
                            emitter.onNext(new DownloadResponse(resourceId, STATE_FAILED,"不存在的文件"));
                            emitter.onComplete();
                        }

                        is = responseBody.byteStream();
                        // The file does not exist yet in this branch, so appending simply creates
                        // it.
                        fos = new FileOutputStream(file, true);  //true表示从文件结尾追加流

                        byte[] b = new byte[8*1024];
                        int len = 0;

                        while ((len = is.read(b)) != -1) {
                            // Same per-chunk state check as the resume branch.
                            switch (getDownloadState()) {
                                case STATE_DOWNLOADING:
                                    total += len;
                                    fos.write(b, 0, len);
                                    long download =(total + downloadLength) / 1024;
                                    long size = contentLength / 1024;
                                    emitter.onNext(new DownloadResponse(resourceId, STATE_DOWNLOADING, download, size));
                                    break;
                                case STATE_PAUSE:
                                    total += len;
                                    fos.write(b, 0, len);
                                    long downloads =(total + downloadLength) / 1024;
                                    long sizes = contentLength / 1024;
                                    emitter.onNext(new DownloadResponse(resourceId, STATE_DOWNLOADING, downloads, sizes));
                                    emitter.onNext(new DownloadResponse(resourceId, STATE_PAUSE, "下载暂停"));
                                    emitter.onComplete();
                                    return;
                                case STATE_CANCEL:
                                    file.delete();
                                    emitter.onNext(new DownloadResponse(resourceId, STATE_CANCEL, "下载取消"));
                                    emitter.onComplete();
                                    return;
                            }
                        }

                        responseBody.close();

                        String filePath = mDownloadResource.getNodePath();
                        emitter.onNext(new DownloadResponse(resourceId, STATE_SUCCESS, filePath));
                        emitter.onComplete();
                    }
                }


            } catch (FileNotFoundException e) {
                // I/O errors end the download as failed. The finally block still closes the streams
                // and the probe body.
                e.printStackTrace();
                // tryOnError does not throw when the downstream has already been disposed, for
                // example after onDestroy.
                emitter.tryOnError(e);
            } catch (IOException e) {
                e.printStackTrace();
                emitter.tryOnError(e);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    // Repeats the cancel deletion on every exit path, including exceptions, so a
                    // canceled download leaves no partial file.
                    if (getDownloadState() == STATE_CANCEL && file != null) {
                        file.delete();
                    }
                    // The probe body from the resume branch is closed here.
                    if(body!=null){
                        body.close();
                    }
                } catch (Exception e) {
                    Log.w(TAG, e.toString());
                }
            }
        }

        synchronized int getDownloadState() {
            return downloadState;
        }

        /**
         * Has no effect once the state has left DOWNLOADING, so a second pause, or a pause after
         * cancel, changes nothing.
         */
        synchronized void pause() {
            if (downloadState == STATE_DOWNLOADING) {
                downloadState = STATE_PAUSE;
            }
        }

        /**
         * Same rule as pause: only DOWNLOADING can become CANCEL.
         */
        synchronized void cancel() {
            if (downloadState == STATE_DOWNLOADING) {
                downloadState = STATE_CANCEL;
            }
        }
    }

    /**
     * The message form is used for final states, where the message holds the file path on success
     * and a text otherwise. The progress form is used for DOWNLOADING, with kilobytes downloaded
     * and total.
     */
    static class DownloadResponse {
        final int resourceId;
        final int downloadState;
        final long progress;
        final long size;
        final String message;

        DownloadResponse(int resourceId, int downloadState, String message) {
            this.resourceId = resourceId;
            this.downloadState = downloadState;
            progress = 0;
            size = 0;
            this.message = message;
        }

        DownloadResponse(int resourceId, int downloadState, long progress, long size) {
            this.resourceId = resourceId;
            this.downloadState = downloadState;
            this.progress = progress;
            this.size = size;
            message = "";
        }
    }
}
