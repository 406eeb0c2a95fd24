/*
 * Combines a remote and a local resource source behind one interface, keeping the local copy in
 * step with the server. Reads with a force flag go to the remote source and write their results
 * into the local source, while reads without it are served from the local source alone. Each write
 * runs on the remote source first and repeats the change locally only after the remote Completable
 * or Single succeeds, so a failed remote call leaves local data untouched. Paged resource lists
 * are folded into one list, and folders are walked recursively to list every descendant.
 */
package com.lorbero.weblib.data.resource.source;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.resource.NewNode;
import com.lorbero.weblib.data.resource.Resource;
import com.lorbero.weblib.data.resource.source.local.StorableResourceDataSource;
import com.lorbero.weblib.data.resource.source.local.StorableResourceDataSourceWithWatch;
import com.lorbero.weblib.data.resource.watch.Watch;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Singleton repository obtained through getInstance; every public method delegates to
 * mRemoteDataSource, mLocalDataSource or both.
 */
public class ResourceRepository implements ResourceDataSourceWithWatch {

    /**
     * Shared instance built by the first getInstance call; this class never resets it.
     */
    private static ResourceRepository INSTANCE = null;

    private String TAG = "ResourceRepository";

    /**
     * Page size used only by getResourcesWithReduce when paging through a folder during the
     * recursive walk.
     */
    private final static int PAGE_SIZE = 100;

    private ResourceDataSourceWithWatch mRemoteDataSource;
    /**
     * Local store that receives saved trees, resources, thumbnails and watch data, and is read
     * directly whenever no forced update is requested.
     */
    private StorableResourceDataSourceWithWatch mLocalDataSource;

    // Prevent direct instantiation.
    private ResourceRepository(@NonNull ResourceDataSourceWithWatch tasksRemoteDataSource,
                               @NonNull StorableResourceDataSourceWithWatch tasksLocalDataSource) {
        mRemoteDataSource = tasksRemoteDataSource;
        mLocalDataSource = tasksLocalDataSource;
    }

    public static ResourceRepository getInstance(@NonNull ResourceDataSourceWithWatch tasksRemoteDataSource,
                                          @NonNull StorableResourceDataSourceWithWatch tasksLocalDataSource) {
        // Only the first call builds the instance; later calls return it and ignore their
        // arguments, so different sources cannot be swapped in afterwards.
        if (INSTANCE == null) {
            INSTANCE = new ResourceRepository(tasksRemoteDataSource, tasksLocalDataSource);
        }
        return INSTANCE;
    }

    @Override
    public Observable<List<NewNode>> getTrees(final int categoryId, final String nodePath, @NonNull final ServerInfo serverInfo) {
        // A fresh helper per call collects this request's nodes; the same object serves as the
        // onNext consumer and the onComplete action.
        GetTreesHelper getTreesHelper = new GetTreesHelper(mLocalDataSource, categoryId, serverInfo);
        // Emissions pass through unchanged; the collected nodes are saved only on completion, so
        // an error before completion stores nothing locally.
        return mRemoteDataSource.getTrees(categoryId, nodePath, serverInfo).doOnNext(getTreesHelper).doOnComplete(getTreesHelper);
    }

    @Override
    public Observable<List<NewNode>> getTrees(int categoryId, final String nodePath, boolean forceUpdate, @NonNull ServerInfo serverInfo) {
        // True goes through the remote path above, which also refreshes the local copy; false
        // reads only the local store and never contacts the server.
        if (forceUpdate) {
            // 不用本地的数据源操作
            return getTrees(categoryId, nodePath, serverInfo);
        } else {
            // Respond immediately with cache if available
            return mLocalDataSource.getTrees(categoryId, nodePath, serverInfo);
        }
    }

