/*
 * Keeps a device-side copy of a server's resource tree in greenDAO tables and on local disk.
 * Categories and groups form the upper tree, resources (files and folders) sit under groups, and
 * side tables hold download bookkeeping, thumbnail URLs and watches. Queries filter by the server
 * id and saved account of the given ServerInfo; thumbnail rows filter by server id alone. Reactive
 * methods wrap the synchronous ...UnObservable or private helpers, so their work runs at
 * subscription on the subscribing thread. Save methods reconcile a server list with stored rows by
 * updating matches, deleting rows the server no longer lists and inserting the rest, while
 * download counters in the local-info table rise on saveFileLocalInfo and fall on
 * deleteLocalResource.
 */
package com.lorbero.weblib.data.resource.source.local;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.DBCategory;
import com.lorbero.weblib.bean.entity.DBCategoryDao;
import com.lorbero.weblib.bean.entity.DBGroup;
import com.lorbero.weblib.bean.entity.DBGroupDao;
import com.lorbero.weblib.bean.entity.DBResource;
import com.lorbero.weblib.bean.entity.DBResourceDao;
import com.lorbero.weblib.bean.entity.DBResourceLocalInfo;
import com.lorbero.weblib.bean.entity.DBResourceLocalInfoDao;
import com.lorbero.weblib.bean.entity.DBResourceThumbnail;
import com.lorbero.weblib.bean.entity.DBResourceThumbnailDao;
import com.lorbero.weblib.bean.entity.DBWatch;
import com.lorbero.weblib.bean.entity.DBWatchDao;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.common.ErrorResponse;
import com.lorbero.weblib.data.resource.Category;
import com.lorbero.weblib.data.resource.Group;
import com.lorbero.weblib.data.resource.NewNode;
import com.lorbero.weblib.data.resource.Resource;
import com.lorbero.weblib.data.resource.watch.Watch;
import com.lorbero.weblib.resource.home.ResourceHomeFragment;
import com.lorbero.weblib.utils.FileUtil;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 资源的本地数据库和文件获取仓库（完全的本地资源仓库）
 */

public class ResourceDatabaseAndFileRepository implements StorableResourceDataSourceWithWatch {
    /**
     * Log tag used by getThumbnails and getWatches.
     */
    private String TAG = "ResourceDatabaseAndFileRepository";
    //私有单例
    private ResourceDatabaseAndFileRepository() {
    }

    /**
     * Created eagerly at class load; the class keeps no per-call data in fields, and each DAO is
     * looked up through the application's DAO session on every call.
     */
    private static final ResourceDatabaseAndFileRepository INSTANCE = new ResourceDatabaseAndFileRepository();

    /**
     * Returns the same instance on every call.
     */
    public static ResourceDatabaseAndFileRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Emits twice on subscription: first the child categories of categoryId, then its child
     * groups, each sorted by Priority ascending, and then completes. A subscriber that wants one
     * combined list must gather both emissions.
     */
    @Override
    public Observable<List<NewNode>> getTrees(int categoryId, String parentPath, @NonNull ServerInfo serverInfo) {
            return Observable.create(e -> {
                //获取子分类
                List<DBCategory> childCategories = MyUtil.getCategoryDao().queryBuilder()
                        .where(DBCategoryDao.Properties.ServerId.eq(serverInfo.get_id()),
                                DBCategoryDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                                DBCategoryDao.Properties.ParentId.eq(categoryId))
                        .orderAsc(DBCategoryDao.Properties.Priority)
                        .list();
                // With no matching rows an empty list is still emitted, so subscribers always
                // receive two emissions before completion.
                List<NewNode> categoryRVEntityList = new LinkedList<>();
                if (childCategories != null) {
                    for (DBCategory childCategory : childCategories) {
                        categoryRVEntityList.add(MyUtil.convertDBCategoryToCategory(childCategory));
                    }
                }
                // Categories go out before the group query runs, so the category emission does not
                // wait for the groups.
                e.onNext(categoryRVEntityList);

                //获取子群组
                List<DBGroup> childGroups = MyUtil.getGroupDao().queryBuilder()
                        .where(DBGroupDao.Properties.ServerId.eq(serverInfo.get_id()),
                                DBGroupDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                                DBGroupDao.Properties.ParentId.eq(categoryId))
                        .orderAsc(DBGroupDao.Properties.Priority)
                        .list();
                List<NewNode> groupRVEntityList = new LinkedList<>();
                if (childGroups != null) {
                    for (DBGroup childGroup : childGroups) {
                        groupRVEntityList.add(MyUtil.convertDBGroupToGroup(childGroup));
                    }
                }
                // Second emission; groups are never mixed into the category list.
                e.onNext(groupRVEntityList);

                //完成
                e.onComplete();
            });

    }

    /**
     * Same result as the overload without refresh; the flag does not change what is read.
     */
    @Override
    public Observable<List<NewNode>> getTrees(int categoryId, String parentPath, boolean refresh, @NonNull ServerInfo serverInfo) {
        return getTrees(categoryId,parentPath,serverInfo);
    }

    /**
     * Reads the stored children of parentId sorted by Priority, then merges download info and
     * thumbnails onto them. The emitted list can be shorter than the stored rows, because
     * mergeResourceLocalInfo drops entries that are not local while the device is offline or
     * ResourceHomeFragment.open is false.
     */
    @Override
    public Observable<List<Resource>> getResources(int parentId, String parentPath, int pageSize, @NonNull ServerInfo serverInfo) {
            return Observable.create(e -> {
                //获取本地记录
                List<Resource> localResources = new LinkedList<>();
                List<DBResource> localDBResources = MyUtil.getResourceDao().queryBuilder()
                        .where(DBResourceDao.Properties.ServerId.eq(serverInfo.get_id()),
                                DBResourceDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                                DBResourceDao.Properties.ParentId.eq(parentId))
                        .orderAsc(DBResourceDao.Properties.Priority)
                        .list();
                // Each row becomes a file or folder object according to its stored type; see
                // convertDBResourceToResource.
                for (DBResource dbResource : localDBResources){
                    localResources.add(MyUtil.convertDBResourceToResource(dbResource));
                }

                //合并信息
                mergeResourceLocalInfo(localResources, serverInfo);
                // Runs after mergeResourceLocalInfo, so thumbnails are looked up only for entries
                // that survived its offline filtering.
                mergeResourceThumbnail(localResources, serverInfo);

                e.onNext(localResources);
                e.onComplete();
            });

    }

    /**
     * Delegates to the overload that takes onlyFolder; refresh does not change what is read.
     */
    @Override
    public Observable<List<Resource>> getResources(int parentId, String parentPath, int pageSize, boolean refresh, boolean onlyFolder, @NonNull ServerInfo serverInfo) {
        return getResources(parentId,parentPath,pageSize,onlyFolder,serverInfo);
    }

    /**
     * With onlyFolder the filter runs on the output of the four-argument getResources, so the
     * offline rule applies first and then every non-folder entry is dropped.
     */
    @Override
    public Observable<List<Resource>> getResources(int parentId, String parentPath, int pageSize, boolean onlyFolder, @NonNull ServerInfo serverInfo) {

        if (onlyFolder) {
            return getResources(parentId, parentPath, pageSize, serverInfo).map(rawResources -> {
                List<Resource> folderResources = new LinkedList<>();
                for (Resource resource : rawResources) {
                    // Type 2 is the value convertResourceToDBResource maps to a folder row.
                    if (resource.getType() == 2) {
                        folderResources.add(resource);
                    }
                }
                return folderResources;
            });
        }
        return getResources(parentId, parentPath, pageSize, serverInfo);
    }

    /**
     * The list order becomes the stored Priority; see modifyResourcesOrderUnObservable.
     */
    @Override
    public Completable modifyResourcesOrder(@NonNull List<Resource> orderedResources, @NonNull ServerInfo serverInfo) {
        return Completable.create(emitter -> {
            modifyResourcesOrderUnObservable(orderedResources, serverInfo);
            emitter.onComplete();
        });
    }

    /**
     * A single move goes through moveResources as a one-element list.
     */
    @Override
    public Completable moveResource(int groupId, int parentId, @NonNull Resource resource, @NonNull ServerInfo serverInfo) {
        return moveResources(groupId, parentId, Collections.singletonList(resource), serverInfo);
    }

