/*
 * Drives one folder screen of the resource library: it loads the folder's resources through a
 * repository that joins remote and local sources, lets the user rename, move, copy, delete,
 * reorder and create items, and toggles the group's watch status. Every RxJava request runs on the
 * io scheduler, delivers to the view on the main thread, and adds its Disposable to one shared
 * CompositeDisposable that destroy() clears. Downloads go through a DownloadManager obtained from
 * a bound service; until onServiceConnected runs, mDownloadManager is null and the download
 * actions only show a message. Uploads report back through one FileUploadObserver per
 * UploadEntity, and start() must be called before the list or watch state appears.
 */
package com.lorbero.weblib.resource.LocalResource;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.common.ErrorResponse;
import com.lorbero.weblib.data.constant.FileType;
import com.lorbero.weblib.data.resource.Group;
import com.lorbero.weblib.data.resource.NewNode;
import com.lorbero.weblib.data.resource.NodeInfo;
import com.lorbero.weblib.data.resource.Resource;
import com.lorbero.weblib.data.resource.download.DownloadInfo;
import com.lorbero.weblib.data.resource.download.DownloadManager;
import com.lorbero.weblib.data.resource.source.ResourceDataSourceWithWatch;
import com.lorbero.weblib.data.resource.source.ResourceRepository;
import com.lorbero.weblib.data.resource.source.local.ResourceDatabaseAndFileRepository;
import com.lorbero.weblib.data.resource.source.remote.ResourceRemoteRepository;
import com.lorbero.weblib.data.resource.upload.UploadEntity;
import com.lorbero.weblib.data.resource.upload.UploadObserver;
import com.lorbero.weblib.resource.home.ResourceHomeFragment;
import com.lorbero.weblib.utils.FileUtil;
import com.lorbero.weblib.utils.StringUtil;
import com.lorbero.weblib.utils.ToastUtil;

import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Every request here follows the same pattern: success updates the view, and failure shows the
 * ErrorResponse detail when the error is of that type, otherwise a fixed failure message.
 */
public class ResourceLocalPresenter implements ResourceLocalContract.Presenter {

    private static final String TAG = "ResourceManagePresenter";
    /**
     * Size of one remote page; a page shorter than this marks the list as fully loaded, so 25
     * items means finished and 40 means more may follow.
     */
    private static final int GET_RESOURCES_PAGE_SIZE = 40;

    private ResourceLocalContract.View mView;
    /**
     * The Activity supplies string resources, the toast context and runOnUiThread for upload
     * progress.
     */
    private ResourceLocalActivity mContext;
    private ResourceDataSourceWithWatch mDataSource;
    /**
     * type decides behaviour: 0, 1 and 2 load resources, 1 and 2 also enable editing and the watch
     * button. parentId is the current folder's id and also the key under which the download
     * listener is registered.
     */
    private final int type, parentId, groupId;
    /**
     * Base path of this folder; child screens get this path plus File.separatorChar plus the
     * child's display name, and the repository receives it when listing or creating folders.
     */
    private final String currentPath;
    /**
     * isFirstStart stays true until the first start() finishes, so only that first call forces a
     * reload; isPerson skips the watch query and is passed on to child screens.
     */
    private boolean isFirstStart = true, isPerson, addDir, canUpload;
    /**
     * Watch id of this folder's group; 0 means not watched, and any other value is the id
     * deleteWatch needs to remove the watch.
     */
    private int mGroupWatchId = 0;
    /**
     * clear() in destroy() disposes every pending request added here, so no callback reaches the
     * view afterwards, while the container stays usable.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();


    /**
     * Registers itself with the view and asks the view to bind the download service; the manager
     * only becomes available later through mDownloadManagerConnection.
     */
    public ResourceLocalPresenter(ResourceLocalContract.View view, ResourceLocalActivity context,
                                  int parentId, int type, boolean addDir, int groupId,
                                  boolean canUpload, boolean isPerson, String currentPath) {
        mDataSource = ResourceRepository.getInstance(
                ResourceRemoteRepository.getInstance(), ResourceDatabaseAndFileRepository.getInstance());
        mView = view;
        mContext = context;
        this.parentId = parentId;
        this.type = type;
        this.addDir = addDir;
        this.groupId = groupId;
        this.canUpload = canUpload;
        this.isPerson = isPerson;
        this.currentPath = currentPath;
        mView.setPresenter(this);
        mView.bindDownloadManager(mDownloadManagerConnection);
    }