    @Override
    public Observable<List<Resource>> getResources(int parentId, String parentPath, int pageSize, @NonNull ServerInfo serverInfo) {
        // The helper's apply passes each page on while merging it into the local store, and its
        // run saves all accumulated pages under parentId once the remote stream completes.
        GetResourcesHelper getResourcesHelper = new GetResourcesHelper(mLocalDataSource, parentId, serverInfo);
        return mRemoteDataSource.getResources(parentId, parentPath, pageSize, serverInfo).map(getResourcesHelper).doOnComplete(getResourcesHelper);
    }

    // 文件夹且不保存在本地
    @Override
    public Observable<List<Resource>> getResources(int parentId, String parentPath, int pageSize, boolean onlyRemoteFolder, @NonNull ServerInfo serverInfo) {
        // With onlyRemoteFolder true the remote result is returned with no local merge or save;
        // otherwise the caching path above is used.
        if (onlyRemoteFolder) {
            return mRemoteDataSource.getResources(parentId, parentPath, pageSize, true, serverInfo);
        } else {
            return getResources(parentId, parentPath, pageSize, serverInfo);
        }
    }

    @Override
    public Observable<List<Resource>> getResources(int parentId, String parentPath, int pageSize, boolean forceUpdate, boolean onlyRemoteFolder, @NonNull ServerInfo serverInfo) {
        // True falls through to the methods above, keeping onlyRemoteFolder; false reads the local
        // store with the same flag.
        if (forceUpdate) {
            Log.d(TAG, "BBBBBBBBBB");
            return getResources(parentId, parentPath, pageSize, onlyRemoteFolder, serverInfo);
        } else {
            return mLocalDataSource.getResources(parentId, parentPath, pageSize, onlyRemoteFolder, serverInfo);
        }
    }

    @Override
    public Completable modifyResourcesOrder(@NonNull final List<Resource> resources, @NonNull final ServerInfo serverInfo) {
        // The local reorder sits in doOnComplete, so it runs only after the server accepted the
        // new order; a remote error skips it.
        return mRemoteDataSource.modifyResourcesOrder(resources, serverInfo).doOnComplete(() -> mLocalDataSource.modifyResourcesOrderUnObservable(resources, serverInfo));
    }

    @Override
    public Completable moveResource(int groupId, int parentId, @NonNull Resource resource, @NonNull ServerInfo serverInfo) {
        // As with the other writes, the local move mirrors the remote one only after the remote
        // Completable completes.
        return mRemoteDataSource.moveResource(groupId, parentId, resource, serverInfo).doOnComplete(() -> mLocalDataSource.moveResourceUnObservable(groupId, parentId, resource, serverInfo));
    }

    @Override
    public Completable moveResources(int groupId, int parentId, @NonNull final List<Resource> resources, @NonNull ServerInfo serverInfo) {
        return mRemoteDataSource.moveResources(groupId, parentId, resources, serverInfo).doOnComplete(() -> mLocalDataSource.moveResourcesUnObservable(groupId, parentId, resources, serverInfo));
    }

    @Override
    public Completable copyResource(int groupId, int parentId, @NonNull Resource resource, @NonNull ServerInfo serverInfo) {
        return mRemoteDataSource.copyResource(groupId, parentId, resource, serverInfo).doOnComplete(() -> mLocalDataSource.copyResourceUnObservable(groupId, parentId, resource, serverInfo));
    }

    @Override
    public Completable copyResources(int groupId, int parentId, @NonNull List<Resource> resources, @NonNull ServerInfo serverInfo) {
        return mRemoteDataSource.copyResources(groupId, parentId, resources, serverInfo).doOnComplete(() -> mLocalDataSource.copyResourcesUnObservable(groupId, parentId, resources, serverInfo));
    }

    @Override
    public Completable deleteResource(@NonNull final Resource resource, @NonNull ServerInfo serverInfo) {
        return mRemoteDataSource.deleteResource(resource, serverInfo).doOnComplete(() -> mLocalDataSource.deleteResourceUnObservable(resource, serverInfo));
    }