    @Override
    public Completable moveResources(int groupId, int parentId, @NonNull List<Resource> resources, @NonNull ServerInfo serverInfo) {
        // Work runs only when the Completable is subscribed; see moveResourcesUnObservable.
        return Completable.create(emitter -> {
            moveResourcesUnObservable(groupId, parentId, resources, serverInfo);
            emitter.onComplete();
        });
    }

    @Override
    public Completable copyResource(int groupId, int parentId, @NonNull Resource resource, @NonNull ServerInfo serverInfo) {
        // Completes at once without writing anything to local storage.
        return Completable.complete();
    }

    @Override
    public Completable copyResources(int groupId, int parentId, @NonNull List<Resource> resources, @NonNull ServerInfo serverInfo) {
        // Completes at once without writing anything to local storage.
        return Completable.complete();
    }

    /**
     * Runs the delete with justLocal false: downloaded files, local-info rows and stored rows all
     * go, and the parent folder's stored size drops by one.
     */
    @Override
    public Completable deleteResource(@NonNull Resource resource, @NonNull ServerInfo serverInfo) {
        return Completable.create(emitter -> {
            deleteResourceUnObservable(resource, serverInfo);
            emitter.onComplete();
        });
    }

    /**
     * With justLocal true only downloaded files and local-info rows go and the resource row stays;
     * the 5003 error is raised only in that mode, when the disk removal fails. With justLocal
     * false the row is deleted too and the Completable completes even if a file could not be
     * removed.
     */
    @Override
    public Completable deleteResource(@NonNull Resource resource, boolean justLocal, @NonNull ServerInfo serverInfo) {
        return Completable.create(emitter -> {
            if (deleteResourceUnObservable(resource, justLocal, serverInfo)) {
                emitter.onComplete();
            } else {
                emitter.onError(new ErrorResponse(5003, "删除文件失败"));
            }
        });

    }

    /**
     * The error reaches the subscriber instead of being thrown at call time; code 5001 is also
     * what addWatch uses for an operation this store rejects.
     */
    @Override
    public Single<Resource> createFolder(String folderName, int groupId, int parentId, String nodePath, ServerInfo serverInfo) {
        return Single.error(new ErrorResponse(5001, "数据库不支持创建新文件夹操作，" +
                "如果需要保存新建的文件夹，请使用 addResource 方法"));
    }


    @Override
    public Observable<List<Resource>> getResourcesUnderFolder(Resource parentResource, ServerInfo serverInfo) {
        throw new RuntimeException("unimplemented method");
    }

    /**
     * The log line runs when getThumbnails is called, before subscription; the table lookup waits
     * until subscribe.
     */
    @Override
    public Observable<SparseArray<String>> getThumbnails(@NonNull List<Resource> resources, @NonNull ServerInfo serverInfo) {
        android.util.Log.d(TAG, "本地获取缩略图信息");
        return Observable.create(emitter -> {
            SparseArray<String> localThumbnails = getThumbnailsUnObservable(resources, serverInfo);
            emitter.onNext(localThumbnails);
            emitter.onComplete();
        });
    }

    /**
     * Runs modifyResourceUnObservable on subscription; a missing row still completes normally.
     */
    @Override
    public Completable modifyResourceInfo(int resourceId, @NonNull String newName, @NonNull String newDesc, @NonNull ServerInfo serverInfo) {
        return Completable.create(emitter -> {
            modifyResourceUnObservable(resourceId, newName, newDesc, serverInfo);
            emitter.onComplete();
        });
    }

    /**
     * Succeeds with only the file children of parentId that have a local-info row, each carrying
     * its on-disk path and counter. Folders are never included, even downloaded ones. Order
     * follows Priority, and each file child costs one extra query.
     */
    @Override
    public Single<List<Resource>> getLocalResources(int parentId, @NonNull ServerInfo serverInfo) {
        return Single.create(emitter -> {
            List<DBResource> candidateList = MyUtil.getResourceDao().queryBuilder()
                    .where(DBResourceDao.Properties.ServerId.eq(serverInfo.get_id()),
                            DBResourceDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                            DBResourceDao.Properties.ParentId.eq(parentId))
                    .orderAsc(DBResourceDao.Properties.Priority)
                    .list();
            List<Resource> localDownloadedResources = new LinkedList<>();
            //在候选列表中获取本地已下载的资源
            for (DBResource candidate : candidateList) {
                // Folder rows are skipped here, so a partly downloaded folder does not appear in
                // the result.
                if (candidate.getType() == DBResource.typeFile()) {
                    DBResourceLocalInfo localInfo = MyUtil.getResourceLocalInfoDao().queryBuilder()
                            .where(DBResourceLocalInfoDao.Properties.ServerId.eq(serverInfo.get_id()),
                                    DBResourceLocalInfoDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                                    DBResourceLocalInfoDao.Properties.NodeId.eq(candidate.getNodeId()))
                            .unique();
                    //本地已下载
                    if (localInfo != null) {
                        Resource resource = MyUtil.convertDBResourceToResource(candidate);
                        // The local-info row supplies the path and counter, which
                        // convertDBResourceToResource does not set.
                        resource.setLocalInfo(localInfo.getLocalFilePath(), localInfo.getLocal());
                        localDownloadedResources.add(resource);
                    }
                }
            }

            // An empty list means nothing under parentId is downloaded; the Single does not fail
            // in that case.
            emitter.onSuccess(localDownloadedResources);
        });
    }

    /**
     * Reconciles the stored children of categoryId with the server's trees, handling categories
     * and groups the same way: stored rows whose id the server still lists are updated, the rest
     * are deleted with their subtrees, and leftover ids are inserted. Any node that is not a
     * Category is cast to Group, so trees must hold only these two kinds. With duplicate ids the
     * later node wins, since SparseArray.put overwrites.
     */
    @Override
    public void saveTrees(int categoryId, @NonNull List<NewNode> trees, @NonNull ServerInfo serverInfo) {
        SparseArray<Category> categoriesMap = new SparseArray<>();
        SparseArray<Group> groupsMap = new SparseArray<>();
        for (NewNode child : trees) {
            if (child instanceof Category) {
                categoriesMap.put(child.getId(), (Category) child);
            } else {
                groupsMap.put(child.getId(), (Group) child);
            }
        }
        List<DBCategory> localCategories = MyUtil.getCategoryDao().queryBuilder()
                .where(DBCategoryDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBCategoryDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                        DBCategoryDao.Properties.ParentId.eq(categoryId))
                .list();
        //检查本地分类是否需要更新
        for (DBCategory localCategory : localCategories) {
            // A hit also removes the entry from the map, so after this loop the map holds only ids
            // with no stored row.
            Category category = categoriesMap.get(localCategory.getNodeId());
            // A stored category the server no longer lists is deleted together with its child
            // categories, groups, resources and downloaded files.
            if (category != null) {
                //仍然存在的本地数据，尝试更新
                DBCategory updatedLocalCategory = MyUtil.updateDBCategoryFromCategory(category, localCategory);
                // The row was found by this node id, so updateDBCategoryFromCategory always passes
                // its id check here.
                MyUtil.getCategoryDao().update(updatedLocalCategory);
                //每次更新完成之后要将临时表中相应的数据删除
                categoriesMap.remove(category.getId());
            } else {
                //本地独有的分类若服务器上不存在，则删除
                deleteCategory(localCategory.getNodeId(), serverInfo);
            }
        }
        //将同步的服务器数据写入本地分类数据库(先前不存在)
        for (int i = 0; i < categoriesMap.size(); i++) {
            // Only ids never seen locally reach this loop, so the plain insert meets no stored row
            // for the same node under this parent.
            DBCategory newDBCategory = MyUtil.convertCategoryToDBCategory(categoriesMap.valueAt(i), serverInfo);
            MyUtil.getCategoryDao().insert(newDBCategory);
        }

        List<DBGroup> localGroups = MyUtil.getGroupDao().queryBuilder()
                .where(DBGroupDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBGroupDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                        DBGroupDao.Properties.ParentId.eq(categoryId))
                .list();
        //检查本地独有的群组是否需要有修改
        for (DBGroup localGroup : localGroups) {
            // Same matching as for categories; updateDBGroupFromGroup also copies the server's
            // watch id, overwriting one saved locally.
            Group group = groupsMap.get(localGroup.getNodeId());
            if (group != null) {
                DBGroup updatedLocalGroup = MyUtil.updateDBGroupFromGroup(group, localGroup);
                MyUtil.getGroupDao().update(updatedLocalGroup);
                groupsMap.remove(group.getId());
            } else {
                // Deleting a group also removes its direct resources along with their downloaded
                // files and local-info rows.
                deleteGroup(localGroup.getNodeId(), serverInfo);
            }
        }
        for (int i = 0; i < groupsMap.size(); i++) {
            DBGroup newDBGroup = MyUtil.convertGroupToDBGroup(groupsMap.valueAt(i), serverInfo);
            MyUtil.getGroupDao().insert(newDBGroup);
        }
    }

