/*
 * Presents one level of a resource library to a ResourceManageContract.View: it loads the nodes
 * under parentId, tracks and toggles the group's watch state, and runs rename, reorder, move,
 * copy, delete, folder creation, download and upload requests for the view. Each data call goes
 * through the shared ResourceRepository on an io thread and is observed on the main thread. The
 * Disposable of each observer defined here is added to mCompositeDisposable so destroy() can stop
 * them together. Downloads go through a DownloadManager obtained from a service connection, whose
 * listener forwards progress to the view, and uploads report through a FileUploadObserver attached
 * to each UploadEntity. The view must be usable when the constructor runs, start() triggers the
 * load, and destroy() must be called to clear subscriptions, detach the download listener and
 * unbind.
 */
package com.lorbero.weblib.resource.manage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.common.ErrorResponse;
import com.lorbero.weblib.data.constant.FileType;
import com.lorbero.weblib.data.global.CompareTime;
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
import com.lorbero.weblib.settings.SettingsFragment;
import com.lorbero.weblib.utils.FileUtil;
import com.lorbero.weblib.utils.StringUtil;
import com.lorbero.weblib.utils.ThreadManager.AppExecutors;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * Each instance is tied to one level: parentId, groupId, type, currentPath and isPerson are fixed
 * at construction and passed to every load and create call, so moving to another node goes through
 * mView.showResourceManageView instead of changing these fields.
 */
public class ResourceManagePresenter implements ResourceManageContract.Presenter {

    private static final String TAG = "ResourceManagePresenter";
    /**
     * Page size sent to getResources; a first remote page shorter than this marks the list as
     * complete, e.g. 25 items out of 40 means no more pages are expected.
     */
    private static final int GET_RESOURCES_PAGE_SIZE = 40;
    private ResourceDataSourceWithWatch mDataSource;
    private ResourceManageContract.View mView;
    private ResourceManageActivity mContext;
    /**
     * Level kind: 0 loads tree nodes through getTrees, 1 and 2 load paged resources and turn on
     * editing, the add button and the watch lookup; any other value loads nothing.
     */
    private final int type;
    private final int groupId;
    private final int parentId;
    private final String currentPath;
    private final boolean isPerson;
    /**
     * True until start() has run once; the first start loads with refresh and preview, later
     * starts reload with refresh false.
     */
    private boolean isFirstStart = true;
    //收藏ID，0表示未收藏
    private int mGroupWatchId = 0;
    private final boolean addDir;
    private final boolean canUpload;
    /**
     * Recreated after each successful operation; compare is only called when CompareTime's static
     * lasttime and currenttime differ, so equal values skip it.
     */
    private CompareTime compareTime;