    @Override
    public Completable deleteResource(@NonNull final Resource resource, boolean onlyDeleteLocal, @NonNull ServerInfo serverInfo) {
        // 只删除本地文件的对应项，不删除服务器的资源
        if (onlyDeleteLocal) {
            // No server call is made in this branch; the local source receives the same true flag.
            return mLocalDataSource.deleteResource(resource, true, serverInfo);
        } else {
            // The remote call is given false explicitly, and the local entry is removed only after
            // the server deletion succeeds.
            return mRemoteDataSource.deleteResource(resource, false, serverInfo).doOnComplete(() -> mLocalDataSource.deleteResourceUnObservable(resource, serverInfo));
        }
    }

    /**
     * The Resource emitted by the server, not the name passed in, is what gets added locally, and
     * only on success.
     */
    @Override
    public Single<Resource> createFolder(String name, int groupId, int parentId, @NonNull String nodePath, @NonNull ServerInfo serverInfo) {
        // 增加文件夹
        return mRemoteDataSource.createFolder(name, groupId, parentId, nodePath, serverInfo).doOnSuccess(resource -> mLocalDataSource.addResource(resource, serverInfo));
    }

    @Override
    public Observable<List<Resource>> getResourcesUnderFolder(Resource folder, ServerInfo serverInfo) {
        // 递归获取文件夹下的各个子孙节点的资源，组成一个超大的List
        if (folder.getType() == 2) {
            // Gathers every page of the folder into one list, then the flat-map function emits its
            // non-folder entries and recurses into each subfolder.
            return getResourcesWithReduce(folder.getId(), folder.getNodePath(), serverInfo).flatMapObservable(new GetResourcesUnderFolderFlatMapFunction(serverInfo, this));
        } else {
            // Any type other than 2 is rejected at call time, before a stream exists, so the
            // exception is thrown directly instead of being emitted as an error.
            throw new IllegalArgumentException("type of resource must be folder");
        }
    }

    @Override
    public Observable<SparseArray<String>> getThumbnails(List<Resource> images, ServerInfo serverInfo) {
        Log.d(TAG, "获取缩略图");
        // 从本地拿缩略图，如果统计不全，则从远程获取
        return mLocalDataSource.getThumbnails(images, serverInfo).flatMap(thumbnailMap -> {
            // 记录本地缺失缩略图的资源
            List<Resource> imagesWithoutThumbnails = new LinkedList<>();
            // The local lookup emits a SparseArray keyed by resource id; each image whose id maps
            // to null is queued for a remote fetch.
            for (Resource image : images) {
                if (thumbnailMap.get(image.getId()) == null) {
                    imagesWithoutThumbnails.add(image);
                }
            }
            // When the local map covers every image only it is emitted; otherwise it comes first
            // and remote results follow, so subscribers can receive several maps. For example, 5
            // images with 3 cached give the local map of 3 entries, then whatever the remote
            // source emits for the other 2.
            if (imagesWithoutThumbnails.isEmpty()) {
                return Observable.just(thumbnailMap);
            } else {
                return Observable.just(thumbnailMap).concatWith(getThumbnailsFromRemote(imagesWithoutThumbnails, serverInfo));
            }

        });
    }

    @Override
    public Completable modifyResourceInfo(int id, @NonNull String name, @NonNull String description, @NonNull ServerInfo serverInfo) {
        // The local name and description change only after the remote update completes.
        return mRemoteDataSource.modifyResourceInfo(id, name, description, serverInfo).doOnComplete(() -> mLocalDataSource.modifyResourceUnObservable(id, name, description, serverInfo));
    }