    /**
     * Reconciles the stored children of parentId with the server list. The caller's list is
     * changed: each entry matched to a stored row is removed from it, so afterwards it holds only
     * the newly inserted entries, and the list must support removal.
     */
    @Override
    public void saveResources(int parentId, @NonNull List<Resource> resources, @NonNull ServerInfo serverInfo) {
        android.util.Log.d("数据", "saveResources: 到本地");
        //首先保存信息

        DBResource localDBResource = MyUtil.getResourceDao().queryBuilder()
                .where(DBResourceDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBResourceDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                        DBResourceDao.Properties.NodeId.eq(parentId))
                .unique();
        // A folder row's size stores its child count. The count is reset to the number of children
        // the server reports; removing stale local children below does not lower it again.
        if(localDBResource != null && localDBResource.getType()==DBResource.typeFolder()){
            //判断文件夹内容是否要更新
            if(localDBResource.getSize() != resources.size()){
                //更新内容
                        localDBResource.setSize(resources.size());
                        // For example, a folder row with size 3 and a server list of 5 entries is
                        // written back with size 5.
                        MyUtil.getResourceDao().update(localDBResource);
            }
        }


        // The size update above must stay before this point, because the loop below removes
        // matched entries from resources and would make resources.size() smaller.
        SparseArray<Resource> resourcesMap = new SparseArray<>();
        for (Resource resource : resources) {
            resourcesMap.put(resource.getId(), resource);
        }
        //在第一层中检查是否存在信息更新，以及删除无效数据
        List<DBResource> localDBResources = MyUtil.getResourceDao().queryBuilder()
                .where(DBResourceDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBResourceDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                        DBResourceDao.Properties.ParentId.eq(parentId))
                .list();
        // With no stored children the loop is skipped and every server entry is inserted below.
        if (localDBResources != null) {
            android.util.Log.d("本地存储检测更新", "当前资源线程是：" + Thread.currentThread().getName());
            for (DBResource localDBResource1 : localDBResources) {
                //在本地数据中取出其中一项，然后去新数据中找相应的数据，存在时直接更新，不存在时删除
                Resource resource = resourcesMap.get(localDBResource1.getNodeId());
                // updateDBResourceFromResource keeps a folder's stored size, so the count set
                // above survives this update.
                if (resource != null) {
                    DBResource updatedLocalDBResource = MyUtil.updateDBResourceFromResource(resource, localDBResource1);
                    MyUtil.getResourceDao().update(updatedLocalDBResource);
                    resourcesMap.remove(resource.getId());
                    // Removes the very instance taken from the map; what remains in resources
                    // after this loop is exactly what needs inserting.
                    resources.remove(resource);
                } else {
                    //本地独有的资源删除，调用不带 observable 的删除函数
                    deleteLocalResource(MyUtil.convertDBResourceToResource(localDBResource1), serverInfo);
                    // Files come off disk first through deleteLocalResource, which also lowers
                    // ancestor counters; then the row and, for a folder, every row beneath it.
                    // modifySize is false because the parent size was already set from the server
                    // count.
                    deleteResource(localDBResource1.getNodeId(), serverInfo, false);
                }
            }
            android.util.Log.d("本地存储检测更新", "当前资源线程是：" + Thread.currentThread().getName());
        }

        //将新增数据插入
        int count = 0;
        // Only entries with no stored row under parentId remain here; count is kept only for the
        // log line below.
        for (Resource resource : resources) {
            android.util.Log.d("本地存储", "资源线程：" + Thread.currentThread().getName() + "开始插入数据");
            android.util.Log.d("插入数据", "资源ID为： " + resource.getId());
            DBResource newDBResource = MyUtil.convertResourceToDBResource(resource, serverInfo);
            MyUtil.getResourceDao().insertOrReplace(newDBResource);
            android.util.Log.d("本地存储", "资源线程：" + Thread.currentThread().getName() + "完成插入数据");
            count++;
        }
        android.util.Log.d("本地存储", "资源线程插入数据总数为: " + count);
    }

    /**
     * Replaces any stored row with the same node id: its downloaded files and counters go first,
     * then the row and its folder subtree, then the new row is inserted. The parent's stored size
     * is not changed by either step.
     */
    @Override
    public void addResource(Resource newResource, ServerInfo serverInfo) {
        //检查是否重复，删除重复项
        DBResource existedResource = MyUtil.getResourceDao().queryBuilder()
                .where(DBResourceDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBResourceDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                        DBResourceDao.Properties.NodeId.eq(newResource.getId()))
                .unique();
        if (existedResource != null) {
            deleteLocalResource(MyUtil.convertDBResourceToResource(existedResource), serverInfo);
            deleteResource(existedResource.getNodeId(), serverInfo, false);
        }
        DBResource dbResource = MyUtil.convertResourceToDBResource(newResource, serverInfo);
        // No local-info row is created for the new entry here; saveFileLocalInfo does that once a
        // file is on disk.
        MyUtil.getResourceDao().insert(dbResource);
    }

    /**
     * Marks a file as downloaded at localFilePath and raises the counters of its folder ancestors;
     * see addResourceLocalInfo.
     */
    @Override
    public void saveFileLocalInfo(int resourceId, String localFilePath, ServerInfo serverInfo) {
        addResourceLocalInfo(resourceId, DBResource.typeFile(), localFilePath, serverInfo);

    }

    /**
     * Fills the caller's objects in place: folder entries get the stored child count, then every
     * entry gets local info and thumbnails. mergeResourceLocalInfo may remove entries from
     * resources while offline, so the caller's list can shrink.
     */
    @Override
    public void mergeResourceInfo(int parentId, @NonNull List<Resource> resources, @NonNull ServerInfo serverInfo) {
        // Holds the same objects as resources, so sizes set through it show up in the caller's
        // list.
        List<Resource> filteredResources = new LinkedList<>();
        for (Resource resource : resources) {
            if (resource.getType() == 2) {
                filteredResources.add(resource);
            }

        }
        mergeFolderSize(parentId, filteredResources, serverInfo);
        mergeResourceLocalInfo(resources, serverInfo);
        mergeResourceThumbnail(resources, serverInfo);
    }

    /**
     * 保存收藏状态，watchId 为 0 时删除收藏，否则更新本地分组的收藏 id
     */
    @Override
    public void saveWatchStatus(int groupId, int watchId, @NonNull ServerInfo serverInfo) {
        // A watchId of 0 deletes the watch row and clears the group's stored watch id, exactly as
        // deleteWatchUnObservable does.
        if (watchId == 0) {
            deleteWatchUnObservable(groupId, serverInfo);
        } else {
            // Group rows are looked up by the negated groupId, the same sign rule isInGroup
            // applies to a resource's parentId; groupId 12 looks up node id -12.
            DBGroup localDBGroup = MyUtil.getGroupDao().queryBuilder()
                    .where(DBGroupDao.Properties.ServerId.eq(serverInfo.get_id()),
                            DBGroupDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                            DBGroupDao.Properties.NodeId.eq(-groupId))
                    .unique();
            // If the group is not stored, the new watch id is not kept anywhere locally.
            if (localDBGroup != null) {
                localDBGroup.setWatchId(watchId);
                MyUtil.getGroupDao().update(localDBGroup);
            }
        }
    }

