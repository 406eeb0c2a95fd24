/*
 * Reads and changes a remote tree of groups, categories, folders, files and group watches through
 * Retrofit services, and turns the server replies into Category, Group, Resource and Watch objects
 * delivered as RxJava streams. Each call that reaches a server reads the static
 * LoginActivity.systemVersion at the moment it is made: below 5 it uses ResourceApiService or
 * WatchApiService, and from 5 up it uses NewResourceService or NewWatchApiService with the static
 * weiServicePressenter.token as an extra first argument. Apart from the tree and listing calls, a
 * reply whose code is not 200 (or that is not isSuccess) becomes an ErrorResponse carrying the
 * server's code and detail. Listing is paged by GetResourceFlatMapFunction, which chains page
 * requests until the total count is reached. getResourcesWithReduce joins those pages into one
 * list, and GetResourcesUnderFolderFlatMapFunction uses it to walk subfolders recursively, while
 * MyUtil builds the services and converts entities.
 */
package com.lorbero.weblib.data.resource.source.remote;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;

import com.lorbero.weblib.api.NewResourceService;
import com.lorbero.weblib.api.NewWatchApiService;
import com.lorbero.weblib.api.ResourceApiService;
import com.lorbero.weblib.api.WatchApiService;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.bean.response.resource.GetResourcesResponse;
import com.lorbero.weblib.bean.response.resource.GetThumbnailResponse;
import com.lorbero.weblib.bean.response.resource.GetTreesResponse;
import com.lorbero.weblib.bean.response.watch.GetWatchesResponse;
import com.lorbero.weblib.data.common.ErrorResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.data.resource.Category;
import com.lorbero.weblib.data.resource.Group;
import com.lorbero.weblib.data.resource.NewNode;
import com.lorbero.weblib.data.resource.Resource;
import com.lorbero.weblib.data.resource.source.ResourceDataSourceWithWatch;
import com.lorbero.weblib.data.resource.watch.Watch;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.utils.RetrofitUtils;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ResourceRemoteRepository implements ResourceDataSourceWithWatch {
    /**
     * Used as both width and height of each thumbnail request in getThumbnails, so every thumbnail
     * is asked for at 128 by 128.
     */
    private static final int THUMBNAIL_SIZE = 128;
    /**
     * Quality setting sent with every thumbnail request, next to the size.
     */
    private static final int THUMBNAIL_QUALITY = 90;
    /**
     * Page size only for getResourcesWithReduce, which walks whole folders; callers of the public
     * getResources pass their own pageSize.
     */
    private static final int PAGE_SIZE = 100;
    private String TAG="ResourceRemoteRepository";

    /**
     * Created eagerly when the class loads; with the private constructor below, getInstance is the
     * only way to obtain the repository. GetResourcesUnderFolderFlatMapFunction receives this
     * instance to request subfolder pages.
     */
    private static final ResourceRemoteRepository INSTANCE = new ResourceRemoteRepository();
    private CompareTime compareTime;

    private ResourceRemoteRepository() {}

    public static ResourceRemoteRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Lists the direct children of a group as two emissions, the categories first and then the
     * subgroups, each list empty when the server sends null for it. Each entity's order is set to
     * its 1-based position in its own list before conversion, so three categories and two groups
     * get orders 1, 2, 3 and then 1, 2. The reply code is not checked here.
     */
    @Override
    public Observable<List<NewNode>> getTrees(int groupId, @NonNull String nodePath,@NonNull ServerInfo curServerInfo) {
        // Chosen on every call from the static version, so a change of version takes effect on the
        // next call without recreating the repository.
        if (LoginActivity.systemVersion < 5){
            return MyUtil.getResourceApiService(curServerInfo)
                    .getTrees(groupId, false, false)
                    .flatMapObservable(getTreesResponse -> {
                        List<NewNode> nodes = new LinkedList<>();
                        List<GetTreesResponse.CategoryEntity> categories = getTreesResponse.getCategory();
                        if (categories != null) {
                            int i = 1;
                            for (GetTreesResponse.CategoryEntity categoryEntity : categories) {
                                // Set on the entity before conversion because
                                // convertCategoryEntityToCategory reads getOrder() from it.
                                categoryEntity.setOrder(i++);
                                nodes.add(MyUtil.convertCategoryEntityToCategory(categoryEntity, groupId, nodePath));
                            }
                        }
                        List<GetTreesResponse.GroupEntity> groups = getTreesResponse.getGroup();
                        List<NewNode> groups1 = new LinkedList<>();
                        if (groups != null) {
                            int i = 1;
                            for (GetTreesResponse.GroupEntity groupEntity : groups) {
                                groupEntity.setOrder(i++);
                                groups1.add(MyUtil.convertGroupEntityToGroup(groupEntity, groupId, nodePath));
                            }
                        }
                       // just with two arguments emits the category list, then the group list,
                       // then completes; a subscriber that wants one list must combine the two
                       // emissions.
                       return Observable.just(nodes, groups1);
                    });
        }else {
            // Same conversion as the branch above; only the service and the token argument differ,
            // so a change to one branch usually needs the same change here.
            return MyUtil.getNewResourceService(curServerInfo)
                    .getTrees(weiServicePressenter.token,groupId, false, false)
                    .flatMapObservable(getTreesResponse -> {
                        List<NewNode> nodes = new LinkedList<>();
                        List<GetTreesResponse.CategoryEntity> categories = getTreesResponse.getCategory();
                        if (categories != null) {
                            int i = 1;
                            for (GetTreesResponse.CategoryEntity categoryEntity : categories) {
                                categoryEntity.setOrder(i++);
                                nodes.add(MyUtil.convertCategoryEntityToCategory(categoryEntity, groupId, nodePath));
                            }
                        }
                        List<GetTreesResponse.GroupEntity> groups = getTreesResponse.getGroup();
                        List<NewNode> groups1 = new LinkedList<>();
                        if (groups != null) {
                            int i = 1;
                            for (GetTreesResponse.GroupEntity groupEntity : groups) {
                                groupEntity.setOrder(i++);
                                groups1.add(MyUtil.convertGroupEntityToGroup(groupEntity, groupId, nodePath));
                            }
                        }
                        return Observable.just(nodes, groups1);
                    });
        }

    }

    /**
     * loadChildren is not used; the result is the same as the three-argument overload.
     */
    @Override
    public Observable<List<NewNode>> getTrees(int groupId, @NonNull String nodePath, boolean loadChildren, @NonNull ServerInfo curServerInfo) {
        return getTrees(groupId,nodePath,curServerInfo);
    }

    /**
     * Delegates with onlyDir false, so folders and files both come back.
     */
    @Override
    public Observable<List<Resource>> getResources(int parentId, @NonNull String nodePath, int pageSize, @NonNull ServerInfo curServerInfo) {
        return getResources(parentId,nodePath,pageSize,false,curServerInfo);
    }
    /**
     * Emits one list per server page, in page order. The first page is always requested with
     * offset 0. Later pages are requested inside GetResourceFlatMapFunction through the same
     * service as the first.
     */
    @Override
    public Observable<List<Resource>> getResources(int parentId,@NonNull String nodePath,int pageSize,boolean onlyDir,@NonNull ServerInfo curServerInfo) {
        // Built for both branches because GetResourceFlatMapFunction's constructor takes the
        // ResourceApiService as @NonNull; on version 5 and up it is passed along, but the non-null
        // new service takes precedence when later pages are requested.
        ResourceApiService resourceApiService=MyUtil.getResourceApiService(curServerInfo);
        Log.d(TAG,"System版本为"+LoginActivity.systemVersion);
        if (LoginActivity.systemVersion<5){
            return resourceApiService
                    .getResources(parentId, pageSize, 0)
                    .flatMapObservable(new GetResourceFlatMapFunction(parentId, pageSize, nodePath,onlyDir, resourceApiService, null));
        }else {
            return MyUtil.getNewResourceService(curServerInfo)
                    .getResources(weiServicePressenter.token,parentId, pageSize, 0)
                    .flatMapObservable(new GetResourceFlatMapFunction(parentId, pageSize, nodePath,onlyDir, resourceApiService, MyUtil.getNewResourceService(curServerInfo)));
        }

    }

    /**
     * refresh is not used; this overload behaves exactly like the one taking only onlyDir.
     */
    @Override
    public Observable<List<Resource>> getResources(int parentId,@NonNull String nodePath,int pageSize,boolean refresh,boolean onlyDir,@NonNull ServerInfo curServerInfo) {
        return getResources(parentId,nodePath,pageSize,onlyDir,curServerInfo);
    }


    /**
     * Sends the ids in list order together with positions 1 to n, so the list index alone decides
     * the new order. For resources with ids 7, 3 and 9 the request carries ids [7, 3, 9] and
     * orders [1, 2, 3]. An empty list sends two empty arrays.
     */
    @Override
    public Completable modifyResourcesOrder(List<Resource> resourceOrder,ServerInfo curServerInfo) {
        int[] resourceIdsOrder = MyUtil.getIdArrayFromResourceList(resourceOrder);
        int[] resourceOrders = new int[resourceIdsOrder.length];
        for (int i = 0; i < resourceOrders.length; i++) {
            resourceOrders[i] = i + 1;
        }
        if (LoginActivity.systemVersion<5){
            return MyUtil.getResourceApiService(curServerInfo)
                    .modifyResourceOrder(resourceIdsOrder, resourceOrders)
                    .flatMapCompletable(response -> {
                        // Only code 200 counts as success; any other code fails the Completable
                        // with an ErrorResponse holding the server's code and detail.
                        if (response.getCode() == 200) {
                            return Completable.complete();
                        } else {
                            return Completable.error(new ErrorResponse(response.getCode(), response.getDetail()));
                        }
                    });
        }else {
            return MyUtil.getNewResourceService(curServerInfo)
                    .modifyResourceOrder(weiServicePressenter.token,resourceIdsOrder, resourceOrders)
                    .flatMapCompletable(response -> {
                        if (response.getCode() == 200) {
                            return Completable.complete();
                        } else {
                            return Completable.error(new ErrorResponse(response.getCode(), response.getDetail()));
                        }
                    });
        }

    }


    /**
     * Wraps the one resource in a singleton list so single and batch moves share one request path.
     */
    @Override
    public Completable moveResource(int targetGroupId, int targetParentId, Resource resource,ServerInfo curServerInfo) {
        return moveResources(targetGroupId, targetParentId, Collections.singletonList(resource),curServerInfo);
    }

    /**
     * All ids go in one request, in list order; one non-200 reply fails the whole move, with no
     * result per item.
     */
    @Override
    public Completable moveResources(int targetGroupId, int targetParentId, List<Resource> resources,ServerInfo curServerInfo) {
        if (LoginActivity.systemVersion<5){
            return MyUtil.getResourceApiService(curServerInfo)
                    .moveResource(targetGroupId, targetParentId, MyUtil.getIdArrayFromResourceList(resources))
                    .flatMapCompletable(response -> {
                        if (response.getCode() == 200) {
                            return Completable.complete();
                        } else {
                            return Completable.error(new ErrorResponse(response.getCode(), response.getDetail()));
                        }
                    });
        }else {
            return MyUtil.getNewResourceService(curServerInfo)
                    .moveResource(weiServicePressenter.token,targetGroupId, targetParentId, MyUtil.getIdArrayFromResourceList(resources))
                    .flatMapCompletable(response -> {
                        if (response.getCode() == 200) {
                            return Completable.complete();
                        } else {
                            return Completable.error(new ErrorResponse(response.getCode(), response.getDetail()));
                        }
                    });
        }
    }

    /**
     * Same wrapping as moveResource, reusing the batch copy request.
     */
    @Override
    public Completable copyResource(int targetGroupId, int targetParentId, Resource resource,ServerInfo curServerInfo) {
        return copyResources(targetGroupId, targetParentId, Collections.singletonList(resource),curServerInfo);
    }

    /**
     * Mirrors moveResources but calls copyResource; the target group and parent ids are sent as
     * given, with no checks here.
     */
    @Override
    public Completable copyResources(int targetGroupId, int targetParentId, List<Resource> resources,ServerInfo curServerInfo) {
        if (LoginActivity.systemVersion<5){
            return MyUtil.getResourceApiService(curServerInfo)
                    .copyResource(targetGroupId, targetParentId, MyUtil.getIdArrayFromResourceList(resources))
                    .flatMapCompletable(response -> {
                        if (response.getCode() == 200) {
                            return Completable.complete();
                        } else {
                            return Completable.error(new ErrorResponse(response.getCode(), response.getDetail()));
                        }
                    });
        }else {
            return MyUtil.getNewResourceService(curServerInfo)
                    .copyResource(weiServicePressenter.token,targetGroupId, targetParentId, MyUtil.getIdArrayFromResourceList(resources))
                    .flatMapCompletable(response -> {
                        if (response.getCode() == 200) {
                            return Completable.complete();
                        } else {
                            return Completable.error(new ErrorResponse(response.getCode(), response.getDetail()));
                        }
                    });
        }

    }

    /**
     * Deletes by calling the server's recycleResource with only the resource id; no other field of
     * the resource is sent.
     */
    @Override
    public Completable deleteResource(Resource resource,ServerInfo curServerInfo) {
        if (LoginActivity.systemVersion<5){
            return MyUtil.getResourceApiService(curServerInfo)
                    .recycleResource(resource.getId())
                    .flatMapCompletable(response -> {
                        if (response.getCode() == 200) {
                            return Completable.complete();
                        } else {
                            return Completable.error(new ErrorResponse(response.getCode(), response.getDetail()));
                        }
                    });
        }else {
            return MyUtil.getNewResourceService(curServerInfo)
                    .recycleResource(weiServicePressenter.token,resource.getId())
                    .flatMapCompletable(response -> {
                        if (response.getCode() == 200) {
                            return Completable.complete();
                        } else {
                            return Completable.error(new ErrorResponse(response.getCode(), response.getDetail()));
                        }
                    });
        }

    }

    /**
     * With removeCache false this is the plain deleteResource call.
     */
    @Override
    public Completable deleteResource(Resource resource, boolean removeCache,ServerInfo curServerInfo) {
        if (removeCache) {
            return null;
        } else {
            return deleteResource(resource,curServerInfo);
        }
    }

    /**
     * The returned folder is built from the server reply, not from the arguments: id, display
     * name, description, owner flag and creation date come from createDirResponse, and its path is
     * nodePath plus the separator plus the returned display name, so "/docs" and "Reports" give
     * "/docs/Reports". Priority is fixed at 0. A non-200 code is thrown inside map, which RxJava
     * delivers to the subscriber as onError of the Single.
     */
    @Override
    public Single<Resource> createFolder(String folderName, int groupId, int parentId, String nodePath,ServerInfo curServerInfo) {
        if (LoginActivity.systemVersion<5){
            return MyUtil.getResourceApiService(curServerInfo)
                    .createDir(groupId, folderName, parentId)
                    .map(createDirResponse -> {
                        if (createDirResponse.getCode() == 200) {
                            return Resource.newFolderInstance(createDirResponse.getId(),
                                    createDirResponse.getDisplayName(),
                                    createDirResponse.getDesc(),
                                    nodePath + File.separatorChar + createDirResponse.getDisplayName(),
                                    parentId,
                                    0,
                                    groupId,
                                    createDirResponse.isOwner(),
                                    createDirResponse.getCreationDate()
                            );
                        } else {
                            throw new ErrorResponse(createDirResponse.getCode(), createDirResponse.getDetail());
                        }
                    });
        }else {
            return MyUtil.getNewResourceService(curServerInfo)
                    .createDir(weiServicePressenter.token,groupId, folderName, parentId)
                    .map(createDirResponse -> {
                        if (createDirResponse.getCode() == 200) {
                            return Resource.newFolderInstance(createDirResponse.getId(),
                                    createDirResponse.getDisplayName(),
                                    createDirResponse.getDesc(),
                                    nodePath + File.separatorChar + createDirResponse.getDisplayName(),
                                    parentId,
                                    0,
                                    groupId,
                                    createDirResponse.isOwner(),
                                    createDirResponse.getCreationDate()
                            );
                        } else {
                            throw new ErrorResponse(createDirResponse.getCode(), createDirResponse.getDetail());
                        }
                    });
        }

    }

    /**
     * The type check runs when the method is called, not on subscription, so a non-folder throws
     * IllegalArgumentException straight to the caller. The folder's pages are first joined into
     * one list, then the function splits out the subfolders and descends into each one.
     */
    @Override
    public Observable<List<Resource>> getResourcesUnderFolder(Resource resource,ServerInfo curServerInfo) {
        if (resource.getType() != 2) {
            throw new IllegalArgumentException("type of resource must be folder");
        } else {
            return getResourcesWithReduce(resource.getId(), resource.getNodePath(),curServerInfo)
                    .flatMapObservable(new GetResourcesUnderFolderFlatMapFunction(curServerInfo,this));
        }
    }

    /**
     * Asks for thumbnails of all given resources in one request and folds the reply into one
     * SparseArray from resource id to thumbnail URL, emitted once.
     */
    @Override
    public Observable<SparseArray<String>> getThumbnails(List<Resource> resources,ServerInfo curServerInfo) {
        Log.d(TAG,"获取缩略图");
        int[] ids = MyUtil.getIdArrayFromResourceList(resources);
        if (LoginActivity.systemVersion<5){
            Log.d(TAG,"我要获取缩略图");
            Log.d("缩略图线程","当前检网络请求线程是："+Thread.currentThread().getName());
            return MyUtil.getResourceApiService(curServerInfo)
                    .getThumbnail(ids, THUMBNAIL_SIZE, THUMBNAIL_SIZE, THUMBNAIL_QUALITY)
                    .flatMapObservable(new Function<GetThumbnailResponse[], ObservableSource<GetThumbnailResponse>>() {
                        @Override
                        public Observable<GetThumbnailResponse> apply(GetThumbnailResponse[] getThumbnailResponses) throws Exception {
                            // An empty reply becomes an empty stream, and reduce then emits its
                            // seed, so the caller gets an empty SparseArray rather than an error.
                            if (getThumbnailResponses.length == 0) {
                                return Observable.empty();
                            } else if (getThumbnailResponses[0].getCode() == 200) {
                                return Observable.fromArray(getThumbnailResponses);
                            } else {
                                throw new ErrorResponse(getThumbnailResponses[0].getCode(), getThumbnailResponses[0].getDetail());
                            }
                        }
                    })
                    .reduce(new SparseArray<String>(), new BiFunction<SparseArray<String>, GetThumbnailResponse, SparseArray<String>>() {
                        @Override
                        public SparseArray<String> apply(SparseArray<String> stringSparseArray, GetThumbnailResponse getThumbnailResponse) throws Exception {
                            // An entry with an id already present overwrites the earlier URL, so
                            // the last one in the reply wins.
                            stringSparseArray.put(getThumbnailResponse.getId(), getThumbnailResponse.getThumbUrl());
                            return stringSparseArray;
                        }
                    })
                    .toObservable();
        }else {
            return MyUtil.getNewResourceService(curServerInfo)
                    .getThumbnail(weiServicePressenter.token,ids, THUMBNAIL_SIZE, THUMBNAIL_SIZE, THUMBNAIL_QUALITY)
                    .flatMapObservable(new Function<GetThumbnailResponse[], ObservableSource<GetThumbnailResponse>>() {
                        @Override
                        public Observable<GetThumbnailResponse> apply(GetThumbnailResponse[] getThumbnailResponses) throws Exception {
                            if (getThumbnailResponses.length == 0) {
                                return Observable.empty();
                            } else if (getThumbnailResponses[0].getCode() == 200) {
                                return Observable.fromArray(getThumbnailResponses);
                            } else {
                                throw new ErrorResponse(getThumbnailResponses[0].getCode(), getThumbnailResponses[0].getDetail());
                            }
                        }
                    })
                    .reduce(new SparseArray<String>(), new BiFunction<SparseArray<String>, GetThumbnailResponse, SparseArray<String>>() {
                        @Override
                        public SparseArray<String> apply(SparseArray<String> stringSparseArray, GetThumbnailResponse getThumbnailResponse) throws Exception {
                            stringSparseArray.put(getThumbnailResponse.getId(), getThumbnailResponse.getThumbUrl());
                            return stringSparseArray;
                        }
                    })
                    .toObservable();
        }

    }

    /**
     * Success here is judged by isSuccess() on the reply instead of comparing the code with 200;
     * the failure path still wraps the code and detail.
     */
    @Override
    public Completable modifyResourceInfo(int resourceId, @NonNull String displayName, @NonNull String desc,@NonNull ServerInfo curServerInfo) {
        if (LoginActivity.systemVersion<5){
            return MyUtil.getResourceApiService(curServerInfo).modifyResource(resourceId, displayName, desc).flatMapCompletable(modifyResourceResponse -> {
                if (modifyResourceResponse.isSuccess()) {
                    return Completable.complete();
                } else {
                    return Completable.error(new ErrorResponse(modifyResourceResponse.getCode(), modifyResourceResponse.getDetail()));
                }
            });
        }else {
            return MyUtil.getNewResourceService(curServerInfo).modifyResource(weiServicePressenter.token,resourceId, displayName, desc).flatMapCompletable(modifyResourceResponse -> {
                if (modifyResourceResponse.isSuccess()) {
                    return Completable.complete();
                } else {
                    return Completable.error(new ErrorResponse(modifyResourceResponse.getCode(), modifyResourceResponse.getDetail()));
                }
            });
        }

    }

    /**
     * refresh is not used. On code 200 the Single yields the watch id for the group; other codes
     * are thrown inside map and reach the subscriber as onError.
     */
    @Override
    public Single<Integer> getWatchIdByGroupId(int targetGroupId, boolean refresh,ServerInfo curServerInfo) {
        if (LoginActivity.systemVersion<5){
            return MyUtil.getWatchApiService(curServerInfo).getWatchIdByGroupId(targetGroupId).map(getWatchIdResponse -> {
                if (getWatchIdResponse.getCode() == 200) {
                    return getWatchIdResponse.getWatchId();
                } else {
                    throw new ErrorResponse(getWatchIdResponse.getCode(), getWatchIdResponse.getDetail());
                }
            });
        }else {
            return MyUtil.getNewWatchApiService(curServerInfo).getWatchIdByGroupId(weiServicePressenter.token,targetGroupId).map(getWatchIdResponse -> {
                if (getWatchIdResponse.getCode() == 200) {
                    return getWatchIdResponse.getWatchId();
                } else {
                    throw new ErrorResponse(getWatchIdResponse.getCode(), getWatchIdResponse.getDetail());
                }
            });
        }

    }

    /**
     * Watches the group by sending its id with the literal type "group".
     */
    @Override
    public Completable addWatch(int targetGroupId, ServerInfo curServerInfo) {
        if (LoginActivity.systemVersion<5){
            return MyUtil.getWatchApiService(curServerInfo).addWatch(targetGroupId, "group").flatMapCompletable(addWatchResponse -> {
                if (addWatchResponse.getCode() == 200) {
                    return Completable.complete();
                } else {
                    return Completable.error(new ErrorResponse(addWatchResponse.getCode(), addWatchResponse.getDetail()));
                }
            });
        }else {
            return MyUtil.getNewWatchApiService(curServerInfo).addWatch(weiServicePressenter.token,targetGroupId, "group").flatMapCompletable(addWatchResponse -> {
                if (addWatchResponse.getCode() == 200) {
                    return Completable.complete();
                } else {
                    return Completable.error(new ErrorResponse(addWatchResponse.getCode(), addWatchResponse.getDetail()));
                }
            });
        }

    }

    /**
     * Only watchId and the type "group" reach the server; targetGroupId is accepted but not sent.
     */
    @Override
    public Completable deleteWatch(int targetGroupId, int watchId,ServerInfo curServerInfo) {
        if (LoginActivity.systemVersion<5){
            return MyUtil.getWatchApiService(curServerInfo).deleteWatch(watchId, "group").flatMapCompletable(deleteWatchResponse -> {
                if (deleteWatchResponse.getCode() == 200) {
                    return Completable.complete();
                } else {
                    return Completable.error(new ErrorResponse(deleteWatchResponse.getCode(), deleteWatchResponse.getDetail()));
                }
            });
        }else {
            return MyUtil.getNewWatchApiService(curServerInfo).deleteWatch(weiServicePressenter.token,watchId, "group").flatMapCompletable(deleteWatchResponse -> {
                if (deleteWatchResponse.getCode() == 200) {
                    return Completable.complete();
                } else {
                    return Completable.error(new ErrorResponse(deleteWatchResponse.getCode(), deleteWatchResponse.getDetail()));
                }
            });
        }

    }

    /**
     * refresh is not used. A null watch list in a 200 reply gives an empty list, not an error, and
     * the entries keep the server's order.
     */
    @Override
    public Single<List<Watch>> getWatches(boolean refresh,ServerInfo curServerInfo) {
        if (LoginActivity.systemVersion<5){
            return MyUtil.getWatchApiService(curServerInfo).getWatches().map(getWatchesResponse -> {
                if (getWatchesResponse.getCode() == 200) {
                    List<Watch> watches = new LinkedList<>();
                    if (getWatchesResponse.getWatches() != null) {
                        for (GetWatchesResponse.WatchEntity watchEntity : getWatchesResponse.getWatches()) {
                            watches.add(MyUtil.convertWatchEntityToWatch(watchEntity));
                        }

                        // Each watch name is logged only on the pre-5 branch.
                        for (int i=0;i<watches.size();i++){
                            Log.d(TAG,"收藏的名称是："+watches.get(i).getDisplayName());
                        }

                    }
                    return watches;
                } else {
                    throw new ErrorResponse(getWatchesResponse.getCode(), getWatchesResponse.getDetail());
                }
            });
        }else {
            return MyUtil.getNewWatchApiService(curServerInfo).getWatches(weiServicePressenter.token).map(getWatchesResponse -> {
                if (getWatchesResponse.getCode() == 200) {
                    List<Watch> watches = new LinkedList<>();
                    if (getWatchesResponse.getWatches() != null) {
                        for (GetWatchesResponse.WatchEntity watchEntity : getWatchesResponse.getWatches()) {
                            watches.add(MyUtil.convertWatchEntityToWatch(watchEntity));
                        }
                    }
                    return watches;
                } else {
                    throw new ErrorResponse(getWatchesResponse.getCode(), getWatchesResponse.getDetail());
                }
            });
        }

    }

    /**
     * Collapses every page of a folder into one list by appending each later page to the first
     * page's list, so pages of 100, 100 and 37 entries give one list of 237 in server order.
     * reduce without a seed yields a Maybe; because every GetResourceFlatMapFunction chain emits
     * at least one list, the Maybe carries a value unless a request fails.
     */
    private Maybe<List<Resource>> getResourcesWithReduce(int id, @NonNull String parentPath,@NonNull ServerInfo curServerInfo) {
        return getResources(id, parentPath, PAGE_SIZE,false,curServerInfo)
                .reduce(new BiFunction<List<Resource>, List<Resource>, List<Resource>>() {
                    @Override
                    public List<Resource> apply(List<Resource> resources, List<Resource> resources2) throws Exception {
                        resources.addAll(resources2);
                        return resources;
                    }
                }); // 一直取到取不到为止
    }

    /**
     * Turns one page reply into an Observable of that page's resources and, while entries remain,
     * chains the next page request back into itself. The instance keeps the running offset and
     * priority across pages, so one instance belongs to one paging chain; getResources creates a
     * fresh one per call. Pages come out in order because concatWith subscribes to the next
     * request only after the current page has been emitted.
     */
    private static class GetResourceFlatMapFunction implements Function<GetResourcesResponse, Observable<List<Resource>>> {

        private final int parentId;
        private final int pageSize;
        private final String parentPath;
        /**
         * Offset for the next request: the number of raw entries received so far over all pages.
         */
        private int count = 0;
        /**
         * Next priority to hand out; it carries across pages, so with pageSize 100 the second page
         * starts at 101. It is incremented before the onlyDir filter, so a skipped entry still
         * uses up a number.
         */
        private int priority = 1;
        /**
         * Service for later pages when newApiService is null; dropped by destroy() once paging
         * ends.
         */
        private ResourceApiService apiService;
        /** The token service of system version 5 and up; null below 5. */
        private NewResourceService newApiService;
        /**
         * When true, only entries whose type string is "1" are kept.
         */
        private final boolean onlyDir;


        GetResourceFlatMapFunction(int parentId, int pageSize, @NonNull String parentPath,boolean onlyDir, @NonNull ResourceApiService apiService, NewResourceService newApiService) {
            this.parentId = parentId;
            this.pageSize = pageSize;
            this.parentPath = parentPath;
            this.apiService = apiService;
            this.newApiService = newApiService;
            this.onlyDir=onlyDir;
        }

        @Override
        public Observable<List<Resource>> apply(GetResourcesResponse getResourcesResponse) {
            List<Resource> resources = new LinkedList<>();
            // A total count of 0 ends paging at once with an empty list, without looking at the
            // entity list.
            if (getResourcesResponse.getTotalCount() != 0) {
                List<GetResourcesResponse.ResourceEntity> resourceEntities = getResourcesResponse.getResources();
                if (resourceEntities != null) {
                    for (GetResourcesResponse.ResourceEntity resourceEntity : resourceEntities) {
                        resourceEntity.setPriority(priority++);
                        // Type "1" is the folder type: convertResourceEntityToResource builds a
                        // folder for exactly that value.
                        if (onlyDir && !("1".equals(resourceEntity.getType()))){
                            continue;
                        }
                        // parentId and parentPath are the listed folder's, so each child's path is
                        // parentPath plus the separator plus its display name.
                        resources.add(MyUtil.convertResourceEntityToResource(resourceEntity, parentId, parentPath));
                    }
                }
                // count is the server's offset, so entries skipped by onlyDir count too.
                count += resourceEntities == null ? 0 : resourceEntities.size();
                // Paging also stops when a page brought no entries. A server that keeps
                // returning empty pages below totalCount cannot cause an endless chain.
                if (resourceEntities != null && !resourceEntities.isEmpty() && count < getResourcesResponse.getTotalCount()) { // 表示之后数量还很多，需要继续请求
                    // Emits this page first, then the next request runs at offset count and its
                    // reply passes through this same instance. With totalCount 250 and pageSize
                    // 100 the offsets are 0, 100 and 200; after the third page count is 250 and
                    // the chain ends.
                    return Observable.just(resources)
                            .concatWith((newApiService != null ? newApiService.getResources(weiServicePressenter.token, parentId, pageSize, count)
                                    : apiService.getResources(parentId, pageSize, count)).flatMapObservable(this));
                } else {
                    // No further page follows, so the reference to the old service is dropped.
                    destroy();
                    return Observable.just(resources);
                }
            } else {
                destroy();

                return Observable.just(resources);
            }
        }

        /**
         * Drops the reference to the old service once the chain has no more pages to request.
         */
        private void destroy() {
            apiService = null;
        }
    }

    /**
     * Flattens a folder's whole subtree into a stream of lists, depth first: each call emits the
     * non-folder entries of one folder, then, for each subfolder in list order, everything under
     * that subfolder. Folder entries are never emitted themselves, and a folder holding only
     * subfolders still emits an empty list. The repository is held through a WeakReference.
     */
    private static class GetResourcesUnderFolderFlatMapFunction implements
            Function<List<Resource>, Observable<List<Resource>>> {

        private WeakReference<ResourceRemoteRepository> resourceDataSource;
        private final ServerInfo serverInfo;

        GetResourcesUnderFolderFlatMapFunction(@NonNull ServerInfo serverInfo,@NonNull ResourceRemoteRepository resourceDataSource) {
            this.serverInfo = serverInfo;
            this.resourceDataSource = new WeakReference<>(resourceDataSource);
        }


        @Override
        public Observable<List<Resource>> apply(List<Resource> subResources) throws Exception {
            List<Resource> subFolders = new LinkedList<>();
            Iterator<Resource> iterator = subResources.iterator();
            while (iterator.hasNext()) {
                Resource childResource = iterator.next();
                // Type 2 marks a folder, matching the check in getResourcesUnderFolder.
                if (childResource .getType() == 2) {
                    // Removing through the iterator edits the incoming list in place; that same
                    // list is the one emitted below, now without folders.
                    iterator.remove();
                    subFolders.add(childResource);
                }
            }
            Observable<List<Resource>> result = Observable.just(subResources);
            // When the reference has been cleared, the subfolders collected above are dropped and
            // only this level's entries are emitted.
            if (resourceDataSource .get() != null) {
                for (Resource folder : subFolders) {
                    // Each subfolder's pages are joined by getResourcesWithReduce and fed back
                    // into this same function, one level deeper; concatWith keeps each subtree's
                    // output after everything before it. For a folder with file a and subfolders X
                    // (holding file b) and Y (holding file c), the emissions are [a], [b], [c].
                    result = result.concatWith(resourceDataSource .get()
                            .getResourcesWithReduce(folder.getId(), folder.getNodePath(),serverInfo).flatMapObservable
                                    (this));
                }
            }
            return result;
        }
    }

    /**
     * Static helpers: service factories that ask RetrofitUtils.createService for an interface at
     * the server's URL, and converters from reply entities to domain objects.
     */
    private static class MyUtil {

        static ResourceApiService getResourceApiService(ServerInfo curServerInfo) {
            return RetrofitUtils.createService(ResourceApiService.class, curServerInfo.getServerURL());
        }

        static NewResourceService getNewResourceService(ServerInfo curServerInfo){
            return RetrofitUtils.createService(NewResourceService.class, curServerInfo.getServerURL());
        }

        static WatchApiService getWatchApiService(ServerInfo curServerInfo) {
            return RetrofitUtils.createService(WatchApiService.class, curServerInfo.getServerURL());
        }

        static NewWatchApiService getNewWatchApiService(ServerInfo curServerInfo){
            return RetrofitUtils.createService(NewWatchApiService.class, curServerInfo.getServerURL());
        }

        /**
         * The category's path is nodePath plus the platform separator plus its display name; on
         * Android the separator is '/', so "/g" and "Docs" give "/g/Docs". The order must already
         * be set on the entity, as getTrees does.
         */
        static Category convertCategoryEntityToCategory(GetTreesResponse.CategoryEntity categoryEntity,int groupId, String nodePath) {
            return new Category(
                    categoryEntity.getId(),
                    categoryEntity.getDisplayName(),
                    categoryEntity.getDesc(),
                    nodePath + File.separatorChar + categoryEntity.getDisplayName(),
                    groupId,
                    categoryEntity.getOrder(),
                    categoryEntity.isUpload(),
                    categoryEntity.isDelete(),
                    categoryEntity.isModify()
            );
        }

        /**
         * The group id is stored negated, so server group 12 becomes -12 in the Group; the
         * server's id is the negation of the stored one.
         */
        static Group convertGroupEntityToGroup(GetTreesResponse.GroupEntity groupEntity,int groupId, String nodePath) {
            return new Group(
                    -groupEntity.getId(),
                    groupEntity.getDisplayName(),
                    groupEntity.getDesc(),
                    nodePath + File.separatorChar + groupEntity.getDisplayName(),
                    groupId,
                    groupEntity.getOrder(),
                    groupEntity.isUpload(),
                    groupEntity.isDelete(),
                    groupEntity.isAddDir(),
                    groupEntity.isModify(), groupEntity.getWatchId()
            );
        }

        /**
         * A parentId of 0 from the server is replaced by the caller's parentId, written back into
         * the entity before either branch reads it. Type "1" becomes a folder; any other type,
         * null included, becomes a file that also carries the size.
         */
        static Resource convertResourceEntityToResource(GetResourcesResponse.ResourceEntity resourceEntity, int parentId, String parentPath) {
            if (resourceEntity.getParentId() == 0) {
                resourceEntity.setParentId(parentId);
            }
            if ("1".equals(resourceEntity.getType())) {
                return Resource.newFolderInstance(
                        resourceEntity.getId(),
                        resourceEntity.getDisplayName(),
                        resourceEntity.getDesc(),
                        parentPath + File.separatorChar + resourceEntity.getDisplayName(),
                        resourceEntity.getParentId(),
                        resourceEntity.getPriority(),
                        resourceEntity.getGroupId(), resourceEntity.isOwner(), resourceEntity.getCreationDate()
                );
            } else {
                return Resource.newFileInstance(
                        resourceEntity.getId(),
                        resourceEntity.getDisplayName(),
                        resourceEntity.getDesc(),
                        parentPath + File.separatorChar + resourceEntity.getDisplayName(),
                        resourceEntity.getParentId(),
                        resourceEntity.getPriority(),
                        resourceEntity.getGroupId(),
                        resourceEntity.getSize(), resourceEntity.isOwner(), resourceEntity.getCreationDate()
                );
            }
        }

        /**
         * Copies the display name, watch and group ids and the permission flags field by field;
         * nothing is derived.
         */
        static Watch convertWatchEntityToWatch(GetWatchesResponse.WatchEntity watchEntity) {
            return new Watch(
                    watchEntity.getDisplayName(),
                    watchEntity.getWatchId(),
                    watchEntity.getGroupId(),
                    watchEntity.isUpload(),
                    watchEntity.isDelete(),
                    watchEntity.isAddDir(),
                    watchEntity.isModify()
            );
        }

        /**
         * Ids come out in list order with one slot per resource, so an empty list gives an empty
         * array; modifyResourcesOrder pairs this order with positions 1 to n.
         */
        private static int[] getIdArrayFromResourceList(@NonNull List<Resource> resources) {
            int[] ids = new int[resources.size()];
            for (int i = 0; i < resources.size(); i ++) {
                ids[i] = resources.get(i).getId();
            }
            return ids;
        }
    }
}