    @Override
    public Single<Integer> getWatchIdByGroupId(int groupId, boolean firstRequest, ServerInfo curServerInfo) {
        // True asks the server and stores the watch id for the group locally; false reads the
        // stored id. Both branches pass true on to the sources.
        if (firstRequest) {
            return mRemoteDataSource.getWatchIdByGroupId(groupId, true, curServerInfo).doOnSuccess(watchId -> mLocalDataSource.saveWatchStatus(groupId, watchId, curServerInfo));
        } else {
            return mLocalDataSource.getWatchIdByGroupId(groupId, true, curServerInfo);
        }
    }

    @Override
    public Completable addWatch(int groupId, ServerInfo serverInfo) {
        // Only the server is updated here; in this class local watch state is written by
        // getWatchIdByGroupId with firstRequest and by getWatches with forceUpdate.
        return mRemoteDataSource.addWatch(groupId, serverInfo);
    }

    @Override
    public Completable deleteWatch(int groupId, int watchId, ServerInfo curServerInfo) {
        // The local removal is keyed by groupId alone; watchId is used only for the remote call.
        return mRemoteDataSource.deleteWatch(groupId, watchId, curServerInfo).doOnComplete(() -> mLocalDataSource.deleteWatchUnObservable(groupId, curServerInfo));
    }

    @Override
    public Single<List<Watch>> getWatches(boolean forceUpdate, ServerInfo curServerInfo) {
        if (forceUpdate) {
            // The server list is first merged with locally held watch info, then doOnSuccess saves
            // the merged list before subscribers receive it.
            return mRemoteDataSource.getWatches(true, curServerInfo).map(watches -> {
                mLocalDataSource.mergeWatchInfo(watches, curServerInfo);
                return watches;
            }).doOnSuccess(watches -> mLocalDataSource.saveWatchData(watches, curServerInfo));
        } else {
            return mLocalDataSource.getWatches(true, curServerInfo);
        }
    }

    private Maybe<List<Resource>> getResourcesWithReduce(int parentId, @NonNull String parentPath, @NonNull ServerInfo serverInfo) {
        // Calls the caching overload with onlyRemoteFolder false, so pages are also stored
        // locally, and reduce appends each later page into the first list. Pages of 100, 100 and
        // 37 entries become one list of 237; a stream with no pages gives an empty Maybe, which
        // emits nothing downstream.
        return getResources(parentId, parentPath, PAGE_SIZE, false, serverInfo).reduce((resources, resources2) -> {
            resources.addAll(resources2);
            return resources;
        });
    }

    private Observable<SparseArray<String>> getThumbnailsFromRemote(@NonNull List<Resource> images, @NonNull ServerInfo serverInfo) {
        // Each remote map is handed to saveThumbnails as it passes, before reaching the
        // subscriber.
        return mRemoteDataSource.getThumbnails(images, serverInfo).doOnNext(thumbnailMap -> mLocalDataSource.saveThumbnails(thumbnailMap, serverInfo));
    }

    /**
     * Accumulates every node list of one remote tree stream and hands the whole set to the local
     * source when the stream completes.
     */
    private static class GetTreesHelper implements Consumer<List<NewNode>>, Action {

        private List<NewNode> nodes = new LinkedList<>();
        /**
         * Weak reference so the helper does not keep the local source reachable; once it is
         * cleared the save is skipped.
         */
        private WeakReference<StorableResourceDataSource> localResourceDataSource;
        private final int categoryId;
        private final ServerInfo serverInfo;

        GetTreesHelper(@NonNull StorableResourceDataSource localResourceDataSource, int categoryId, @NonNull ServerInfo serverInfo) {
            this.localResourceDataSource = new WeakReference<>(localResourceDataSource);
            this.categoryId = categoryId;
            this.serverInfo = serverInfo;
        }

        @Override
        public void run() {
            if (localResourceDataSource.get() != null) {
                localResourceDataSource.get().saveTrees(categoryId, nodes, serverInfo);
            }
            // Releases the collected nodes once they have been passed to saveTrees.
            nodes = null;
        }

        @Override
        public void accept(List<NewNode> newNodeList) {
            // Appends each emitted list, so nodes keep their arrival order across pages.
            nodes.addAll(newNodeList);
        }
    }

