package com.lorbero.weblib.data.resource.source.local;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.resource.NewNode;
import com.lorbero.weblib.data.resource.Resource;
import com.lorbero.weblib.data.resource.source.NewResourceDataSource;

import io.reactivex.Single;

import java.util.List;

/**
 * Local, stored side of the resource source. Every call takes a ServerInfo, so cached trees,
 * resources and thumbnails are kept per server, and callers must pass the server the data came
 * from. The 同步 and 异步 notes tell whether a call finishes before it returns. The void asynchronous
 * ones give the caller no completion signal. getLocalResources is the only read that returns a
 * Single. Thumbnail URLs are keyed by media file id in a SparseArray. deleteResourceUnObservable
 * has two overloads: only the one with the contained flag reports a boolean result.
 */
public interface StorableResourceDataSource extends NewResourceDataSource {

    /**
     * 同步保存树形数据
     *
     * @param nodeId 节点ID
     * @param list       树
     */
    void saveTrees(int nodeId, List<NewNode> list, ServerInfo serverInfo);

    /**
     * 合并不改变缓存的信息
     *
     * @param nodeId 节点ID
     * @param list       资源信息
     */
    void mergeResourceInfo(int nodeId, List<Resource> list, ServerInfo serverInfo);

    /**
     * 获取指定节点下的所有资源
     *
     * @param nodeId      节点ID
     * @param serverInfo 服务
     * @return SingleResource
     */
    Single<List<Resource>> getLocalResources(int nodeId, @NonNull ServerInfo serverInfo);

    /*
     * 保存从服务器获取的资源信息
     *
     * @param resources 资源信息
     * 异步
     */
    void saveResources(int nodeId, List<Resource> resources, ServerInfo serverInfo);

    /**
     * 异步
     *
     * @param nodeId  节点ID
     * @param dirPath 文件夹的本地绝对路径
     * @param serverInfo 默认服务器信息
     */
    void saveFileLocalInfo(int nodeId, String dirPath, ServerInfo serverInfo);

    /**
     * 同步将添加的资源保存到本地
     *
     * @param resource 需要添加的资源
     */
    void addResource(Resource resource, ServerInfo serverInfo);

    /**
     * 同步从本地删除资源
     *
     * @param resource 需要删除的资源
     * @param contained     是否包含子资源
     */
    boolean deleteResourceUnObservable(Resource resource, boolean contained, ServerInfo serverInfo);

    /**
     * 同步删除资源
     *
     * @param resource 需要删除的资源
     */
    void deleteResourceUnObservable(Resource resource, ServerInfo serverInfo);

    /**
     * 同步移动资源到本地子节点
     *
     * @param sourceNodeId 需要移动的父节点ID
     * @param targetNodeId 目标父节点ID
     * @param resource     需要移动的资源
     */
    void moveResourceUnObservable(int sourceNodeId,
                                             int targetNodeId,
                                             Resource resource, ServerInfo serverInfo);

    /**
     * 异步移动资源
     *
     * @param sourceNodeId 需要移动的父节点ID
     * @param targetNodeId 目标父节点ID
     * @param resources    需要移动的资源集
     */
    void moveResourcesUnObservable(int sourceNodeId,
                                              int targetNodeId,
                                              List<Resource> resources, ServerInfo serverInfo);

    /**
     * 同步复制资源
     *
     * @param sourceNodeId 需要复制的父节点ID
     * @param targetNodeId 目标父节点ID
     * @param resources    需要复制的资源集
     */
    void copyResourcesUnObservable(int sourceNodeId,
                                              int targetNodeId,
                                              List<Resource> resources, ServerInfo serverInfo);

    /**
     * 同步复制单个资源
     *
     * @param sourceNodeId 需要复制的父节点ID
     * @param targetNodeId 目标父节点ID
     * @param resource     需要复制的资源
     */
    void copyResourceUnObservable(int sourceNodeId,
                                             int targetNodeId,
                                             Resource resource, ServerInfo serverInfo);

    /**
     * 同步保存缩略图
     *
     * @param thumbnails 媒体文件id-url
     */
    void saveThumbnails(SparseArray<String> thumbnails, ServerInfo serverInfo);

    /**
     * 同步根据媒体文件id获取缩略图url
     *
     * @param resources 正在显示的媒体文件
     */
    SparseArray<String> getThumbnailsUnObservable(List<Resource> resources, ServerInfo serverInfo);

    /**
     * 同步修改资源
     *
     * @param resourceId  资源ID
     * @param oldFileName 原名
     * @param newFileName 更改后的名字
     * @param serverInfo 默认服务器信息
     */
    void modifyResourceUnObservable(int resourceId,
                                               @NonNull String oldFileName, @NonNull String newFileName, @NonNull ServerInfo serverInfo);

    /**
     * 保存重新排序后的资源集
     *
     * @param resources 需要修改Order的资源集
     */
    void modifyResourcesOrderUnObservable(List<Resource> resources, ServerInfo serverInfo);


}