    /**
     * Sets nodePath on each given watch from the group row whose node id equals the watch's node
     * id; watches with no stored group keep their current path, and none are removed.
     */
    @Override
    public void mergeWatchInfo(List<Watch> watches, ServerInfo serverInfo) {
        DBGroupDao groupDao = MyUtil.getGroupDao();
        for (Watch watch : watches) {
            DBGroup localDBGroup = groupDao.queryBuilder()
                    .where(DBGroupDao.Properties.ServerId.eq(serverInfo.get_id()),
                            DBGroupDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                            DBGroupDao.Properties.NodeId.eq(watch.getNodeId()))
                    .unique();
            if (localDBGroup != null) {
                watch.setNodePath(localDBGroup.getNodePath());
            }
        }
    }

    /**
     * The list index becomes the new Priority, so position 0 sorts first in the Priority-ascending
     * reads. A resource with no stored row is inserted with its own getPriority() value rather
     * than its index.
     */
    @Override
    public void modifyResourcesOrderUnObservable(@NonNull List<Resource> resources, @NonNull ServerInfo serverInfo) {
        for (int i = 0; i < resources.size(); i++) {
            Resource targetResource = resources.get(i);
            DBResource localResource = MyUtil.getResourceDao().queryBuilder()
                    .where(DBResourceDao.Properties.ServerId.eq(serverInfo.get_id()),
                            DBResourceDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                            DBResourceDao.Properties.NodeId.eq(targetResource.getId()))
                    .unique();
            if (localResource != null) {
                localResource.setPriority(i);
                MyUtil.getResourceDao().update(localResource);
            } else {
                // A resource missing locally is inserted here so that it appears in later reads of
                // its parent.
                MyUtil.getResourceDao().insert(MyUtil.convertResourceToDBResource(targetResource, serverInfo));
            }
        }
    }

    @Override
    public void moveResourceUnObservable(int groupId, int parentId, @NonNull Resource resource, @NonNull ServerInfo serverInfo) {
        moveResourcesUnObservable(groupId, parentId, Collections.singletonList(resource), serverInfo);
    }

    /**
     * Each moved resource is removed from local storage as a full delete would remove it: files,
     * local-info rows, its row and subtree, and the old parent's size drops by one. Nothing is
     * written under the target here.
     */
    @Override
    public void moveResourcesUnObservable(int groupId, int parentId, @NonNull List<Resource> resources, @NonNull ServerInfo serverInfo) {
        // An empty list leaves storage untouched.
        if (!resources.isEmpty()) {
            for (Resource resource : resources) {
                deleteResourceUnObservable(resource, serverInfo);
            }
        }
    }

    /**
     * Leaves local storage untouched.
     */
    @Override
    public void copyResourceUnObservable(int groupId, int parentId, @NonNull Resource resource, @NonNull ServerInfo serverInfo) {
        //不进行操作
    }

    /**
     * Leaves local storage untouched.
     */
    @Override
    public void copyResourcesUnObservable(int groupId, int parentId, @NonNull List<Resource> resources, @NonNull ServerInfo serverInfo) {
        //不进行操作
    }

    /**
     * Same as the justLocal false form: files, local info and rows all go.
     */
    @Override
    public void deleteResourceUnObservable(@NonNull Resource resource, @NonNull ServerInfo serverInfo) {
        deleteResourceUnObservable(resource, false, serverInfo);
    }

    /**
     * Downloaded files and local-info rows go first in both modes. With justLocal false the result
     * is true whatever happened on disk; with justLocal true it is deleteLocalResource's result.
     */
    @Override
    public boolean deleteResourceUnObservable(@NonNull Resource resource, boolean justLocal, @NonNull ServerInfo serverInfo) {
        boolean isDeleteLocalResourceSuccess = deleteLocalResource(resource, serverInfo);
        if (!justLocal) {
            // modifySize true lowers only the direct parent's stored size by one; descendants of a
            // folder are removed without touching sizes.
            deleteResource(resource.getId(), serverInfo, true);
            return true;
        }
        return isDeleteLocalResourceSuccess;
    }

    /**
     * Builds a map from resource id to stored thumbnail URL; resources without a stored thumbnail
     * are absent, so get() on the result returns null for them. The query does not filter by saved
     * account, so accounts on one server share these rows.
     */
    @Override
    public SparseArray<String> getThumbnailsUnObservable(@NonNull List<Resource> resources, @NonNull ServerInfo serverInfo) {
        SparseArray<String> localThumbnails = new SparseArray<>();
        DBResourceThumbnailDao thumbnailDao = MyUtil.getThumbnailDao();
        for (Resource resource : resources) {
            DBResourceThumbnail dbResourceThumbnail = thumbnailDao.queryBuilder()
                    .where(DBResourceThumbnailDao.Properties.ServerId.eq(serverInfo.get_id()),
                            DBResourceThumbnailDao.Properties.ResourceId.eq(resource.getId()))
                    //针对的是资源 id，不是验证 token
                    .unique();
            // The key is the stored resource id, which equals resource.getId() because the query
            // matched on it.
            if (dbResourceThumbnail != null) {
                localThumbnails.put(dbResourceThumbnail.getResourceId(), dbResourceThumbnail.getThumbnailUrl());
            }
        }
        return localThumbnails;
    }

    /**
     * Writes each id and URL pair with insertOrReplace; rows carry only the server id, matching
     * the read side, which filters by server id and resource id.
     */
    @Override
    public void saveThumbnails(SparseArray<String> thumbnails, ServerInfo serverInfo) {
        //更新数据库表
        DBResourceThumbnailDao thumbnailDao = MyUtil.getThumbnailDao();
        for (int i = 0; i < thumbnails.size(); i++) {
            DBResourceThumbnail dbResourceThumbnail = new DBResourceThumbnail();
            dbResourceThumbnail.setServerId(serverInfo.get_id());
            dbResourceThumbnail.setResourceId(thumbnails.keyAt(i));
            dbResourceThumbnail.setThumbnailUrl(thumbnails.valueAt(i));
            thumbnailDao.insertOrReplace(dbResourceThumbnail);
        }
    }