    /**
     * The observers defined in this class add their Disposable here in onSubscribe; destroy()
     * clears the container, which disposes them all at once.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Registers itself with the view and asks it to bind the download service at once;
     * mDownloadManager stays null until mDownloadManagerConnection.onServiceConnected runs, and
     * download calls made before that show an error message.
     */
    public ResourceManagePresenter(ResourceManageContract.View view, ResourceManageActivity context, int parentId, int type, boolean addDir, int groupId, boolean canUpload, boolean isPerson, String currentPath) {
        // A shared singleton that combines a remote and a local source; every data call below goes
        // through this one instance.
        mDataSource = ResourceRepository.getInstance(
                ResourceRemoteRepository.getInstance(),
                ResourceDatabaseAndFileRepository.getInstance()
        );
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

    @Override
    public void start() {
        // The view is put in its loading state before the asynchronous load is started.
        mView.loadingNodes();
        Log.d(TAG, "getNodeList");
        // On the first call this is getNodeList(true, true, false), which reads the non-refresh
        // source first and then the refresh source; later calls pass refresh false and take the
        // single-read path.
        getNodeList(isFirstStart, true, false);
        if (type == 1 || type == 2) {
            mView.setEditable(true);
            mView.setAddButton(true);
            // Personal-repository levels skip the watch lookup, so mGroupWatchId stays 0 there.
            if (!isPerson) {
                getWatchStatus(isFirstStart);
            }
        }
        // Cleared only after both loads have been started with the first-start value.
        if (isFirstStart) isFirstStart = false;
    }

    /**
     * Reads the group's watch id; refresh is the first-start flag, so only the first lookup passes
     * true. A result of 0 turns the watch button off; any other value turns it on and is kept in
     * mGroupWatchId for changeWatchStatus().
     */
    private void getWatchStatus(boolean refresh) {
        ServerInfo curServerInfo = WebLibApplication.getMyApplication().getCurrentServer();
        mDataSource.getWatchIdByGroupId(groupId, refresh, curServerInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {


                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(Integer watchId) {
                        mGroupWatchId = watchId;
                        if (watchId != 0) {
                            mView.setWatchButton(true);
                        } else {
                            mView.setWatchButton(false);
                        }
                        compareTime = new CompareTime();
                        if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                            compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, e.toString());
                        // An ErrorResponse carries a detail text that is shown as is; any other
                        // failure gets a fixed message plus a short toast.
                        if (e instanceof ErrorResponse) {
                            mView.showMessage(((ErrorResponse) e).getDetail());
                        } else {
                            mView.showMessage("获取收藏状态失败");
                            Toast.makeText(mContext, "是否转入离线模式", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void destroy() {
        // Pending work is disposed first, then the listener registered in onServiceConnected for
        // this parentId is detached, and only then is the service unbound.
        mCompositeDisposable.clear();
        if (mDownloadManager != null) {
            mDownloadManager.unregisterListener(parentId, mDownloadListener);
            // Nulled so any later download call sees no manager and shows its error message
            // instead of using the manager after unbinding.
            mDownloadManager = null;
        }
        mView.unbindDownloadManager(mDownloadManagerConnection);
    }

    @Override
    public UploadEntity createUploadEntity(int id,String name,String path){
        UploadEntity entity = new UploadEntity();
        entity.setParentId(parentId);
        entity.setGroupId(groupId);
        entity.setId(id);
        entity.setFileName(name);
        entity.setFilePath(path);
        entity.setObserver(new FileUploadObserver(entity));
        return entity;
    }

    @Override
    public void selectSavePlaceFromPersonRepository() {
        // Starts the save-place picker at the personal repository, whose id and group id are read
        // from the application object.
        mView.showSelectSavePlaceView(WebLibApplication.getMyApplication().getPersonalRepositoryId(), WebLibApplication.getMyApplication().getPersonalRepositoryGroupId(), 1, mContext.getString(R.string.person_repository));
    }

    @Override
    public void selectSavePlaceFromCommonRepository() {
        // Opens the picker at category 0 with the common repository's localized title.
        mView.showSelectSavePlaceViewAtCategory(0, mContext.getString(R.string.common_repository));
    }

    @Override
    public void changeWatchStatus(final Group group, boolean isWatched) {
        ServerInfo curServerInfo = WebLibApplication.getMyApplication().getCurrentServer();
        if (isWatched) {
            // andThen runs the id lookup, with refresh true, only after addWatch completes; if
            // addWatch fails the lookup never runs and onError receives that failure.
            mDataSource.addWatch(group.getGroupId(), curServerInfo)
                    .andThen(mDataSource.getWatchIdByGroupId(group.getGroupId(), true, curServerInfo))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Integer>() {


                        @Override
                        public void onSubscribe(Disposable d) {
                            mCompositeDisposable.add(d);
                        }

                        @Override
                        public void onSuccess(Integer watchId) {
                            // The group object passed in is changed in place, so the caller's
                            // instance carries the new watch id.
                            group.setWatchId(watchId);
                            mView.updateWatchStatus(group);
                            mView.showMessage("收藏成功");
                            compareTime = new CompareTime();
                            if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                                compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                            }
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
            // Deletion needs the watch id stored in the group; on completion it is reset to 0, the
            // value meaning not watched.
            mDataSource.deleteWatch(group.getGroupId(), group.getWatchId(), curServerInfo)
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
                            compareTime = new CompareTime();
                            if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                                compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                            }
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

    @Override
    public void changeWatchStatus() {
        // Parsed as isPerson || (type is neither 1 nor 2): personal levels and type 0 or other
        // types never request a watch change.
        if (isPerson || 1 != type && 2 != type) {
            return;
        }
        ServerInfo curServerInfo = WebLibApplication.getMyApplication().getCurrentServer();
        // Toggles on the cached id: 0 means not watched, so add and read the new id; otherwise
        // delete the watch with that id. The cache and button change only on success, so a failed
        // request leaves both as they were.
        if (mGroupWatchId == 0) {
            mDataSource.addWatch(groupId, curServerInfo)
                    .andThen(mDataSource.getWatchIdByGroupId(groupId, true, curServerInfo))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Integer>() {


                        @Override
                        public void onSubscribe(Disposable d) {
                            mCompositeDisposable.add(d);
                        }

                        @Override
                        public void onSuccess(Integer watchId) {
                            mGroupWatchId = watchId;
                            mView.setWatchButton(true);
                            mView.showMessage("收藏成功");
                            compareTime = new CompareTime();
                            if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                                compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                            }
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
            mDataSource.deleteWatch(groupId, mGroupWatchId, curServerInfo)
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
                            compareTime = new CompareTime();
                            if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                                compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i(TAG,  e.toString());
                            if (e instanceof ErrorResponse) {
                                mView.showMessage(((ErrorResponse) e).getDetail());
                            } else {
                                mView.showMessage("取消收藏失败");
                            }
                        }
                    });
        }
    }

    @Override
    public void downloadResource(final Resource resource) {
        // Records on the activity how many files this download is expected to yield;
        // MyDownloadListener.onSuccess reads it to decide whether to open the result. Type 2 uses
        // its size with a floor of 2, e.g. size 5 gives 5 and size 0 or 1 gives 2, so a type 2
        // download is never counted as one file; every other type gives 1.
        if (resource.getType() == 2){
            mContext.number = (resource.getSize() > 1) ? resource.getSize() : 2 ;
        }else {
            mContext.number = 1 ;
        }
        // mDownloadManager is only assigned in onServiceConnected, so it can still be null right
        // after this bind request, in which case the else branch shows the failure message.
        if (mDownloadManager == null)
            mView.bindDownloadManager(mDownloadManagerConnection);
        if (mDownloadManager != null) {
            // Nothing is started, and no message is shown, unless the application reports
            // networking and ResourceHomeFragment.open is set.
            if (WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open) {
                // With the Wi-Fi-only setting on and no Wi-Fi, the user must confirm using mobile
                // data; the positive button starts the download and the negative one only closes
                // the dialog.
                if (SettingsFragment.mIsWifiMode && !WebLibApplication.getMyApplication().getWifi()) {
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(mContext);
                    normalDialog.setTitle("提示框");
                    normalDialog.setMessage("本次下载将使用移动网络流量，确实是否继续下载？");
                    normalDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mDownloadManager.startDownload(resource);
                                }
                            });
                    normalDialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            });
                    normalDialog.show();
                } else {
                    mDownloadManager.startDownload(resource);
                }

            }
        } else {
            mView.showMessage("下载服务启动失败，请返回上级菜单重新进入");
        }
    }

    @Override
    public void downloadResources(List<Resource> resources) {
        // Unlike downloadResource there is no Wi-Fi confirmation and mContext.number is left as it
        // is; the network condition is checked again for each resource, and resources that fail it
        // are skipped without a message.
        mView.bindDownloadManager(mDownloadManagerConnection);
        if (mDownloadManager != null) {
            for (Resource resource : resources) {
                if (WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open) {
                    mDownloadManager.startDownload(resource);
                }
            }
        } else {
            mView.showMessage("下载服务启动失败，请返回上级菜单重新进入");
        }
    }

    @Override
    public void cancelDownload(Resource resource) {
        if (mDownloadManager != null) {
            // Only type 2 resources get a stopping message before the manager is asked to cancel;
            // other types are cancelled without one.
            if (resource.getType() == 2) {
                mView.showMessage("正在停止下载...");
            }
            mDownloadManager.cancelDownload(resource);
        } else {
            mView.showMessage("连接下载服务失败，请返回上级菜单重新进入");
        }
    }

    @Override
    public void cancelAll() {
        // Does nothing, and shows nothing, when the service is not connected, unlike the
        // single-item calls which show a message.
        if (mDownloadManager != null) {
            mDownloadManager.cancelAll();
        }
    }

    @Override
    public void modifyResource(final Resource resource, final String newName, final String newDesc) {
        final String prefixName = resource.getPrefixName();
        final String suffixName = resource.getSuffixName();
        // No request is sent when both the base name and the description are unchanged, e.g.
        // renaming a resource with prefix "report" to "report" while keeping its description.
        if (StringUtil.isEqual(newName, prefixName) && StringUtil.isEqual(newDesc, resource.getDesc())) return;
        // Only the new base name goes to the server; the extension is added back locally when the
        // view is updated.
        mDataSource.modifyResourceInfo(resource.getId(), newName, newDesc, WebLibApplication.getMyApplication().getCurrentServer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onComplete() {
                        // The extension is kept: newName "report" with suffix "pdf" is shown as
                        // "report.pdf"; a folder or a name without extension has none to keep.
                        mView.updateNodeInfo(new NodeInfo(resource.getId(), StringUtil.isEmpty(suffixName) ? newName : newName + "." + suffixName, newDesc));
                        compareTime = new CompareTime();
                        if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                            compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                        }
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

    @Override
    public void openNode(NewNode node) {
        switch (node.getType()) {
            case 0:
            case 1:
                mView.showResourceManageView(node, isPerson, currentPath + File.separatorChar + node.getDisplayName());
                break;
            case 2:
                // Nodes of type 2 and 3 are cast to Resource, so a node with one of these types
                // must be a Resource or the cast throws ClassCastException.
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
                    Log.d(TAG,"路径"+file.getLocalFilePath());
                    // Local images go to the image viewer by parent id and resource id; any other
                    // local file is handed to openFile with its local path.
                    if (FileType.IMAGE == FileUtil.getFileTypeByFileName(file.getDisplayName())) {
                        Log.d(TAG,"打开图片"+file.getDisplayName());
                        mView.showImageView(parentId, file.getId());
                    } else {
                        mView.openFile(new File(((Resource) node).getLocalFilePath()));
                    }
                } else if (file.getDownloadState() != 1 && file.getDownloadState() != 3) {
                    // Any state other than 1 or 3 starts a download through downloadResource,
                    // which also applies the network and Wi-Fi checks and records the expected
                    // file count.
                    downloadResource(file);
                } else {
                    mView.confirmCancelDownload(file);
                }
                break;
        }

    }


    @Override
    public void refreshNodeData(final boolean hand_fresh) {
        // Reloads with refresh true and no preview, so only one source is read; hand_fresh decides
        // whether getResources shows a progress dialog, while getTrees shows one on this path in
        // every case.
        getNodeList(true,false, hand_fresh);
    }

    @Override
    public void modifyResourcesOrder(List<Resource> resources) {
        // The dialog is created before subscribing but shown after; when this runs on the main
        // thread, the callbacks posted by observeOn can only run later, so dismiss never comes
        // before show.
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        // The whole new order is sent in one request; this method changes no list in the view and
        // only reports the outcome.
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
                        progressDialog.setCancelable(true);
                        if (e instanceof ErrorResponse) {
                            mView.showMessage(((ErrorResponse) e).getDetail());
                        } else {
                            mView.showMessage("修改资源排序失败");
                        }
                        Log.i(TAG, e.toString());
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        mView.showMessage("修改资源排序成功");
                        progressDialog.dismiss();
                        compareTime = new CompareTime();
                        if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                            compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                        }
                    }
                });
        progressDialog.setTitle("正在修改资源排序");
        progressDialog.setMessage("......");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    @Override
    public void moveResource(final Resource resource, Resource targetNode) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        mDataSource.moveResource(targetNode.getGroupId(), targetNode.getId(), resource, WebLibApplication.getMyApplication().getCurrentServer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.setCancelable(true);
                        if (e instanceof ErrorResponse) {
                            mView.showMessage(((ErrorResponse) e).getDetail());
                        } else {
                            mView.showMessage("移动资源失败");
                        }
                        progressDialog.dismiss();
                        Log.i(TAG, e.toString());
                    }

                    @Override
                    public void onComplete() {
                        mView.showMessage("移动资源成功");
                        mView.removeResource(resource);
                        progressDialog.dismiss();
                        compareTime = new CompareTime();
                        if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                            compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                        }
                    }
                });
        progressDialog.setTitle("正在移动");
        progressDialog.setMessage("......");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void moveResources(final List<Resource> resources, int parentId, int groupId
    ) {
        // Precondition: resources is not empty, because only the first element's parentId is
        // compared; a move to that same parent is refused before any request is made.
        if (parentId == resources.get(0).getParentId()){
            mView.showMessage("您所要移动的资源已在当前文件夹");
            return;
        }
        // The edit UI is closed before the request starts, so it stays closed whether the move
        // succeeds or fails.
        mView.hideEditUI();
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        mDataSource.moveResources(groupId, parentId, resources, WebLibApplication.getMyApplication().getCurrentServer())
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
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        mView.showMessage("移动资源成功");
                        // Each moved resource leaves this level, so every one is removed from the
                        // view.
                        for (Resource resource : resources) {
                            mView.removeResource(resource);
                            Log.d(TAG,"判断资源是否下载："+resource.isLocal());
                        }
                        progressDialog.dismiss();
                        compareTime = new CompareTime();
                        if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                            compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                        }
                    }
                });
        progressDialog.setTitle("正在移动");
        progressDialog.setMessage("......");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Log.d(TAG,"判断资源是否下载："+"");
    }



    @Override
    public void copyResources(List<Resource> resources, int parentId, int groupId) {
        if (parentId == resources.get(0).getParentId()){
            mView.showMessage("您所要复制的资源已在当前文件夹");
            return;
        }
        mView.hideEditUI();
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        mDataSource.copyResources(groupId, parentId, resources, WebLibApplication.getMyApplication().getCurrentServer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.setCancelable(true);
                        if (e instanceof ErrorResponse) {
                            mView.showMessage(((ErrorResponse) e).getDetail());
                        } else {
                            mView.showMessage("复制资源失败");
                        }
                        Log.i(TAG, e.toString());
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        mView.showMessage("复制资源成功");
                        progressDialog.dismiss();
                        compareTime = new CompareTime();
                        if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                            compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                        }
                    }
                });
        progressDialog.setTitle("正在复制");
        progressDialog.setMessage("......");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }



    @Override
    public void deleteResource(final boolean justLocal, final Resource resource) {
        // A local-only delete of a resource without a local copy is refused before any request. On
        // success, justLocal true clears the row's download info and false removes the row.
        if (justLocal && !resource.isLocal()) {
            mView.showMessage("资源不在本地");
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        mDataSource.deleteResource(resource, justLocal, WebLibApplication.getMyApplication().getCurrentServer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.setCancelable(true);
                        if (e instanceof ErrorResponse) {
                            mView.showMessage(((ErrorResponse) e).getDetail());
                        } else {
                            mView.showMessage("删除资源失败");
                        }
                        Log.i(TAG, e.toString());
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        if (justLocal) {
                            mView.showMessage("删除本地资源成功");
                            // An empty DownloadInfo for the id resets the row's download info
                            // while the resource stays listed.
                            mView.updateResourceDownloadInfo(DownloadInfo.newEmptyInstance(resource.getId()));
                        } else {
                            mView.showMessage("删除资源成功");
                            progressDialog.dismiss();
                            mView.removeResource(resource);
                        }
                        compareTime = new CompareTime();
                        if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                            compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                        }
                    }
                });
        // The blocking dialog is only shown for non-local deletions; local deletions run without
        // it, and dismiss on a dialog that was never shown has no effect.
        if (!justLocal) {
            progressDialog.setTitle("正在删除");
            progressDialog.setMessage("......");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void deleteResources(final boolean justLocal, final List<Resource> resources) {
        ServerInfo serverInfo = WebLibApplication.getMyApplication().getCurrentServer();
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        Observable.fromIterable(resources)
                .filter(resource -> {
                    // With justLocal false every resource passes; with true only resources that
                    // have a local copy are deleted, e.g. 3 selected with 1 local gives one delete
                    // call.
                    return !justLocal || resource.isLocal();
                })
                .flatMapCompletable(resource -> {
                    return mDataSource.deleteResource(resource, justLocal, serverInfo);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onComplete() {
                        if (justLocal) {
                            mView.showMessage("删除本地资源成功");
                            // The reset is applied to every resource passed in, including any the
                            // filter left out.
                            for (Resource resource : resources) {
                                mView.updateResourceDownloadInfo(DownloadInfo.newEmptyInstance(resource.getId()));
                            }

                        } else {
                            mView.showMessage("删除资源成功");
                            progressDialog.dismiss();
                            for (Resource resource : resources) {
                                mView.removeResource(resource);
                            }
                        }
                        compareTime = new CompareTime();
                        if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                            compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ErrorResponse) {
                            mView.showMessage(((ErrorResponse) e).getDetail());
                        } else {
                            progressDialog.setCancelable(true);
                            mView.showMessage("删除资源失败");
                        }
                        Log.i(TAG, e.toString());
                        progressDialog.dismiss();
                    }
                });
        if (!justLocal) {
            progressDialog.setTitle("正在删除");
            progressDialog.setMessage("......");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void createFolder(String folderName) {
        if (StringUtil.isEmpty(folderName)) {
            mView.showMessage("文件夹名不可以为空");
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        // The folder is created under this level's group id, parent id and path.
        mDataSource.createFolder(folderName, groupId, parentId, currentPath, WebLibApplication.getMyApplication().getCurrentServer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resource>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(Resource resource) {
                        mView.insertNodeAtTop(resource);
                        mView.showMessage("新建文件夹成功");
                        progressDialog.dismiss();
                        compareTime = new CompareTime();
                        if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                            compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w(TAG, e.toString());
                        progressDialog.setCancelable(true);
                        if (e instanceof ErrorResponse) {
                            mView.showMessage(((ErrorResponse) e).getDetail());
                        } else {
                            mView.showMessage("新建文件夹失败");
                        }
                        progressDialog.dismiss();
                    }
                });
        progressDialog.setTitle("正在新建文件夹");
        progressDialog.setMessage("......");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Both refresh and withPreview true reads two sources in sequence; any other combination makes
     * a single read with refresh as given.
     */
    private void getNodeList(boolean refresh, boolean withPreview, boolean hand_fresh) {
        switch (type) {
            case 0:
                Log.d(TAG, "公共资源库细看资源");
                getTrees(refresh, withPreview);
                break;
            case 1:
            case 2:
                Log.d(TAG, "watch获取详细资源");
                getResources(refresh, withPreview, hand_fresh);
                break;
        }
    }

    /**
     * Loads tree nodes for type 0 levels. In preview mode it concatenates the non-refresh read and
     * then the refresh read; otherwise it makes a single read behind a blocking progress dialog.
     */
    private void getTrees(boolean refresh, boolean withPreview) {
        final ServerInfo serverInfo = WebLibApplication.getMyApplication().getCurrentServer();
        final ProgressDialog progressDialog = new ProgressDialog(mContext);

        if (refresh && withPreview) {
            Observable.concat(
                    mDataSource.getTrees(parentId, currentPath, false, serverInfo),
                    mDataSource.getTrees(parentId, currentPath, true, serverInfo)
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new Observer<List<NewNode>>() {
                        // Stays true until the first pair of lists has been shown; an error while
                        // it is still true is treated as a failure before any data was shown.
                        private boolean isLocalData = true;
                        private List<NewNode> nodeList;

                        @Override
                        public void onSubscribe(Disposable d) {
                            mCompositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(List<NewNode> nodes) {
                            if (nodeList == null) {
                                nodeList = nodes;
                            } else {
                                nodeList.addAll(nodes);
                                mView.updateNodes(nodeList, !isLocalData);
                                free();
                                if (isLocalData) {
                                    isLocalData = false;
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Before any pair is shown, the fallback is a single refresh read,
                            // which shows its own progress dialog; once data has been shown, the
                            // error is reported for the whole list.
                            if (isLocalData) {
                                // 本地资源获取出现异常时从远端服务器获取
                                getTrees(true, false);
                            } else {
                                mView.loadingNodesError(true);
                            }
                            free();
                        }

                        @Override
                        public void onComplete() {
                            compareTime = new CompareTime();
                            if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                                compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                            }

                        }

                        private void free(){
                            nodeList = null;
                        }
                    });
        } else {
            // Here the buffer is not cleared between lists: A is kept, then A+B is shown, then
            // A+B+C, each time with the flag true, so a single emitted list never reaches the view
            // through onNext.
            mDataSource.getTrees(parentId, currentPath, refresh, serverInfo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<NewNode>>() {
                        private List<NewNode> nodeList;
                        @Override
                        public void onSubscribe(Disposable d) {
                            mCompositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(List<NewNode> nodes) {
                            if (nodeList == null) {
                                nodeList = nodes;
                            } else {
                                nodeList.addAll(nodes);
                                mView.updateNodes(nodeList, true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.w(TAG, e.toString());
                            mView.loadingNodesError(true);
                            // The dialog is dismissed on both ways out, since it is always shown
                            // after subscribing.
                            progressDialog.dismiss();
                            free();
                        }

                        @Override
                        public void onComplete() {
                            progressDialog.dismiss();
                            compareTime = new CompareTime();
                            if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                                compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                            }
                            free();
                        }

                        private void free(){
                            nodeList = null;
                        }
                    });
            progressDialog.setTitle("正在刷新");
            progressDialog.setMessage("......");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Loads paged resources for type 1 and 2 levels in the same two modes as getTrees. In preview
     * mode the first list is shown as is; every later list triggers thumbnail lookups, with the
     * first such page replacing the list and later pages being appended.
     */
    private void getResources(boolean refresh, boolean withPreview, boolean hand_fresh) {
        final ServerInfo serverInfo = WebLibApplication.getMyApplication().getCurrentServer();
        final ProgressDialog progressDialog = new ProgressDialog(mContext);

        if (refresh && withPreview) {
            Observable.concat(
                    mDataSource.getResources(parentId, currentPath, GET_RESOURCES_PAGE_SIZE, false, false, serverInfo),
                    mDataSource.getResources(parentId, currentPath, GET_RESOURCES_PAGE_SIZE, true, false, serverInfo)
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new Observer<List<Resource>>() {
                        private boolean isLocalData = true;
                        // Counts pages received after the first list; page 0 replaces the list,
                        // later pages are appended, and an error while it is still 0 is reported
                        // as a whole-list error.
                        private int page = 0;
                        private boolean hasFinishLoading = false;

                        @Override
                        public void onSubscribe(Disposable d) {
                            mCompositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(List<Resource> resources) {
                            Log.d("更新UI","当前资源线程是："+Thread.currentThread().getName());
                            // The first emission is shown without a thumbnail lookup and does not
                            // count as a page; each list is copied into a new LinkedList before it
                            // reaches the view.
                            if (isLocalData) {
                                Log.d("数据","onNext: 本地资源数："+resources.size()+" ");
                                mView.updateNodes(new LinkedList<>(resources), true, false);
                                isLocalData = false;
                            } else {
                                Log.d("数据","onNext: 远程资源数："+resources.size()+" ");
                                updateResourceThumbnail(resources, serverInfo);
                                if (page == 0) {
                                    // E.g. 40 items on the first remote page leave loading open
                                    // for more pages, while 25 close it.
                                    hasFinishLoading = resources.size() < GET_RESOURCES_PAGE_SIZE;//true表示远程服务器无更多的资源
                                    mView.updateNodes(new LinkedList<>(resources), hasFinishLoading, true);
                                } else {
                                    mView.appendNodes(new LinkedList<>(resources));
                                }
                                page++;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.w(TAG, e.toString());
                            // If the first emission never arrived, a single refresh read is made
                            // with hand_fresh false, so no progress dialog appears.
                            if (isLocalData) {
                                // 本地资源获取出现异常时从远端服务器获取
                                getResources(true, false, false);
                            } else {
                                Log.d(TAG, "1147处报错");
                                mView.loadingNodesError(page == 0);
                            }
                        }

                        @Override
                        public void onComplete() {
                            mView.loadingNodesFinish();
                            compareTime = new CompareTime();
                            if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                                compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                            }
                        }
                    });
        } else {
            mDataSource.getResources(parentId, currentPath, GET_RESOURCES_PAGE_SIZE, refresh, false, serverInfo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<Resource>>() {
                        private int page = 0;
                        private boolean hasFinishLoading = false;

                        @Override
                        public void onSubscribe(Disposable d) {
                            mCompositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(List<Resource> resources) {
                            updateResourceThumbnail(resources, serverInfo);
                            if (page == 0) {
                                // Without refresh the first list is marked complete whatever its
                                // size; with refresh, e.g. 40 items keep loading open and 39 close
                                // it.
                                hasFinishLoading = !refresh || resources.size() < GET_RESOURCES_PAGE_SIZE;
                                mView.updateNodes(new LinkedList<>(resources), hasFinishLoading, true);
                            } else {
                                mView.appendNodes(new LinkedList<>(resources));
                            }
                            page++;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.w(TAG, e.toString());

                            Log.d(TAG, "1211处报错");
                            // A failure before any page tells the view the whole load failed;
                            // after some pages only the further loading failed.
                            mView.loadingNodesError(page == 0);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onComplete() {
                            progressDialog.dismiss();
                            mView.loadingNodesFinish();
                            compareTime = new CompareTime();
                            if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                                compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                            }
                        }
                    });
            // Only a manual refresh shows the blocking dialog; the dismiss calls in the callbacks
            // have no effect when it was never shown.
            if (hand_fresh) {
                progressDialog.setTitle("正在刷新");
                progressDialog.setMessage("......");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    /**
     * Requests missing thumbnails in groups of three resources, one request per group, e.g. 7
     * resources give the groups [0,1,2], [3,4,5] and [6]. Only type 3 resources whose display name
     * maps to an image and whose thumbnail URL is null are sent, and a group with none of them
     * emits an empty map without a request.
     */
    private void updateResourceThumbnail(@NonNull List<Resource> resources, @NonNull ServerInfo serverInfo) {
        Executor executor = AppExecutors.getInstance().networkIO();
        // An empty list returns before any group is built.
        if (resources.isEmpty()) {
            return;
        }

        Log.d(TAG, "当前服务器" + serverInfo.getServerURL());
        //每组三张图片
        int count = resources.size();
        Log.d(TAG, "========" + count);
        for (int index = 0; index < count; index += 3) {
            Log.d(TAG, "------" + index);
            List<Resource> resourceDataCache = new ArrayList<>();//创建数据缓存
            resourceDataCache.add(resources.get(index));//向数据缓存中添加资源
            if (index + 1 < count) {
                resourceDataCache.add(resources.get(index + 1));
            }
            if (index + 2 < count) {
                resourceDataCache.add(resources.get(index + 2));
            }
            Observable.fromIterable(resourceDataCache)
                    .filter(resource ->
                            resource.getType() == 3
                                    && FileType.IMAGE == FileUtil.getFileTypeByFileName(resource.getDisplayName())
                                    && resource.getThumbnailUrl() == null)
                    .toList()
                    .flatMapObservable(resourcesWithoutThumbnail -> {
                        if (!resourcesWithoutThumbnail.isEmpty()) {
                            return mDataSource.getThumbnails(resourcesWithoutThumbnail, serverInfo);
                        } else {
                            return Observable.just(new SparseArray<String>());
                        }
                    })
                    .subscribeOn(Schedulers.from(executor))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mCompositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> thumbnailMap) {
                            // Each key and value of the returned map is passed to the view's
                            // updateResourceThumbnail unchanged.
                            for (int i = 0; i < thumbnailMap.size(); i++) {
                                Log.d(TAG, "mView.updateResourceThumb");
                                Log.d(TAG, thumbnailMap.valueAt(i));
                                mView.updateResourceThumbnail(thumbnailMap.keyAt(i), thumbnailMap.valueAt(i));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Thumbnail failures are only logged; the rows keep their current
                            // state and the other groups carry on.
                            Log.i(TAG, e.toString());
                            Log.d(TAG, "是我的错误");
                        }

                        @Override
                        public void onComplete() {
                            compareTime = new CompareTime();
                            if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                                compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                            }
                        }
                    });
        }
    }

    // 下载管理
    private DownloadManager mDownloadManager = null;
    /**
     * A single listener instance, so the object registered in onServiceConnected is the same one
     * unregistered in destroy and onServiceDisconnected.
     */
    private MyDownloadListener mDownloadListener = new MyDownloadListener();

    /**
     * Pauses through the manager, showing a message first for type 2 resources; without a
     * connected manager it only shows an error.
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
     * On connection the binder is cast to DownloadManager and the shared listener is registered
     * under this level's parentId.
     */
    private final ServiceConnection mDownloadManagerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mDownloadManager = (DownloadManager) iBinder;
            mDownloadManager.registerListener(parentId, mDownloadListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (mDownloadManager != null) {
                mDownloadManager.unregisterListener(parentId, mDownloadListener);
                mDownloadManager = null;
            }
            // After a disconnect the view is asked to bind again with this same connection, so a
            // later onServiceConnected restores both the manager and the listener.
            mView.bindDownloadManager(this);
        }
    };

    /**
     * Forwards each download event to the view as a DownloadInfo; a failure carries only the
     * resource id and a message, so an empty info is built to reset that row.
     */
    class MyDownloadListener implements DownloadManager.DownloadListener {

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            mView.updateResourceDownloadInfo(downloadInfo);
        }

        @Override
        public void onFailed(int resourceId, final String message) {
            mView.updateResourceDownloadInfo(DownloadInfo.newEmptyInstance(resourceId));
            mView.showMessage(message);
        }

        @Override
        public void onSuccess(DownloadInfo downloadInfo) {
            mView.updateResourceDownloadInfo(downloadInfo);
            Log.d(TAG,"文件下载路径："+downloadInfo.getLocalFilePath());
            mView.showMessage("下载完成");
            Log.d(TAG,"下载的文件个数"+mContext.number);
            // Opens the file only when downloadResource recorded a single file; e.g. a type 2
            // download recorded as 5 opens nothing. Images go to the image viewer, the listed
            // document types to openFile, and any other type is not opened.
            if (mContext.number == 1){
                if (FileType.IMAGE == FileUtil.getFileTypeByFileName(downloadInfo.getLocalFilePath())) {
                    mView.showImageView(parentId, downloadInfo.getResourceId());
                }else if (FileType.PDF == FileUtil.getFileTypeByFileName(downloadInfo.getLocalFilePath())
                        || FileType.WORD == FileUtil.getFileTypeByFileName(downloadInfo.getLocalFilePath())
                        || FileType.EXCEL == FileUtil.getFileTypeByFileName(downloadInfo.getLocalFilePath())
                        || FileType.TEXT == FileUtil.getFileTypeByFileName(downloadInfo.getLocalFilePath())
                        || FileType.PPT == FileUtil.getFileTypeByFileName(downloadInfo.getLocalFilePath())
                ) {
                    mView.openFile(new File(downloadInfo.getLocalFilePath()));
                }
            }
            // Reset after every success, so only the first completion after downloadResource can
            // open a file; later completions see 0 and open nothing.
            mContext.number =0;
            compareTime = new CompareTime();
            if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
            }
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

    /**
     * Upload callbacks for one UploadEntity; both success and failure end with finishUpload for
     * that entity.
     */
    private class FileUploadObserver extends UploadObserver<ResponseBody> {
        UploadEntity entity;

        FileUploadObserver(UploadEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onCancel() {
            super.onCancel();
        }

        @Override
        public void onUploadSuccess(ResponseBody responseBody) {
            Log.d(TAG, "onUploadSuccess");
            mView.finishUpload(entity);
            compareTime = new CompareTime();
            if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
            }
        }

        @Override
        public void onUploadFailed(Throwable e) {
            ToastUtil.show(mContext, "上传失败");
            Log.e(TAG, "onUploadFailed: ", e);
            // 只有 HTTP 错误才带有错误响应体
            if (e instanceof HttpException && ((HttpException) e).response() != null) {
                // The error body is read only for logging; body.string() consumes it and may throw
                // IOException, which is printed and otherwise ignored.
                ResponseBody body = ((HttpException) e).response().errorBody();
                if (body != null) {
                    try {
                        String res = body.string();
                        Log.d(TAG, res);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            // Also called on failure, so the view ends the upload entry whatever the outcome.
            mView.finishUpload(entity);
        }

        @Override
        public void onProgressChange(long writtenLength, long contentLength) {
            // Progress is posted to the activity's UI thread so the view is updated there whatever
            // thread reports it.
            mContext.runOnUiThread(() -> {
                mView.updateUploadProgress(entity, writtenLength, contentLength);
            });
        }

        @Override
        public void onSubscribe(Disposable d) {
            super.onSubscribe(d);
        }
    }
}
