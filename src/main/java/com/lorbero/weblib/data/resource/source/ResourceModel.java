/*
 * Coordinates a resource library of folders, files and thumbnails between an on-device repository
 * and a remote one, presenting both to callers as a single process-wide instance. Reads usually
 * try the local store first and fall back to the server, saving what the server returns so later
 * reads stay local. Writes such as move, copy and reorder go to the server first; only after its
 * success callback does the local store get updated and the caller notified. Thumbnails add a
 * third tier, an in-memory soft-reference cache keyed by resource id, checked before disk and
 * network.
 */
package com.lorbero.weblib.data.resource.source;

import android.graphics.Bitmap;
import android.util.Log;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.DaoSession;
import com.lorbero.weblib.bean.entity.User;
import com.lorbero.weblib.bean.entity.UserDao;
import com.lorbero.weblib.bean.response.resource.GetResourcesResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.data.resource.Node;
import com.lorbero.weblib.data.resource.NodeWrap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.query.QueryBuilder;

public class ResourceModel implements ResourceDataSource {

    private static final String TAG = "ResourceModel";

    private static ResourceModel instance = null;
    private final ResourceRemoteRepository remoteRepo;
    private final ResourceLocalRepository localRepo;
    /**
     * Resolved from the application object once, when the single instance is constructed.
     */
    DaoSession daoSession = WebLibApplication.getMyApplication().getDaoSession();
    private List<GetResourcesResponse.ResourceEntity> resourceList;
    private CompareTime compareTime;
    private List<com.lorbero.weblib.data.resource.Node> listnode = new ArrayList<>();
    private Bitmap bitmap;
    private boolean hasData;
    /**
     * Soft references let the garbage collector reclaim thumbnails under memory pressure, so a
     * present key can still yield null from get().
     */
    private HashMap<Integer, SoftReference<Bitmap>> imageCaches = new HashMap<>();
    /**
     * Static, so clear() does not reset it: a parentId recorded here makes later
     * mGetResources calls for that id return at once while its load is in progress.
     */
    private static Set<Integer> idSet = new HashSet<>();

    private ResourceModel(ResourceLocalRepository localRepository, ResourceRemoteRepository remoteRepository) {

        this.localRepo = localRepository;
        this.remoteRepo = remoteRepository;
    }

    /**
     * 获取缩略图
     */