    /**
     * Renames and re-describes the stored row for resourceId; with no matching row nothing is
     * written.
     */
    @Override
    public void modifyResourceUnObservable(int resourceId, @NonNull String newName, @NonNull String newDesc, @NonNull ServerInfo serverInfo) {
        //更新数据库
        DBResourceDao dbResourceDao = MyUtil.getResourceDao();
        DBResource dbResource = dbResourceDao.queryBuilder()
                .where(DBResourceDao.Properties.NodeId.eq(resourceId),
                        DBResourceDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBResourceDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()))
                .unique();
        if (dbResource != null) {
            // newName comes without the extension (as the server takes it); a file keeps its own
            int dot = dbResource.getName().lastIndexOf('.');
            // Example: stored "report.pdf" renamed to "summary" becomes "summary.pdf", while
            // "a.tar.gz" keeps only ".gz" and gives "summary.gz". A folder, or a file name with no
            // dot, takes newName unchanged.
            dbResource.setName(dbResource.getType() == DBResource.typeFile() && dot != -1 ? newName + dbResource.getName().substring(dot) : newName);
            dbResource.setDesc(newDesc);
            dbResourceDao.update(dbResource);
        }
    }


    /**
     * Fails with 5001 on subscription; nothing is written to local storage.
     */
    @Override
    public Completable addWatch(int groupId, @NonNull ServerInfo curServerInfo) {
        return Completable.error(new ErrorResponse(5001, "数据库不支持添加收藏操作，" +
                "如果需要更新收藏 id 请使用 saveWatchStatus 方法"));
    }

    /**
     * The watch row is found by groupId, and the group's stored watch id is then reset to 0; see
     * deleteWatchUnObservable.
     */
    @Override
    public Completable deleteWatch(int groupId, int watchId, @NonNull ServerInfo curServerInfo) {
        return Completable.create(e -> {
            deleteWatchUnObservable(groupId, curServerInfo);
            e.onComplete();
        });
    }

    /**
     * Reads every watch row for this server and account with no ordering requested, converts each,
     * and fills its nodePath from the group row with the matching node id. The refresh flag does
     * not change the read, and with no rows an empty list succeeds.
     */
    @Override
    public Single<List<Watch>> getWatches(boolean refresh, @NonNull ServerInfo serverInfo) {
            return Single.create(e -> {
                DBWatchDao watchDao = MyUtil.getWatchDao();
                List<DBWatch> dbWatches = watchDao.queryBuilder()
                        .where(DBWatchDao.Properties.ServerId.eq(serverInfo.get_id()),
                                DBWatchDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()))
                        .list();
                List<Watch> watchs = new LinkedList<>();
                if (dbWatches != null) {
                    DBGroupDao groupDao = MyUtil.getGroupDao();
                    for (DBWatch dbWatch : dbWatches) {
                        // The conversion carries no node path; it is filled from the group table
                        // next.
                        Watch watch = MyUtil.convertDBWatchToWatch(dbWatch);
                        //补全分组路径
                        DBGroup localGroup = groupDao.queryBuilder()
                                .where(DBGroupDao.Properties.ServerId.eq(serverInfo.get_id()),
                                        DBGroupDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                                        DBGroupDao.Properties.NodeId.eq(watch.getNodeId()))
                                .unique();
                        // A watch whose group is not stored is still returned, just without a node
                        // path.
                        if (localGroup != null) {
                            watch.setNodePath(localGroup.getNodePath());
                        }
                        watchs.add(watch);
                    }
                }
                //遍历输出
                for (int i = 0; i < watchs.size(); i++) {
                    // Logs each watch's display name before the Single succeeds.
                    android.util.Log.d(TAG, watchs.get(i).getDisplayName());
                }
                e.onSuccess(watchs);
            });

    }

    /**
     * Replaces the whole watch table for this server and account: one bulk delete, then one insert
     * per watch. Each group row matched by the watch's node id gets its watch id synced. An empty
     * list clears every watch row but leaves the groups' watch ids unchanged.
     */
    @Override
    public void saveWatchData(@NonNull List<Watch> watchList, @NonNull ServerInfo serverInfo) {
        //更新数据库， 首先清空数据库，再插入

        DBWatchDao watchDao = MyUtil.getWatchDao();
        //清空Watch表
        watchDao.queryBuilder()
                .where(DBWatchDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBWatchDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        //再将数据写入Watch表
        DBGroupDao groupDao = MyUtil.getGroupDao();
        for (Watch watch : watchList) {
            DBWatch dbWatch = MyUtil.convertWatchToDBWatch(watch, serverInfo);
            watchDao.insert(dbWatch);
            //顺便更新分组表中的收藏 id
            DBGroup localDBGroup = groupDao.queryBuilder()
                    .where(DBGroupDao.Properties.ServerId.eq(serverInfo.get_id()),
                            DBGroupDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                            DBGroupDao.Properties.NodeId.eq(watch.getNodeId()))
                    .unique();
            // Writes only when the id differs, saving an update for groups already in sync.
            if (localDBGroup != null && localDBGroup.getWatchId() != watch.getWatchId()) {
                localDBGroup.setWatchId(watch.getWatchId());
                groupDao.update(localDBGroup);
            }
        }
    }

    /**
     * Deletes the watch row found by groupId and sets the group's stored watch id to 0; either row
     * may be missing, and each step runs on its own.
     */
    @Override
    public void deleteWatchUnObservable(int groupId, @NonNull ServerInfo serverInfo) {
        DBWatch dbWatch = MyUtil.getWatchDao().queryBuilder()
                .where(DBWatchDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBWatchDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                        DBWatchDao.Properties.GroupId.eq(groupId))
                .unique();
        if (dbWatch != null) {
            MyUtil.getWatchDao().delete(dbWatch);
        }
        DBGroup localDBGroup = MyUtil.getGroupDao().queryBuilder()
                .where(DBGroupDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBGroupDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                        DBGroupDao.Properties.NodeId.eq(-groupId))
                .unique();
        if (localDBGroup != null) {
            localDBGroup.setWatchId(0);
            MyUtil.getGroupDao().update(localDBGroup);
        }
    }

    /**
     * Tries the watch table first, then the group row keyed by -groupId. A stored group gives
     * success even when its watch id is 0, which deleteWatchUnObservable writes, so 0 means the
     * group is known locally but not watched. Only when both lookups miss does it fail with 5002.
     */
    @Override
    public Single<Integer> getWatchIdByGroupId(int groupId, boolean refresh, ServerInfo serverInfo) {
        //先从本地收藏表中查询，查不到时再从分组表中查询
        return Single.create(emitter -> {
            DBWatch localDBWatch = MyUtil.getWatchDao().queryBuilder()
                    .where(DBWatchDao.Properties.ServerId.eq(serverInfo.get_id()),
                            DBWatchDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                            DBWatchDao.Properties.GroupId.eq(groupId))
                    .unique();
            //监测到收藏 id 相对应的收藏夹直接返回
            if (localDBWatch != null) {
                emitter.onSuccess(localDBWatch.getWatchId());
                // Without the return, the code below would run and try to signal the emitter a
                // second time.
                return;
            }
            //没有监测到对应的收藏记录，尝试根据分组信息寻找
            DBGroup localDBGroup = MyUtil.getGroupDao().queryBuilder()
                    .where(DBGroupDao.Properties.ServerId.eq(serverInfo.get_id()),
                            DBGroupDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                            DBGroupDao.Properties.NodeId.eq(-groupId))
                    .unique();
            // The group table is the fallback when the watch table has no row for this groupId.
            if (localDBGroup != null) {
                emitter.onSuccess(localDBGroup.getWatchId());
                return;
            }
            //收藏表和群组表中均没有记录，返回错误信息
            emitter.onError(new ErrorResponse(5002, "数据库不存在对应的收藏 id 缓存"));
        });
    }

    /**
     * The local counter on a folder counts the downloaded entries below it that pass through it. A
     * file always sets its own counter to 1, and each folder above it gains 1 for every new file.
     * For example, downloading a.pdf and b.pdf into folder 7, which sits inside folder 5, leaves
     * folder 7 and folder 5 each at 2. removeLocalResourceUp undoes this, lowering each folder above
     * by the removed entry's count.
     */
    private void addResourceLocalInfo(int resourceId, int resourceType, String localFilePath, ServerInfo serverInfo) {
        // The row for this node, if any, tells whether this file or folder was already counted.
        DBResourceLocalInfo localInfo = MyUtil.getResourceLocalInfoDao().queryBuilder()
                .where(DBResourceLocalInfoDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBResourceLocalInfoDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                        DBResourceLocalInfoDao.Properties.NodeId.eq(resourceId))
                .unique();
        if (localInfo != null) {
            // Calling this again for the same file resets the file's counter to 1 and leaves its
            // ancestors as they are.
            localInfo.setLocal(resourceType == DBResource.typeFile() ? 1 : localInfo.getLocal() + 1);
            localInfo.setLocalFilePath(localFilePath);
            MyUtil.getResourceLocalInfoDao().update(localInfo);
            // A file that already had a row stops here, so saving the same downloaded file again
            // never counts it twice in its ancestors. A folder row that already existed goes on
            // upward after its counter rose by 1.
            if (resourceType == DBResource.typeFile()) {
                return;
            }
        } else {
            // A first record starts at 1 whether file or folder; for a folder this 1 is the file
            // that started the walk.
            localInfo = new DBResourceLocalInfo();
            localInfo.setServerId(serverInfo.get_id());
            localInfo.setLoginAccount(serverInfo.getSavedAccount());
            localInfo.setNodeId(resourceId);
            localInfo.setLocal(1);
            localInfo.setLocalFilePath(localFilePath);
            MyUtil.getResourceLocalInfoDao().insert(localInfo);
        }
        //查询父目录信息，递归设置
        DBResource localFile = MyUtil.getResourceDao().queryBuilder()
                .where(DBResourceDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBResourceDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                        DBResourceDao.Properties.NodeId.eq(resourceId))
                .unique();
        //资源存在且不直属于分组时，更新父目录
        if (localFile != null && !MyUtil.isInGroup(localFile)) {
            // The walk stops when the resource row is missing, or when the resource sits directly
            // under a group, since the group is not a resource row.
            DBResource parentIdResource = MyUtil.getResourceDao().queryBuilder()
                    .where(DBResourceDao.Properties.ServerId.eq(serverInfo.get_id()),
                            DBResourceDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                            DBResourceDao.Properties.NodeId.eq(localFile.getParentId()))
                    .unique();
            // A missing parent row also ends the walk.
            if (parentIdResource != null) {
                // The parent's directory is the path up to the last separator: "dir/7/a.pdf" gives
                // "dir/7" for folder 7, then "dir" for folder 5. A path with no separator makes
                // lastIndexOf return -1 and substring throw.
                String parentFilePath = localFilePath.substring(
                        0, localFilePath.lastIndexOf(File.separatorChar));
                // Recurses one level per folder, so the depth equals the folder nesting above the
                // file.
                addResourceLocalInfo(parentIdResource.getNodeId(), DBResource.typeFolder(), parentFilePath, serverInfo);
            }
        }
    }

    //递归删除分类树及其子分类、子群组
    private void deleteCategory(int id, @NonNull ServerInfo serverInfo) {
        // Depth-first: child categories, then child groups with their resources and downloaded
        // files, then this row. A missing row means nothing below it is visited.
        DBCategory dbCategory = MyUtil.getCategoryDao().queryBuilder()
                .where(DBCategoryDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBCategoryDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                        DBCategoryDao.Properties.NodeId.eq(id))
                .unique();
        if (dbCategory != null) {
            List<DBCategory> dbCategoryChildren = MyUtil.getCategoryDao().queryBuilder()
                    .where(DBCategoryDao.Properties.ServerId.eq(serverInfo.get_id()),
                            DBCategoryDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                            DBCategoryDao.Properties.ParentId.eq(id))
                    .list();
            if (dbCategoryChildren != null) {
                for (DBCategory dbCategoryChild : dbCategoryChildren) {
                    deleteCategory(dbCategoryChild.getNodeId(), serverInfo);
                }
            }
            List<DBGroup> dbGroupChildren = MyUtil.getGroupDao().queryBuilder()
                    .where(DBGroupDao.Properties.ServerId.eq(serverInfo.get_id()),
                            DBGroupDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                            DBGroupDao.Properties.ParentId.eq(id))
                    .list();
            if (dbGroupChildren != null) {
                for (DBGroup dbGroupChild : dbGroupChildren) {
                    deleteGroup(dbGroupChild.getNodeId(), serverInfo);
                }
            }
            // The row goes last, after everything beneath it has been removed.
            MyUtil.getCategoryDao().delete(dbCategory);
        }
    }

    //递归删除分组及独属其的资源
    private void deleteGroup(int groupId, @NonNull ServerInfo serverInfo) {
        // Removes each resource directly under the group with its files, local info and subtree,
        // then the group row; watch rows for the group are left in place.
        DBGroup dbGroup = MyUtil.getGroupDao().queryBuilder()
                .where(DBGroupDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBGroupDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                        DBGroupDao.Properties.NodeId.eq(groupId))
                .unique();
        if (dbGroup != null) {
            List<DBResource> dbChildResources = MyUtil.getResourceDao().queryBuilder()
                    .where(DBResourceDao.Properties.ServerId.eq(serverInfo.get_id()),
                            DBResourceDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                            DBResourceDao.Properties.ParentId.eq(groupId))
                    .list();
            if (dbChildResources != null) {
                for (DBResource dbChildResource : dbChildResources) {
                    // justLocal false removes rows too, and modifySize true looks up a parent row
                    // by the resource's parentId.
                    deleteResourceUnObservable(MyUtil.convertDBResourceToResource(dbChildResource), false, serverInfo);
                }
            }
            MyUtil.getGroupDao().delete(dbGroup);
        }
    }

    //递归删除资源
    private void deleteResource(int resourceId, @NonNull ServerInfo serverInfo, boolean modifySize) {
        // Deletes the row for resourceId and, for a folder, every row beneath it; for a file, its
        // thumbnail rows. Local-info rows and files on disk are left to deleteLocalResource.
        DBResource dbResource = MyUtil.getResourceDao().queryBuilder()
                .where(DBResourceDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBResourceDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                        DBResourceDao.Properties.NodeId.eq(resourceId))
                .unique();
        if (dbResource != null) {
            //当删除文件夹时直接删除其内部资源
            if (dbResource.getType() == DBResource.typeFolder()) {
                // Children are deleted with modifySize false, since their parent row is being
                // deleted too.
                List<DBResource> dbChildResources = MyUtil.getResourceDao().queryBuilder()
                        .where(DBResourceDao.Properties.ServerId.eq(serverInfo.get_id()),
                                DBResourceDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                                DBResourceDao.Properties.ParentId.eq(resourceId))
                        .list();
                if (dbChildResources != null) {
                    for (DBResource dbChildResource : dbChildResources) {
                        //递归调用函数
                        deleteResource(dbChildResource.getNodeId(), serverInfo, false);
                    }
                }
            } else {
                //删除缩略图
                MyUtil.getThumbnailDao().queryBuilder()
                        .where(DBResourceThumbnailDao.Properties.ServerId.eq(serverInfo.get_id()),
                                DBResourceThumbnailDao.Properties.ResourceId.eq(dbResource.getNodeId()))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }

            // Only the top entry of a delete adjusts a size: its parent row's stored count drops
            // by one, e.g. from 3 to 2. A size of 0 is left at 0.
            if (modifySize) {
                //更新父级目录信息
                DBResource dbParentResource = MyUtil.getResourceDao().queryBuilder()
                        .where(DBResourceDao.Properties.ServerId.eq(serverInfo.get_id()),
                                DBResourceDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                                DBResourceDao.Properties.NodeId.eq(dbResource.getParentId()))
                        .unique();
                if (dbParentResource != null && dbParentResource.getSize() != 0) {
                    dbParentResource.setSize(dbParentResource.getSize() - 1);
                    MyUtil.getResourceDao().update(dbParentResource);
                }
            }
            // The row goes after its children and thumbnails.
            MyUtil.getResourceDao().delete(dbResource);
        }
    }

    /**
     * Returns true when nothing was downloaded, when the file or folder is already gone from disk,
     * or when it was removed; false only when that removal fails. Descendant removals do not
     * affect the result. The counter passed upward is read from localInfo after its row is
     * deleted; the in-memory object keeps the value.
     */
    private boolean deleteLocalResource(Resource resource, @NonNull ServerInfo serverInfo) {
        DBResourceLocalInfo localInfo = MyUtil.getResourceLocalInfoDao().queryBuilder()
                .where(DBResourceLocalInfoDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBResourceLocalInfoDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                        DBResourceLocalInfoDao.Properties.NodeId.eq(resource.getId()))
                .unique();
        // Stays true when there is no local-info row, so an entry never downloaded counts as
        // removed.
        boolean isDeleteSuccess = true;
        // The order matters. Descendants' files and rows go first. Then this entry's file or
        // folder is deleted, then its local-info row. Last, each ancestor's counter is lowered by
        // this entry's own count, which may delete an ancestor folder that holds nothing else.
        if (localInfo != null) {
            //delete first
            removeLocalResourceDown(resource.getId(), serverInfo);
            //delete second
            File file = new File(localInfo.getLocalFilePath());
            if (file.exists()) {
                if (file.isDirectory()) {
                    // File.delete cannot remove a non-empty directory, so directories go through
                    // FileUtil.deleteFolder.
                    isDeleteSuccess = FileUtil.deleteFolder(file);
                } else {
                    isDeleteSuccess = file.delete();
                }
            }
            //delete third
            MyUtil.getResourceLocalInfoDao().delete(localInfo);
            //delete fourth
            removeLocalResourceUp(resource.getParentId(), localInfo.getLocal(), serverInfo);
        }
        return isDeleteSuccess;
    }


    /**
     * A counter no larger than count means the removed entries were the last downloaded ones under
     * the folder, so the folder's directory and its local-info row are removed. Otherwise the
     * counter goes down by count. Either way the walk continues upward with the same count.
     */
    private void removeLocalResourceUp(int parentId, int count, @NonNull ServerInfo serverInfo) {
        // Each level lowers the counter of parentId's local-info row, then moves to that folder's
        // own parent. With folders 7 and 5 at 2, removing a.pdf (count 1) leaves both at 1;
        // removing b.pdf then finds 1 <= 1 at each level and deletes both directories and rows.
        // The walk ends at the first level with no local-info row or no resource row.
        DBResourceLocalInfo localInfo = MyUtil.getResourceLocalInfoDao().queryBuilder()
                .where(DBResourceLocalInfoDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBResourceLocalInfoDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                        DBResourceLocalInfoDao.Properties.NodeId.eq(parentId))
                .unique();
        if (localInfo != null) {
            if (localInfo.getLocal() <= count) {
                // The directory at the folder's recorded path goes together with its row.
                FileUtil.deleteFolder(new File(localInfo.getLocalFilePath()));
                MyUtil.getResourceLocalInfoDao().delete(localInfo);
            } else {
                // For example, a counter of 3 with count 1 becomes 2.
                localInfo.setLocal(localInfo.getLocal() - count);
                MyUtil.getResourceLocalInfoDao().update(localInfo);
            }
            // The resource row supplies the parent id for the next level up.
            DBResource parentDBResource = MyUtil.getResourceDao().queryBuilder()
                    .where(DBResourceDao.Properties.ServerId.eq(serverInfo.get_id()),
                            DBResourceDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                            DBResourceDao.Properties.NodeId.eq(parentId))
                    .unique();
            if (parentDBResource != null) {
                // Each level looks up only its own parent's row.
                removeLocalResourceUp(parentDBResource.getParentId(), count, serverInfo);
            }
        }
    }

    /**
     * Removes downloaded files and local-info rows for everything under id, depth-first; resource
     * rows stay. Only children with a local-info row are handled, and a folder child without one
     * is not descended into. No counters are adjusted here.
     */
    private void removeLocalResourceDown(int id, @NonNull ServerInfo serverInfo) {
        List<DBResource> dbChildResources = MyUtil.getResourceDao().queryBuilder()
                .where(DBResourceDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBResourceDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                        DBResourceDao.Properties.ParentId.eq(id))
                .list();
        if (dbChildResources != null && !dbChildResources.isEmpty()) {
            for (DBResource dbChildResource : dbChildResources) {
                DBResourceLocalInfo localInfo = MyUtil.getResourceLocalInfoDao().queryBuilder()
                        .where(DBResourceLocalInfoDao.Properties.ServerId.eq(serverInfo.get_id()),
                                DBResourceLocalInfoDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                                DBResourceLocalInfoDao.Properties.NodeId.eq(dbChildResource.getNodeId()))
                        .unique();
                if (localInfo != null) {
                    if (dbChildResource.getType() == DBResource.typeFolder()) {
                        // The folder's contents go first, then its own directory.
                        removeLocalResourceDown(dbChildResource.getNodeId(), serverInfo);
                        FileUtil.deleteFolder(new File(localInfo.getLocalFilePath()));
                    } else {
                        // A missing file is skipped, and a failed delete is ignored here, so it
                        // does not affect deleteLocalResource's result.
                        File file = new File(localInfo.getLocalFilePath());
                        if (file.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            file.delete();
                        }
                    }
                    // The child's local-info row goes whether or not its disk removal succeeded.
                    MyUtil.getResourceLocalInfoDao().delete(localInfo);
                }
            }
        }
    }

    //合并文件夹大小
    private void mergeFolderSize(int parentId, @NonNull List<Resource> folders, @NonNull ServerInfo serverInfo) {
        // Empty input returns before any query runs.
        if (folders.isEmpty()) {
            return;
        }
        // Copies the stored child count of each folder row under parentId onto the folder object
        // with the same id; objects with no stored row keep their size. The nested loop costs
        // folders times rows.
        QueryBuilder<DBResource> queryBuilder = MyUtil.getResourceDao().queryBuilder()
                .where(DBResourceDao.Properties.ServerId.eq(serverInfo.get_id()),
                        DBResourceDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                        DBResourceDao.Properties.ParentId.eq(parentId),
                        DBResourceDao.Properties.Type.eq(DBResource.typeFolder()));

        List<DBResource> localDBFolders = queryBuilder.list();

        for (DBResource localDBFolder : localDBFolders) {
            for (Resource folder : folders) {
                if (folder.getType() == 2
                        && folder.getId() == localDBFolder.getNodeId()) {
                    folder.setSize(localDBFolder.getSize());
                }
            }
        }
    }



    /**
     * For each resource, attaches the path and counter from its local-info row. While offline or
     * while ResourceHomeFragment.open is false, entries whose isLocal() is false are removed from
     * the list in place, so the caller's list can shrink.
     */
    private void mergeResourceLocalInfo(@NonNull List<Resource> resources, @NonNull ServerInfo serverInfo) {
        DBResourceLocalInfoDao resourceLocalInfoDao = MyUtil.getResourceLocalInfoDao();
        for (int i = 0; i < resources.size(); i++) {
            DBResourceLocalInfo localInfo = resourceLocalInfoDao.queryBuilder()
                    .where(DBResourceLocalInfoDao.Properties.ServerId.eq(serverInfo.get_id()),
                            DBResourceLocalInfoDao.Properties.LoginAccount.eq(serverInfo.getSavedAccount()),
                            DBResourceLocalInfoDao.Properties.NodeId.eq(resources.get(i).getId()))
                    .unique();
            if (localInfo != null) {
                resources.get(i).setLocalInfo(localInfo.getLocalFilePath(), localInfo.getLocal());
            }
            //离线或资源页未打开时，只保留本地已有的资源
            if (!WebLibApplication.getMyApplication().getNetworking() || !ResourceHomeFragment.open) {
                if (!resources.get(i).isLocal()) {
                    // The i-- makes the next pass revisit index i, which now holds the following
                    // element; removing index 2 of a, b, c, d moves d into index 2, and without it
                    // d would be skipped.
                    resources.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Sets the thumbnail URL on each resource that has a stored one; the others keep their current
     * URL.
     */
    private void mergeResourceThumbnail(@NonNull List<Resource> resources, @NonNull ServerInfo serverInfo) {
        DBResourceThumbnailDao resourceThumbnailDao = MyUtil.getThumbnailDao();
        for (Resource resource : resources) {
            DBResourceThumbnail resourceThumbnail = resourceThumbnailDao.queryBuilder()
                    .where(DBResourceThumbnailDao.Properties.ServerId.eq(serverInfo.get_id()),
                            DBResourceThumbnailDao.Properties.ResourceId.eq(resource.getId()))
                    .unique();
            if (resourceThumbnail != null) {
                resource.setThumbnailUrl(resourceThumbnail.getThumbnailUrl());
            }
        }
    }

    //工具类
    private static class MyUtil {
        //本地数据表访问对象
        static DBCategoryDao getCategoryDao() {
            // Each getter goes through the application's DAO session on every call; none keeps the
            // DAO in this class.
            return WebLibApplication.getMyApplication().getDaoSession().getDBCategoryDao();
        }

        static DBGroupDao getGroupDao() {
            return WebLibApplication.getMyApplication().getDaoSession().getDBGroupDao();
        }

        static DBResourceDao getResourceDao() {
            return WebLibApplication.getMyApplication().getDaoSession().getDBResourceDao();
        }

        static DBResourceLocalInfoDao getResourceLocalInfoDao() {
            return WebLibApplication.getMyApplication().getDaoSession().getDBResourceLocalInfoDao();
        }

        static DBWatchDao getWatchDao() {
            return WebLibApplication.getMyApplication().getDaoSession().getDBWatchDao();
        }

        static DBResourceThumbnailDao getThumbnailDao() {
            return WebLibApplication.getMyApplication().getDaoSession().getDBResourceThumbnailDao();
        }

        /**
         * Maps stored columns positionally onto Category's constructor; the server id and login
         * account stay behind.
         */
        static Category convertDBCategoryToCategory(@NonNull DBCategory dbCategory) {
            return new Category(
                    dbCategory.getNodeId(),
                    dbCategory.getName(),
                    dbCategory.getDesc(),
                    dbCategory.getNodePath(),
                    dbCategory.getParentId(),
                    dbCategory.getPriority(),
                    dbCategory.getUpload(),
                    dbCategory.getDelete(),
                    dbCategory.getModify());
        }

        /**
         * Same mapping for groups, including the stored watch id.
         */
        static Group convertDBGroupToGroup(@NonNull DBGroup dbGroup) {
            return new Group(
                    dbGroup.getNodeId(),
                    dbGroup.getName(),
                    dbGroup.getDesc(),
                    dbGroup.getNodePath(),
                    dbGroup.getParentId(),
                    dbGroup.getPriority(),
                    dbGroup.getUpload(),
                    dbGroup.getDelete(),
                    dbGroup.getAddDir(),
                    dbGroup.getModify(),
                    dbGroup.getWatchId());
        }

        /**
         * Files take their size through the factory; folders get it afterwards through setSize,
         * where it holds the stored child count. No local info or thumbnail is set here; the merge
         * methods add them.
         */
        static Resource convertDBResourceToResource(@NonNull DBResource dbResource) {
            if (dbResource.getType() == DBResource.typeFile()) {
                return Resource.newFileInstance(
                        dbResource.getNodeId(),
                        dbResource.getName(),
                        dbResource.getDesc(),
                        dbResource.getNodePath(),
                        dbResource.getParentId(),
                        dbResource.getPriority(),
                        dbResource.getGroupId(),
                        dbResource.getSize(),
                        dbResource.getOwner(),
                        dbResource.getCreationDate()
                        );
            } else {
                Resource resource = Resource.newFolderInstance(
                        dbResource.getNodeId(),
                        dbResource.getName(),
                        dbResource.getDesc(),
                        dbResource.getNodePath(),
                        dbResource.getParentId(),
                        dbResource.getPriority(),
                        dbResource.getGroupId(),
                        dbResource.getOwner(),
                        dbResource.getCreationDate());
                resource.setSize(dbResource.getSize());
                return resource;
            }
        }

        /**
         * No node path is set here; getWatches fills it from the group table.
         */
        static Watch convertDBWatchToWatch(@NonNull DBWatch dbWatch) {
            return new Watch(
                    dbWatch.getDisplayName(),
                    dbWatch.getWatchId(),
                    dbWatch.getGroupId(),
                    dbWatch.isUpload(),
                    dbWatch.isDelete(),
                    dbWatch.isAddDir(),
                    dbWatch.isModify());
        }

        /**
         * Tags the row with the server id and saved account that every category query filters on.
         */
        static DBCategory convertCategoryToDBCategory(@NonNull Category category, @NonNull ServerInfo serverInfo) {
            DBCategory result = new DBCategory();
            result.setServerId(serverInfo.get_id());
            result.setLoginAccount(serverInfo.getSavedAccount());
            result.setNodeId(category.getId());
            result.setParentId(category.getParentId());
            result.setPriority(category.getPriority());
            result.setName(category.getDisplayName());
            result.setDesc(category.getDesc());
            result.setNodePath(category.getNodePath());
            result.setUpload(category.isUpload());
            result.setDelete(category.isDelete());
            result.setModify(category.isModify());
            return result;
        }

        /**
         * The server group's watch id is copied too, so a newly inserted group starts with the
         * server's value.
         */
        static DBGroup convertGroupToDBGroup(@NonNull Group group, @NonNull ServerInfo serverInfo) {
            DBGroup result = new DBGroup();
            result.setServerId(serverInfo.get_id());
            result.setLoginAccount(serverInfo.getSavedAccount());
            result.setNodeId(group.getId());
            result.setParentId(group.getParentId());
            result.setPriority(group.getPriority());
            result.setWatchId(group.getWatchId());
            result.setName(group.getDisplayName());
            result.setDesc(group.getDesc());
            result.setNodePath(group.getNodePath());
            result.setUpload(group.isUpload());
            result.setDelete(group.isDelete());
            result.setModify(group.isModify());
            result.setAddDir(group.isAddDir());
            return result;
        }

        /**
         * Size is copied as reported; for a folder under a reconciled parent, saveResources later
         * sets it from that folder's own child list.
         */
        static DBResource convertResourceToDBResource(@NonNull Resource resource, @NonNull ServerInfo serverInfo) {
            DBResource result = new DBResource();
            result.setServerId(serverInfo.get_id());
            result.setLoginAccount(serverInfo.getSavedAccount());
            result.setNodeId(resource.getId());
            result.setParentId(resource.getParentId());
            result.setPriority(resource.getPriority());
            // Only type 2 becomes a folder; any other value is stored as a file.
            result.setType(resource.getType() == 2 ? DBResource.typeFolder() : DBResource.typeFile());
            result.setSize(resource.getSize());
            result.setGroupId(resource.getGroupId());
            result.setName(resource.getDisplayName());
            result.setDesc(resource.getDesc());
            result.setCreationDate(resource.getCreationDate());
            result.setNodePath(resource.getNodePath());
            result.setOwner(resource.isOwner());
            return result;
        }

        /**
         * The node path is not stored; it is looked up from the group table when watches are read.
         */
        static DBWatch convertWatchToDBWatch(@NonNull Watch watch, @NonNull ServerInfo serverInfo) {
            DBWatch result = new DBWatch();
            result.setServerId(serverInfo.get_id());
            result.setLoginAccount(serverInfo.getSavedAccount());
            result.setDisplayName(watch.getDisplayName());
            result.setWatchId(watch.getWatchId());
            result.setGroupId(watch.getGroupId());
            result.setDelete(watch.isDelete());
            result.setUpload(watch.isUpload());
            result.setAddDir(watch.isAddDir());
            result.setModify(watch.isModify());
            return result;
        }

        /**
         * Returns the row unchanged when the ids differ, so a caller that then updates it writes
         * nothing new. The server id and login account columns are never changed.
         */
        static DBCategory updateDBCategoryFromCategory(@NonNull Category category, @NonNull DBCategory dbCategory) {
            if (category.getId() != dbCategory.getNodeId()) {
                return dbCategory;
            }
            dbCategory.setParentId(category.getParentId());
            dbCategory.setPriority(category.getPriority());
            dbCategory.setName(category.getDisplayName());
            dbCategory.setDesc(category.getDesc());
            dbCategory.setNodePath(category.getNodePath());
            dbCategory.setUpload(category.isUpload());
            dbCategory.setDelete(category.isDelete());
            dbCategory.setModify(category.isModify());
            return dbCategory;
        }

        /**
         * Same id check as for categories; the watch id is taken from the server group.
         */
        static DBGroup updateDBGroupFromGroup(@NonNull Group group, @NonNull DBGroup dbGroup) {
            if (group.getId() != dbGroup.getNodeId()) {
                return dbGroup;
            }
            dbGroup.setParentId(group.getParentId());
            dbGroup.setPriority(group.getPriority());
            dbGroup.setWatchId(group.getWatchId());
            dbGroup.setName(group.getDisplayName());
            dbGroup.setDesc(group.getDesc());
            dbGroup.setNodePath(group.getNodePath());
            dbGroup.setUpload(group.isUpload());
            dbGroup.setDelete(group.isDelete());
            dbGroup.setModify(group.isModify());
            dbGroup.setAddDir(group.isAddDir());
            return dbGroup;
        }

        static DBResource updateDBResourceFromResource(@NonNull Resource resource, @NonNull DBResource dbResource) {
            if (resource.getId() != dbResource.getNodeId()) {
                return dbResource;
            }
            dbResource.setParentId(resource.getParentId());
            dbResource.setPriority(resource.getPriority());
            // A folder's size holds the child count kept by saveResources and deleteResource, so
            // the server value is not copied over it.
            if (dbResource.getType() != DBResource.typeFolder()) {
                dbResource.setSize(resource.getSize());
            }
            dbResource.setGroupId(resource.getGroupId());
            dbResource.setName(resource.getDisplayName());
            dbResource.setDesc(resource.getDesc());
            dbResource.setCreationDate(resource.getCreationDate());
            dbResource.setNodePath(resource.getNodePath());
            dbResource.setOwner(resource.isOwner());
            return dbResource;
        }

        //判断资源是否直属于分组(与服务器联动)
        static boolean isInGroup(@NonNull Resource resource) {
            // True when parentId is the negated group id: groupId 12 with parentId -12 gives true,
            // parentId 40 gives false.
            return resource.getParentId() == -resource.getGroupId();
        }

        //判断资源是否直属于分组（与本地数据库联动）
        static boolean isInGroup(@NonNull DBResource dbResource) {
            // Same rule for stored rows; addResourceLocalInfo uses it to stop its upward walk at
            // the group.
            return dbResource.getParentId() == -dbResource.getGroupId();
        }
    }
}