    /**
     * The first call runs getNodeList(true, true), showing local data and then the remote list;
     * later calls run getNodeList(false, true), which takes the single non-reload query and treats
     * its first list as complete.
     */
    @Override
    public void start() {
        mView.loadingNodes();
        getNodeList(isFirstStart, true);
        if (type == 1 || type == 2) {
            mView.setEditable(true);
            mView.setAddButton(true);
            if (!isPerson) {
                getWatchStatus(isFirstStart);
            }
        }
        // Cleared after both loads have read it, so the forced reload of the list and of the watch
        // status happens only once.
        if (isFirstStart) {
            isFirstStart = false;
        }
    }

    /**
     * Looks up the watch id of this folder's group, passing reload through to the repository, then
     * stores it in mGroupWatchId and sets the watch button on for any non-zero id.
     */
    private void getWatchStatus(boolean reload) {
        ServerInfo weblib = WebLibApplication.getMyApplication().getCurrentServer();
        mDataSource.getWatchIdByGroupId(groupId, reload, weblib)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(Integer id) {
                        mGroupWatchId = id;
                        if (id.intValue() != 0) {
                            mView.setWatchButton(true);
                        } else {
                            mView.setWatchButton(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, e.toString());
                        if (e instanceof ErrorResponse) {
                            mView.showMessage(((ErrorResponse) e).getDetail());
                        } else {
                            mView.showMessage("获取收藏状态失败");
                        }
                    }
                });
    }

    /**
     * Unregisters the listener under parentId before dropping the manager so the service stops
     * reporting to this presenter, then unbinds and disposes all pending requests.
     */
    @Override
    public void destroy() {
        if (mDownloadManager != null) {
            mDownloadManager.unregisterListener(parentId, mDownloadListener);
            mDownloadManager = null;
        }
        mView.unbindDownloadManager(mDownloadManagerConnection);
        mCompositeDisposable.clear();
    }

    /**
     * Builds an upload bound to this folder and group; the observer is created with the same
     * entity so its progress and finish callbacks name the right item.
     */
    @Override
    public UploadEntity createUploadEntity(int id, String fileName, String filePath) {
        UploadEntity entity = new UploadEntity();
        entity.setParentId(parentId);
        entity.setGroupId(groupId);
        entity.setId(id);
        entity.setFileName(fileName);
        entity.setFilePath(filePath);
        entity.setObserver(new FileUploadObserver(entity));
        return entity;
    }

    @Override
    public void selectSavePlaceFromPersonRepository() {
        // Opens the save-place picker at the personal repository using ids from the application
        // object, with type 1 and the localized title.
        mView.showSelectSavePlaceView(WebLibApplication.getMyApplication().getPersonalRepositoryId(),
                WebLibApplication.getMyApplication().getPersonalRepositoryGroupId(), 1,
                mContext.getString(R.string.person_repository));
    }

    @Override
    public void selectSavePlaceFromCommonRepository() {
        // Opens the save-place picker at category 0 of the common repository.
        mView.showSelectSavePlaceViewAtCategory(0,
                mContext.getString(R.string.common_repository));
    }

    /**
     * Toggles the watch of another group shown in the list. Adding chains getWatchIdByGroupId with
     * andThen, so the id is fetched only after addWatch completes and can later be passed to
     * deleteWatch; removing uses the group's stored id and resets it to 0.
     */
    @Override
    public void changeWatchStatus(Group group, boolean watched) {
        ServerInfo weblib = WebLibApplication.getMyApplication().getCurrentServer();
        if (watched) {
            mDataSource.addWatch(group.getGroupId(), weblib)
                    .andThen(mDataSource.getWatchIdByGroupId(group.getGroupId(), true, weblib))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mCompositeDisposable.add(d);
                        }

                        @Override
                        public void onSuccess(Integer id) {
                            group.setWatchId(id);
                            mView.updateWatchStatus(group);
                            mView.showMessage("收藏成功");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i(TAG, e.toString());
                            if (e instanceof ErrorResponse) {
                                mView.showMessage(((ErrorResponse) e).getDetail());
                            } else {
                                mView.showMessage("收藏失败");
                            }
                        }
                    });
        } else {
            mDataSource.deleteWatch(group.getGroupId(), group.getWatchId(), weblib)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mCompositeDisposable.add(d);
                        }

                        @Override
                        public void onComplete() {
                            group.setWatchId(0);
                            mView.updateWatchStatus(group);
                            mView.showMessage("取消收藏成功");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i(TAG, e.toString());
                            if (e instanceof ErrorResponse) {
                                mView.showMessage(((ErrorResponse) e).getDetail());
                            } else {
                                mView.showMessage("取消收藏失败");
                            }
                        }
                    });
        }
    }

    /**
     * Toggles the watch of this folder's own group, only for non-personal types 1 and 2 as in
     * start(). The current mGroupWatchId chooses the action: 0 adds and then fetches the new id,
     * any other value deletes that watch and resets the field to 0.
     */
    @Override
    public void changeWatchStatus() {
        if (!isPerson && (1 == type || 2 == type)) {
            ServerInfo weblib = WebLibApplication.getMyApplication().getCurrentServer();
            if (mGroupWatchId == 0) {
                mDataSource.addWatch(groupId, weblib)
                        .andThen(mDataSource.getWatchIdByGroupId(groupId, true, weblib))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Integer>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mCompositeDisposable.add(d);
                            }

                            @Override
                            public void onSuccess(Integer id) {
                                mGroupWatchId = id;
                                mView.setWatchButton(true);
                                mView.showMessage("收藏成功");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.i(TAG, e.toString());
                                if (e instanceof ErrorResponse) {
                                    mView.showMessage(((ErrorResponse) e).getDetail());
                                } else {
                                    mView.showMessage("收藏失败");
                                }
                            }
                        });
            } else {
                mDataSource.deleteWatch(groupId, mGroupWatchId, weblib)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mCompositeDisposable.add(d);
                            }

                            @Override
                            public void onComplete() {
                                mGroupWatchId = 0;
                                mView.setWatchButton(false);
                                mView.showMessage("取消收藏成功");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.i(TAG, e.toString());
                                if (e instanceof ErrorResponse) {
                                    mView.showMessage(((ErrorResponse) e).getDetail());
                                } else {
                                    mView.showMessage("取消收藏失败");
                                }
                            }
                        });
            }
        }
    }

    /**
     * 下载资源，仅在联网且资源页面打开时开始下载
     *
     * @param resource 要下载的资源
     */
    @Override
    public void downloadResource(Resource resource) {
        // With no manager a message is shown; with a manager, being offline or having the home
        // fragment closed makes the call return silently.
        if (mDownloadManager != null) {
            if (WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open) {
                mDownloadManager.startDownload(resource);
            }
        } else {
            mView.showMessage("下载服务启动失败，请稍后重试或尝试重启应用");
        }
    }

    /**
     * The network and open checks run inside the loop per resource, so a resource after a lost
     * connection is skipped without a message; an empty list does nothing.
     */
    @Override
    public void downloadResources(List<Resource> resources) {
        if (mDownloadManager != null) {
            for (Resource resource : resources) {
                if (WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open) {
                    mDownloadManager.startDownload(resource);
                }
            }
        } else {
            mView.showMessage("下载服务启动失败，请稍后重试或尝试重启应用");
        }
    }

    /**
     * Only type 2 resources, which openNode treats as folders, get a progress message before the
     * manager is asked to cancel.
     */
    @Override
    public void cancelDownload(Resource resource) {
        if (mDownloadManager != null) {
            if (resource.getType() == 2) {
                mView.showMessage("正在停止下载...");
            }
            mDownloadManager.cancelDownload(resource);
        } else {
            mView.showMessage("连接下载服务失败，请稍后重试或尝试重启应用");
        }
    }

    /**
     * Returns without a request when both the name without suffix and the description are
     * unchanged. On success the full name is rebuilt from the new prefix and the old suffix:
     * prefix report, suffix pdf and new name summary give summary.pdf.
     */
    @Override
    public void modifyResource(Resource resource, String newFileName, String newDesc) {
        String prefixName = resource.getPrefixName();
        String suffixName = resource.getSuffixName();
        if (StringUtil.isEqual(newFileName, prefixName) && StringUtil.isEqual(newDesc, resource.getDesc())) {
            return;
        }

        ServerInfo weblib = WebLibApplication.getMyApplication().getCurrentServer();
        mDataSource.modifyResourceInfo(resource.getId(), newFileName, newDesc, weblib)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onComplete() {
                        mView.updateNodeInfo(new NodeInfo(resource.getId(),
                                newFileName + "." + suffixName, newDesc));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, e.toString());
                        if (e instanceof ErrorResponse) {
                            mView.showMessage(((ErrorResponse) e).getDetail());
                        } else {
                            mView.showMessage("修改资源详情失败");
                        }
                    }
                });
    }

    /**
     * Types 0 and 1 always open a child screen; type 2 asks to cancel when its download state is 1
     * and otherwise opens it; type 3 opens a local image in the image viewer by folder and file
     * id, opens other local files directly, pauses a download in state 1 and otherwise starts one.
     * Other types are ignored.
     */
    @Override
    public void openNode(NewNode node) {
        switch (node.getType()) {
            case 0:
            case 1:
                // The child path appends the display name, so currentPath /a and name b give /a/b
                // on Android.
                mView.showResourceManageView(node, isPerson, currentPath + File.separatorChar + node.getDisplayName());
                break;
            case 2:
                Resource folder = (Resource) node;
                if (folder.getDownloadState() == 1) {
                    mView.confirmCancelDownload(folder);
                } else {
                    mView.showResourceManageView(node, isPerson, currentPath + File.separatorChar + node.getDisplayName());
                }
                break;
            case 3:
                Resource file = (Resource) node;
                if (file.isLocal()) {
                    //  打开已经下载到本地的资源文件
                    if (FileType.IMAGE == FileUtil.getFileTypeByFileName(file.getDisplayName())) {
                        mView.showImageView(parentId, file.getId());
                    } else {
                        // 打开已经下载到本地的非图片文件
                        mView.openFile(new File(((Resource) node).getLocalFilePath()));
                    }
                } else {
                    if (file.getDownloadState() == 1) {
                        pauseDownload(file);
                    } else {
                        //  下载文件
                        downloadResource(file);
                    }
                }
                break;
        }
    }

    @Override
    public void refreshNodeData() {
        // Pull-to-refresh style reload: reload true with no preview, so only the remote list is
        // shown.
        getNodeList(true, false);
    }

    /**
     * Sends the whole list in its new order to the server; the view is not reordered here, only a
     * message is shown.
     */
    @Override
    public void modifyResourcesOrder(List<Resource> resources) {
        mDataSource.modifyResourcesOrder(resources, WebLibApplication.getMyApplication().getCurrentServer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ErrorResponse) {
                            mView.showMessage(((ErrorResponse) e).getDetail());
                        } else {
                            mView.showMessage("修改资源排序失败");
                        }
                        Log.i(TAG, e.toString());
                    }

                    @Override
                    public void onComplete() {
                        mView.showMessage("修改资源排序成功");
                    }
                });
    }

    @Override
    public void moveResource(Resource resource, Resource moveToFolder) {
        // The target folder supplies both the destination group and parent id; on success the
        // resource no longer belongs here, so the view removes it.
        mDataSource.moveResource(moveToFolder.getGroupId(), moveToFolder.getId(),
                resource, WebLibApplication.getMyApplication().getCurrentServer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ErrorResponse) {
                            mView.showMessage(((ErrorResponse) e).getDetail());
                        } else {
                            mView.showMessage("移动资源失败");
                        }
                        Log.i(TAG, e.toString());
                    }

                    @Override
                    public void onComplete() {
                        mView.showMessage("移动资源成功");
                        mView.removeResource(resource);
                    }
                });
    }

    /**
     * parentId and groupId here are the destination and hide the fields of the same name. Only the
     * first resource's parent is compared, so the list must not be empty; destination 5 with
     * resources[0] in folder 5 shows a message and sends no request.
     */
    @Override
    public void moveResources(final List<Resource> resources, int parentId, int groupId) {
        if (parentId == resources.get(0).getParentId()) {
            mView.showMessage("您所要移动的资源已在当前文件夹");
        } else {
            mView.hideEditUI();
            mView.showMessage("正在移动资源中");
            mDataSource.moveResources(groupId, parentId, resources,
                    WebLibApplication.getMyApplication().getCurrentServer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mCompositeDisposable.add(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof ErrorResponse) {
                                mView.showMessage(((ErrorResponse) e).getDetail());
                            } else {
                                mView.showMessage("移动资源失败");
                            }
                            Log.i(TAG, e.toString());
                        }

                        @Override
                        public void onComplete() {
                            mView.showMessage("移动资源成功");
                            for (Resource resource : resources) {
                                mView.removeResource(resource);
                            }
                        }
                    });
        }
    }

    /**
     * Same destination check as moveResources; on success nothing is removed because the originals
     * stay in this folder.
     */
    @Override
    public void copyResources(final List<Resource> resources, int parentId, int groupId) {
        if (parentId == resources.get(0).getParentId()) {
            mView.showMessage("您所要复制的资源已在当前文件夹");
        } else {
            mView.hideEditUI();
            mView.showMessage("正在复制资源中");
            mDataSource.copyResources(groupId, parentId, resources,
                    WebLibApplication.getMyApplication().getCurrentServer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mCompositeDisposable.add(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof ErrorResponse) {
                                mView.showMessage(((ErrorResponse) e).getDetail());
                            } else {
                                mView.showMessage("复制资源失败");
                            }
                            Log.i(TAG, e.toString());
                        }

                        @Override
                        public void onComplete() {
                            mView.showMessage("复制资源成功");
                        }
                    });
        }
    }

    @Override
    public void deleteResource(boolean onlyLocal, Resource resource) {
        // A local-only delete of a resource without a local copy stops here with a message and no
        // request.
        if (onlyLocal && !resource.isLocal()) {
            mView.showMessage("资源不在本地");
            return;
        }
        ServerInfo weblib = WebLibApplication.getMyApplication().getCurrentServer();
        mDataSource.deleteResource(resource, onlyLocal, weblib)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ErrorResponse) {
                            mView.showMessage(((ErrorResponse) e).getDetail());
                        } else {
                            mView.showMessage("删除资源失败");
                        }
                        Log.i(TAG, e.toString());
                    }

                    // A local-only delete keeps the row but resets its download info to an empty
                    // one for the id, so it shows as not downloaded; a full delete removes the
                    // row.
                    @Override
                    public void onComplete() {
                        if (onlyLocal) {
                            mView.showMessage("删除本地资源成功");
                            mView.updateResourceDownloadInfo(DownloadInfo.newEmptyInstance(resource.getId()));
                        } else {
                            mView.showMessage("删除资源成功");
                            mView.removeResource(resource);
                        }
                    }
                });
    }

    /**
     * With onlyLocal, resources without a local copy are filtered out; flatMapCompletable runs the
     * remaining deletes concurrently, completes after all finish and fails on the first error. On
     * success every resource in the original list is updated, including filtered ones, and an
     * empty or fully filtered list completes at once with the success message.
     */
    @Override
    public void deleteResources(final boolean onlyLocal, final List<Resource> resources) {
        ServerInfo weblib = WebLibApplication.getMyApplication().getCurrentServer();
        Observable.fromIterable(resources)
                .filter((Resource res) -> !onlyLocal || res.isLocal())
                .flatMapCompletable((Resource res) -> mDataSource.deleteResource(res, onlyLocal, weblib))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onComplete() {
                        if (onlyLocal) {
                            mView.showMessage("删除本地资源成功");
                            for (Resource resource : resources) {
                                mView.updateResourceDownloadInfo(
                                        DownloadInfo.newEmptyInstance(resource.getId()));
                            }
                        } else {
                            mView.showMessage("删除资源成功");
                            for (Resource resource : resources) {
                                mView.removeResource(resource);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ErrorResponse) {
                            mView.showMessage(((ErrorResponse) e).getDetail());
                        } else {
                            mView.showMessage("删除资源失败");
                        }
                        Log.i(TAG, e.toString());
                    }
                });
    }

    /**
     * An empty name is rejected before any request; a created folder is inserted at the top of the
     * list.
     */
    @Override
    public void createFolder(String folderName) {
        if (StringUtil.isEmpty(folderName)) {
            mView.showMessage("文件夹名不可以为空");
        } else {
            mDataSource.createFolder(folderName, groupId, parentId, currentPath,
                    WebLibApplication.getMyApplication().getCurrentServer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resource>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mCompositeDisposable.add(d);
                        }

                        @Override
                        public void onSuccess(Resource folder) {
                            mView.insertNodeAtTop(folder);
                            mView.showMessage("新建文件夹成功");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.w(TAG, e.toString());
                            if (e instanceof ErrorResponse) {
                                mView.showMessage(((ErrorResponse) e).getDetail());
                            } else {
                                mView.showMessage("新建文件夹失败");
                            }
                        }
                    });
        }
    }

    /**
     * 获取当前目录下的资源数据
     *
     * @param reload      是否重新加载
     * @param withPreview 重新加载时是否先显示本地数据
     */
    private void getNodeList(boolean reload, boolean withPreview) {
        // Only types 0, 1 and 2 load resources; any other type leaves the list untouched.
        switch (type) {
            case 0:
            case 1:
            case 2:
                getResources(reload, withPreview);
                break;
        }
    }

    /**
     * 获取资源列表
     *
     * @param reload      是否重新加载
     * @param withPreview 重新加载时是否先显示本地数据，再加载远程数据
     */
    private void getResources(final boolean reload, final boolean withPreview) {
        // reload with withPreview concatenates a local query (reload false) and a remote one
        // (reload true); concat subscribes to the remote query only after the local one completes.
        // Otherwise a single query is made with the given reload flag.
        final ServerInfo serverInfo = WebLibApplication.getMyApplication().getCurrentServer();
        if (reload && withPreview) {
            Observable.concat(mDataSource.getResources(parentId, currentPath,
                    GET_RESOURCES_PAGE_SIZE, false, false, serverInfo),
                    mDataSource.getResources(parentId, currentPath,
                            GET_RESOURCES_PAGE_SIZE, true, false, serverInfo))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<Resource>>() {
                        // page counts remote lists received, hasFinishLoading records whether the
                        // first remote page was short, and isLocalData marks that the next list is
                        // the first one, which this observer treats as the local preview.
                        private int page = 0;
                        private boolean hasFinishLoading = false;
                        private boolean isLocalData = true;

                        @Override
                        public void onSubscribe(Disposable d) {
                            mCompositeDisposable.add(d);
                        }

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onNext(List<Resource> list) {
                            if (isLocalData) {
                                // The raw LinkedList copy gives the view its own list and is why
                                // the unchecked warning is suppressed.
                                mView.updateNodes(new LinkedList(list), true, false);
                                isLocalData = false;
                            } else {
                                // Thumbnails are fetched per remote list; the first remote list
                                // replaces the preview and later lists are appended.
                                updateResourceThumbnail(list, serverInfo);
                                if (page == 0) {
                                    hasFinishLoading = list.size() < GET_RESOURCES_PAGE_SIZE;
                                    mView.updateNodes(new LinkedList(list),
                                            hasFinishLoading, true);
                                } else {
                                    mView.appendNodes(new LinkedList<>(list));
                                }
                                page++;
                            }
                        }

                        // If nothing was shown yet, the whole load is retried as a direct reload
                        // without preview, whose own observer reports later errors; otherwise the
                        // view learns whether the first remote page failed.
                        @Override
                        public void onError(Throwable e) {
                            Log.w(TAG, e.toString());
                            if (isLocalData) {
                                getResources(true, false);
                            } else {
                                mView.loadingNodesError(page == 0);
                            }
                        }

                        @Override
                        public void onComplete() {
                            mView.loadingNodesFinish();
                        }
                    });
        } else {
            // On this path a non-reload query marks loading finished on its first list whatever
            // its size, so 40 cached items still give true; with reload the usual short-page rule
            // applies.
            mDataSource.getResources(parentId, currentPath,
                    GET_RESOURCES_PAGE_SIZE, reload, false, serverInfo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<Resource>>() {
                        private int page = 0;
                        private boolean hasFinishLoading = false;

                        @Override
                        public void onSubscribe(Disposable d) {
                            mCompositeDisposable.add(d);
                        }

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onNext(List<Resource> list) {
                            updateResourceThumbnail(list, serverInfo);
                            if (page == 0) {
                                hasFinishLoading = !reload || list.size() < GET_RESOURCES_PAGE_SIZE;
                                mView.updateNodes(new LinkedList(list),
                                        hasFinishLoading, true);
                            } else {
                                mView.appendNodes(new LinkedList<>(list));
                            }
                            page++;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.w(TAG, e.toString());
                            mView.loadingNodesError(page == 0);
                        }

                        @Override
                        public void onComplete() {
                            mView.loadingNodesFinish();
                        }
                    });
        }
    }

    /**
     * 更新图片文件的缩略图路径
     *
     * @param resources 要更新缩略图的资源文件
     */
    private void updateResourceThumbnail(@NonNull List<Resource> resources, @NonNull final ServerInfo serverInfo) {
        // Only type 3 image files without a thumbnail URL are sent; when none qualify, an empty
        // SparseArray is emitted so no request is made. Each key and value pair received is passed
        // to the view, and errors are only logged so a missing thumbnail does not disturb the
        // list.
        if (resources.isEmpty()) {
            return;
        }
        Observable.fromIterable(resources)
                .filter(resource -> resource.getType() == 3 &&
                        FileType.IMAGE == FileUtil.getFileTypeByFileName(resource.getDisplayName()) &&
                        resource.getThumbnailUrl() == null)
                .toList()
                .flatMapObservable(resourcesWithoutThumbnail ->
                        resourcesWithoutThumbnail.isEmpty() ? Observable.just(new SparseArray<String>())
                                : mDataSource.getThumbnails(resourcesWithoutThumbnail, serverInfo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> map) {
                        for (int i = 0; i < map.size(); i++) {
                            mView.updateResourceThumbnail(map.keyAt(i), map.valueAt(i));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


/**************************************** 处理下载状态信息 *********************************************/

    private MyDownloadListener mDownloadListener = new MyDownloadListener();
    /**
     * Stays null until the service connects and after it disconnects or destroy() runs; every
     * download action checks it first.
     */
    private DownloadManager mDownloadManager = null;
    /**
     * On connect the binder is cast to DownloadManager and the listener registered under parentId
     * so this folder's events arrive; on disconnect the listener is removed and the view is asked
     * to bind again, which calls onServiceConnected once the service returns.
     */
    private final ServiceConnection mDownloadManagerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadManager = (DownloadManager) service;
            mDownloadManager.registerListener(parentId, mDownloadListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mDownloadManager != null) {
                mDownloadManager.unregisterListener(parentId, mDownloadListener);
                mDownloadManager = null;
            }
            mView.bindDownloadManager(this);
        }
    };

    /**
     * 暂停下载
     */
    private void pauseDownload(Resource resource) {
        if (mDownloadManager != null) {
            if (resource.getType() == 2) {
                mView.showMessage("正在暂停下载...");
            }
            mDownloadManager.pauseDownload(resource);
        } else {
            mView.showMessage("连接下载服务失败，请稍后重试");
        }
    }


    /**
     * Forwards each download event to the view by its DownloadInfo; onFailed only has an id, so it
     * resets the row with an empty info before showing the message.
     */
    class MyDownloadListener implements DownloadManager.DownloadListener {

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            mView.updateResourceDownloadInfo(downloadInfo);
        }

        @Override
        public void onFailed(int resourceId, String message) {
            mView.updateResourceDownloadInfo(DownloadInfo.newEmptyInstance(resourceId));
            mView.showMessage(message);
        }

        @Override
        public void onSuccess(DownloadInfo downloadInfo) {
            mView.updateResourceDownloadInfo(downloadInfo);
            mView.showMessage("下载完成");
        }

        @Override
        public void onPaused(DownloadInfo downloadInfo) {
            mView.updateResourceDownloadInfo(downloadInfo);
            mView.showMessage("下载暂停");
        }

        @Override
        public void onCanceled(DownloadInfo downloadInfo) {
            mView.updateResourceDownloadInfo(downloadInfo);
            mView.showMessage("下载取消");
        }

        @Override
        public void onPrepared(DownloadInfo downloadInfo) {
            mView.updateResourceDownloadInfo(downloadInfo);
        }

    }


/***************************************** 处理资源上传状态信息 ******************************************/


    /**
     * 每个上传文件对应一个 UploadEntity 及其 FileUploadObserver，
     * 用于把该文件的上传状态反馈给界面
     */
    private class FileUploadObserver extends UploadObserver<ResponseBody> {

        /**
         * The upload this observer reports on; passed back to the view on progress and on finish.
         */
        UploadEntity entity;

        FileUploadObserver(UploadEntity entity) {
            this.entity = entity;
        }

        /**
         * Adds nothing to the inherited cancel handling.
         */
        @Override
        public void onCancel() {
            super.onCancel();
        }

        @Override
        public void onUploadSuccess(ResponseBody responseBody) {
            // Success and failure both end the upload in the view, so the entry is finished
            // whichever way the request ends.
            mView.finishUpload(entity);
        }

        @Override
        public void onUploadFailed(Throwable t) {
            ToastUtil.show(mContext, "上传失败");
            Log.e(TAG, "onUploadFailed: ", t);
            mView.finishUpload(entity);
        }

        /**
         * runOnUiThread runs the update at once on the UI thread or posts it there from another
         * thread, so the view is only touched on the main thread.
         */
        @Override
        public void onProgressChange(final long currentBytes, final long totalBytes) {
            // 在主线程更新该条目的上传进度
            mContext.runOnUiThread(() ->
                    mView.updateUploadProgress(entity, currentBytes, totalBytes));

        }

        /**
         * The disposable goes only to the superclass and not to mCompositeDisposable, so destroy()
         * does not cancel uploads.
         */
        @Override
        public void onSubscribe(Disposable d) {
            super.onSubscribe(d);
        }

    }

}