    public void getThumbnail(final int id, final String name, final String path, final getImageCallback callback) {
        SoftReference<Bitmap> cachedRef = imageCaches.get(id);
        // A cleared soft reference is treated the same as a missing entry, so the image is
        // reloaded.
        Bitmap cachedBitmap = cachedRef != null ? cachedRef.get() : null;
        if (cachedBitmap != null) {
            //如果cache里面有,则直接调用
            callback.onImageLoaded(cachedBitmap);
        } else {
            localRepo.getImgLocal(getThumbName(name), path, new getImageCallback() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    imageCaches.put(id, new SoftReference<>(bitmap));
                    callback.onImageLoaded(bitmap);
                }

                @Override
                public void onNoImage() {
                    remoteRepo.getImgRemote(id, name, path, new getImageCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap) {
                            imageCaches.put(id, new SoftReference<>(bitmap));
                            localRepo.storeImage(getThumbName(name), path, bitmap);
                            callback.onImageLoaded(bitmap);
                        }

                        @Override
                        public void onNoImage() {
                            callback.onNoImage();
                        }
                    });
                }
            });
        }
    }


    @Override
    public String hasFile(int id) {
        return "";
    }


    @Override
    public void deleteFile(boolean isLocal, boolean isFolder, int id, String path, final DeleteFileCallback callback) {
        // A local-only delete touches just the device copy; otherwise the server delete is started
        // and the local copy is deleted too, both with the same callback.
        if (isLocal) {
            localRepo.deleteFile(true, isFolder, id, path, callback);
        } else {
            remoteRepo.deleteFileRemote(id, callback);
            localRepo.deleteFile(false, isFolder, id, path, callback);
        }
    }

    @Override
    public void createDir(int parentId, String parentIdName, int superCategory, NewFolderCallback callback) {
        remoteRepo.createDir(parentId, parentIdName, superCategory, callback);
    }


    /**
     * Lazily creates the single instance; once it exists, the repositories passed on later calls
     * are ignored until clear() sets it back to null.
     */
    public static ResourceModel getInstance(ResourceLocalRepository localRepository, ResourceRemoteRepository remoteRepository) {
        if (instance == null) {
            instance = new ResourceModel(localRepository, remoteRepository);
        }
        return instance;
    }


    /**
     * 获取文件夹信息
     */
    @Override
    public Observable<NodeWrap> getDir(int id) {
        return remoteRepo.remoteGetDir(id);
    }

    @Override
    public void clear() {
        remoteRepo.clear();
        // Dropping the instance makes the next getInstance call build a fresh model with whatever
        // repositories it is given.
        instance = null;
    }

    @Override
    public void storeNode(Node node, int order, String folderPath) {
        localRepo.storeNode(node, folderPath, order);
    }


    /**
     * Finds the stored user whose account and server id match the current server's saved account
     * and returns that user's personal group id. With no match, accounts.get(0) throws
     * IndexOutOfBoundsException; with several matches the first one in the query result is used.
     */
    @Override
    public int getPersonRepositoryRootId() {
        String s = WebLibApplication.getMyApplication().getCurrentServer().getSavedAccount();

        QueryBuilder<User> qb = WebLibApplication.getMyApplication().getDaoSession().getUserDao().queryBuilder();
        qb.where(UserDao.Properties.Account.eq(s), UserDao.Properties.ServerId.eq(WebLibApplication.getMyApplication().getCurrentServer().get_id()));
        List<User> accounts = qb.list();
        User account = accounts.get(0);

        return account.getPersonGroupId();
    }


    @Override
    public void moveResource(final int destGroupId, final int destParentId,
                             final List<Node> nodeList, final MoveOrCopyResourceCallback callback) {
        remoteRepo.moveResource(destGroupId, destParentId, nodeList, new MoveOrCopyResourceCallback() {
            @Override
            public void onSuccess(int destGroupId, int destParentId, List<Node> nodeList) {
                Log.e(TAG, "move resource on remote success");
                // The local store is updated only after the server confirms, so a failed remote
                // move leaves local data untouched.
                localRepo.moveResource(destGroupId, destParentId, nodeList);

                // The caller's Node objects are changed in place, so the list handed to onSuccess
                // already carries the new group and parent ids.
                for (Node node : nodeList) {
                    node.setGroupId(destGroupId);
                    node.setParentId(destParentId);
                }

                callback.onSuccess(destGroupId, destParentId, nodeList);

                compareTime = new CompareTime();
                // The comparison runs only when the two static timestamps in CompareTime differ.
                if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                    compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                }
            }

            @Override
            public void onFailed(String error) {
                Log.e(TAG, "move resource failed" + error);
                callback.onFailed(error);
            }
        });
    }


    @Override
    public void copyResource(int destGroupId, int destParentId, List<Node> nodeList, final MoveOrCopyResourceCallback callback) {
        remoteRepo.copyResource(destGroupId, destParentId, nodeList, new MoveOrCopyResourceCallback() {
            @Override
            public void onSuccess(int destGroupId, int destParentId, List<Node> nodeList) {
                callback.onSuccess(destGroupId, destParentId, nodeList);
                compareTime = new CompareTime();
                if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                    compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                }
            }

            @Override
            public void onFailed(String error) {
                Log.e(TAG, "copy resource failed" + error);
                callback.onFailed(error);
            }
        });
    }


    @Override
    public void modifyResourceOrder(List<Node> divNodeList, final ModifyResourceOrderCallback callback) {
        remoteRepo.modifyResourceOrder(divNodeList, new ModifyResourceOrderCallback() {
            @Override
            public void onSuccess(List<Node> nodeList) {
                // The local store receives the list before the priorities below are rewritten.
                localRepo.modifyResourceOrder(nodeList);
                // Priority becomes the list position: nodes [x, y, z] end up with priorities 0, 1
                // and 2.
                for (int i = 0; i < nodeList.size(); i++) {
                    nodeList.get(i).setPriority(i);
                }
                callback.onSuccess(nodeList);

                compareTime = new CompareTime();
                if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                    compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                }
            }

            @Override
            public void onFailed(String error) {
                Log.e(TAG, "fail to modify resource order. " + error);
                callback.onFailed(error);
            }
        });
    }

    @Override
    public boolean localHasFile(int id) {
        return ResourceLocalRepository.hasLocalResource(id);
    }

    @Override
    public Observable<Node> getResources(final boolean update, final int parentId, final String path) {
        if (update) {
            return remoteRepo.getResources(parentId)
                    .doOnNext(new Consumer<List<Node>>() {
                        @Override
                        public void accept(List<Node> nodeList) throws Exception {

                        }
                    })
                    .flatMap(new Function<List<Node>, Observable<Node>>() {
                        @Override
                        public Observable<Node> apply(List<Node> nodes) {
                            return Observable.fromIterable(nodes);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        // Without update, concat emits everything from the local source before subscribing to the
        // remote one, so cached nodes appear first and server nodes follow. For example, 3 local
        // nodes and 4 remote ones reach the subscriber as 7 items, local ones first. Remote lists
        // are saved locally before they are flattened. This branch has no observeOn, so items
        // arrive on a background thread.
        return Observable.concat(
                localRepo.getLocalResource(parentId),
                remoteRepo.getResources(parentId)
                        .doOnNext(new Consumer<List<Node>>() {
                            @Override
                            public void accept(List<Node> remoteList) throws Exception {
                                for (Node res : remoteList) {
                                    // Each node keeps its own priority as its stored order.
                                    localRepo.storeNode(res, path, res.getPriority());
                                }
                            }
                        }))
                .flatMap(new Function<List<Node>, Observable<Node>>() {
                    @Override
                    public Observable<Node> apply(List<Node> nodes) {
                        return Observable.fromIterable(nodes);
                    }
                })
                .subscribeOn(Schedulers.io());
    }
    @Override
    public void mGetResources(final int parentId, final String path,final Consumer<List<Node>> consumer) throws Exception{
        // A parentId is not loaded again while an earlier call for it is still in progress.
        if (idSet.contains(parentId)){
            return;
        }
        idSet.add(parentId);

        Log.d("下载下载", "mGetResources: Enter");
        List<Node> localList =  localRepo.getLocalResources(parentId);

        // An empty local list counts as not cached, so a folder with no children is fetched from
        // the server again each time.
        if (localList.size()!=0){
            // The id is released before the consumer runs, so the consumer may request the same
            // parentId again.
            idSet.remove(parentId);
            consumer.accept(localList);
        }else {
            remoteRepo.getResources(parentId).doOnNext(new Consumer<List<Node>>() {
                @Override
                public void accept(List<Node> nodeList) throws Exception {
                    for (Node res : nodeList) {
                        // Nodes are saved before the subscriber below sees them, so they are found
                        // locally on the next call.
                        localRepo.storeNode(res, path, res.getPriority());
                    }

                    Log.d("下载下载", "mGetResources:保存到本地 " );
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<Node>>() {
                @Override
                public void accept(List<Node> nodes) throws Exception {
                    Log.d("下载下载", "mGetResources:远端执行subscribe " );
                    idSet.remove(parentId);
                    consumer.accept(nodes);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Releasing the id on failure lets a later call for this parentId retry.
                    idSet.remove(parentId);
                    Log.e(TAG, "mGetResources failed", throwable);
                }
            });
        }
    }

    @Override
    public void storeNode(Node node, String path, int order) {
        localRepo.storeNode(node, path, order);
    }

    private String getThumbName(String realName) {
        String thumbName = "thumb_" + realName;
        return thumbName;
    }

    /**
     * Exactly one of the two methods is expected per request; getThumbnail chains its tiers
     * through nested implementations of this interface.
     */
    public interface getImageCallback {
        void onImageLoaded(Bitmap bitmap);

        void onNoImage();
    }
}
