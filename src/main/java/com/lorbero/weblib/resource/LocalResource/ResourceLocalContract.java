package com.lorbero.weblib.resource.LocalResource;

import android.content.ServiceConnection;

import com.lorbero.weblib.BasePresenter;
import com.lorbero.weblib.BaseView;
import com.lorbero.weblib.data.resource.Group;
import com.lorbero.weblib.data.resource.NewNode;
import com.lorbero.weblib.data.resource.NodeInfo;
import com.lorbero.weblib.data.resource.Resource;
import com.lorbero.weblib.data.resource.download.DownloadInfo;
import com.lorbero.weblib.data.resource.upload.UploadEntity;

import java.io.File;
import java.util.List;

public class ResourceLocalContract {

    public interface Presenter extends BasePresenter {

        /**
         * 刷新当前节点下的节点数据
         */
        void refreshNodeData();

        /**
         * 节点打开
         *
         * @param node 节点
         */
        void openNode(NewNode node);

        /**
         * 从个人资源库组选择要保存的节点
         */
        void selectSavePlaceFromPersonRepository();

        /**
         * 从公共资源库组选择要保存的节点
         */
        void selectSavePlaceFromCommonRepository();

        /**
         * 调用外部应用打开之前，先下载需要的资源
         *
         * @param resource 需要下载的资源
         */
        void downloadResource(Resource resource);

        /**
         * 调用外部应用打开之前，先下载需要的资源
         *
         * @param resourceList 需要下载的资源列表
         */
        void downloadResources(List<Resource> resourceList);

        /**
         * 取消资源下载
         *
         * @param resource 资源
         */
        void cancelDownload(Resource resource);

        /**
         * 添加、取消关注
         *
         * @param group 关注资源列表项
         */
        void changeWatchStatus(Group group, boolean isLocalResource);

        void changeWatchStatus();


        UploadEntity createUploadEntity(int uploadPosition, String fileName, String resourceContentPath);

        /**
         * 创建新文件夹，需要校验文件夹名称
         *
         * @param folderName 文件夹名称
         */
        void createFolder(String folderName);

        /**
         * 修改资源
         *
         * @param resource    资源
         * @param newFilename 新的文件名
         * @param description 新的描述
         */
        void modifyResource(Resource resource, String newFilename, String description);

        /**
         * 删除节点
         *
         * @param isLocalResource 是否为个人资源
         * @param resource        节点
         */
        void deleteResource(boolean isLocalResource, Resource resource);

        /**
         * 删除多个节点
         *
         * @param isLocalResource 是否为个人资源
         * @param resourceList    要删除的节点
         */
        void deleteResources(boolean isLocalResource, List<Resource> resourceList);

        /**
         * 节点重新排序
         *
         * @param newNodeList 节点列表
         */
        void modifyResourcesOrder(List<Resource> newNodeList);

        /**
         * 移动资源
         *
         * @param sourceResource 源资源
         * @param targetResource 目标资源
         */
        void moveResource(Resource sourceResource, Resource targetResource);

        /**
         * 移动多个资源
         */
        void moveResources(List<Resource> resourceList, int sourceCatalogId, int targetCatalogId);

        /**
         * 拷贝多个资源
         */
        void copyResources(List<Resource> resourceList, int sourceCatalogId, int targetCatalogId);

    }

    public interface View extends BaseView<Presenter> {

        /**
         * 在列表顶部插入节点
         *
         * @param node 节点
         */
        void insertNodeAtTop(NewNode node);

        /**
         * 更新单个节点
         *
         * @param newNode 节点
         */
        void updateNode(NewNode newNode);

        /**
         * 追加节点数据
         *
         * @param newNodes 节点
         */
        void appendNodes(List<NewNode> newNodes);

        /**
         * 更新节点数据
         *
         * @param newNodes 节点
         * @param append   是否继续添加
         */
        void updateNodes(List<NewNode> newNodes, boolean append);

        /**
         * 更新节点数据
         *
         * @param newNodes         节点
         * @param append           是否继续添加
         * @param frontOfFileNodes 是否在文件前面
         */
        void updateNodes(List<NewNode> newNodes, boolean append, boolean frontOfFileNodes);

        /**
         * 节点加载错误
         *
         * @param append  是否继续添加
         */
        void loadingNodesError(boolean append);

        /**
         * 节点加载中
         */
        void loadingNodes();

        /**
         * 节点加载完成
         */
        void loadingNodesFinish();

        /**
         * 更新资源的下载信息
         */
        void updateResourceDownloadInfo(DownloadInfo downloadInfo);

        /**
         * 绑定下载管理服务
         */
        void bindDownloadManager(ServiceConnection serviceConnection);

        void unbindDownloadManager(ServiceConnection serviceConnection);

        /**
         * 显示提示信息
         */
        void showMessage(String message);

        /**
         * 打开文件
         *
         * @param filePath 文件的本地路径
         */
        void openFile(File filePath);

        /**
         * 显示选择资源保存位置
         *
         * @param rootGroupId        根资源组ID
         * @param currentCatalogId   当前资源目录ID
         * @param action             操作代码
         * @param operatedResourceId 被操作资源ID
         */
        void showSelectSavePlaceView(int rootGroupId, int currentCatalogId, int action, String operatedResourceId);

        /**
         * 显示选择资源保存的位置
         *
         * @param currentCatalogId 当前资源目录ID
         */
        void showSelectSavePlaceViewAtCategory(int currentCatalogId, String operatedResourceId);

        /**
         * 是否显示添加按钮
         *
         * @param editable 是否显示
         */
        void setAddButton(boolean editable);

        /**
         * 是否显示关注按钮
         *
         * @param editable 是否显示
         */
        void setWatchButton(boolean editable);

        /**
         * 更新资源关注状态
         *
         * @param group 资源组
         */
        void updateWatchStatus(Group group);

        /**
         * 移除列表中的资源
         *
         * @param node 资源节点
         */
        void removeResource(Resource node);

        /**
         * 修改文件的描述和文件名
         */
        void updateNodeInfo(NodeInfo nodeInfo);


        /**
         * 显示图片视图
         *
         * @param fileNodeSize    文件节点总数
         * @param selectedPostion 选中节点的位置
         */
        void showImageView(int fileNodeSize, int selectedPostion);


        /**
         * 显示资源预览
         *
         * @param node                 节点
         * @param personNodeRepository 是否为个人资源库节点
         * @param filePath             文件URL
         */
        void showResourceManageView(NewNode node, boolean personNodeRepository, String filePath);

        /**
         * 结束上传，重置上传状态
         */
        void finishUpload(UploadEntity entity);

        /**
         * 更新上传进度
         */
        void updateUploadProgress(UploadEntity entity, long uploadProgress, long total);

        void setEditable(boolean isEditable);

        /**
         * 显示操作选择UI
         */
        void showEditUI();

        /**
         * 隐藏操作选择UI
         */
        void hideEditUI();

        void updateResourceThumbnail(int resourceId, String thumbnailUrl);

        void confirmCancelDownload(Resource resource);
    }


}