    /**
     * Per-request helper for getResources: as a map function it merges each page into the local
     * store and remembers it, and as a completion action it saves the remembered pages.
     */
    private static class GetResourcesHelper implements Function<List<Resource>, List<Resource>>, Action {

        private List<Resource> resources = new LinkedList<>();
        private WeakReference<StorableResourceDataSource> localResourceDataSource;
        private final int parentId;
        private final ServerInfo serverInfo;

        GetResourcesHelper(@NonNull StorableResourceDataSource localResourceDataSource, int parentId, @NonNull ServerInfo serverInfo) {
            this.localResourceDataSource = new WeakReference<>(localResourceDataSource);
            this.parentId = parentId;
            this.serverInfo = serverInfo;
        }

        @Override
        public void run() {
            Log.d("数据存入","当前资源线程是：" + Thread.currentThread().getName());
            if (localResourceDataSource.get() != null) {
                Log.d("标识","run被调用");
                localResourceDataSource.get().saveResources(parentId, resources, serverInfo);
            }
            // Releases the remembered pages after they have been passed to saveResources.
            resources = null;
        }


        @Override
        public List<Resource> apply(List<Resource> resourceList) {
            Log.d("数据仓库","当前资源线程是：" + Thread.currentThread().getName());
            // Pages are remembered and merged only while the local source is reachable; the
            // incoming list is returned unchanged either way, so downstream sees the same list
            // object.
            if (localResourceDataSource.get() != null) {
                Log.d("标识","apply被调用");
                resources.addAll(resourceList);
                localResourceDataSource.get().mergeResourceInfo(parentId, resourceList, serverInfo);
            }
            return resourceList;
        }
    }

    /**
     * Recursive flat-map step: splits a combined folder listing into plain entries and subfolders,
     * emits the plain entries, then appends each subfolder's flattened contents in order.
     */
    private static class GetResourcesUnderFolderFlatMapFunction implements Function<List<Resource>, Observable<List<Resource>>> {

        private final ServerInfo serverInfo;
        /**
         * Weak reference to the repository; if it has been cleared, subfolders are dropped and
         * only the current level's plain entries are emitted.
         */
        private WeakReference<ResourceRepository> resourceDataSource;

        GetResourcesUnderFolderFlatMapFunction(@NonNull ServerInfo serverInfo, @NonNull ResourceRepository resourceDataSource) {
            this.serverInfo = serverInfo;
            this.resourceDataSource = new WeakReference<>(resourceDataSource);
        }

        @Override
        public Observable<List<Resource>> apply(List<Resource> resources) {
            List<Resource> folders = new LinkedList<>();
            Iterator<Resource> iterator = resources.iterator();
            // Removes subfolders from the incoming list in place through the iterator, which
            // avoids ConcurrentModificationException; the trimmed list itself is what gets
            // emitted.
            while (iterator.hasNext()) {
                Resource resource = iterator.next();
                // 把Folder提出来之后单独处理
                if (resource.getType() == 2) {
                    iterator.remove();
                    folders.add(resource);
                }
            }
            // For a listing [a, F1, b, F2] this emits [a, b] first, then everything under F1, then
            // everything under F2, since concatWith subscribes to each source only after the
            // previous one completes.
            Observable<List<Resource>> resourcesObservable = Observable.just(resources);
            if (resourceDataSource.get() != null) {
                for (Resource folder : folders) {
                    // Passing this as the mapper applies the same split to each subfolder's
                    // listing, walking the tree depth first; each subfolder's stream is subscribed
                    // only when the concatenation reaches it.
                    resourcesObservable = resourcesObservable.concatWith(resourceDataSource.get().getResourcesWithReduce(folder.getId(), folder.getNodePath(), serverInfo).flatMapObservable(this));
                }
            }
            return resourcesObservable;
        }
    }
}
