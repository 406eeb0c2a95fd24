/*
 * Declares the two halves of a presenter/view pair for managing resources inside nodes. Presenter
 * receives user actions such as refresh, download, copy, move, delete, reorder and upload. View
 * receives what to show, such as added or changed nodes, progress, watch state and messages. The
 * class holds no state or code of its own; implementations of each interface do the work.
 */
package com.lorbero.weblib.resource.manage;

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

public class ResourceManageContract {

    public interface Presenter extends BasePresenter {
        void refreshNodeData(boolean showLoading);

        void downloadResource(Resource resource);

        void cancelDownload(Resource resource);

        void downloadResources(List<Resource> resources);

        void openNode(NewNode node);

        void modifyResource(Resource resource, String title, String description);

        void moveResource(Resource resource, Resource targetResource);

        /**
         * Copying and moving several resources take the destination as an int category id plus an
         * int folder id. createUploadEntity, by contrast, takes its folder id as a String.
         */
        void copyResources(List<Resource> resources, int categoryId, int folderId);

        void moveResources(List<Resource> resources, int categoryId, int folderId);

        /**
         * In both delete methods the boolean comes first. It chooses whether a file on disk is
         * removed as well.
         */
        void deleteResource(boolean deleteFileOnDisk, Resource resource);

        void deleteResources(boolean deleteFileOnDisk, List<Resource> resources);

        /**
         * There are two overloads: one takes no arguments, and the other names the group and the
         * wanted watch state explicitly.
         */
        void changeWatchStatus();

        void changeWatchStatus(Group group, boolean watch);

        void createFolder(String folderName);

        void modifyResourcesOrder(List<Resource> resources);

        /**
         * This is the only presenter method that returns a value. It hands back an UploadEntity,
         * the same type that updateUploadProgress and finishUpload later give to the view.
         */
        UploadEntity createUploadEntity(int categoryId, String folderId, String filePath);

        void selectSavePlaceFromPersonRepository();

        void selectSavePlaceFromCommonRepository();

        void cancelAll();
    }

    public interface View extends BaseView<Presenter> {

        void appendNodes(List<NewNode> nodes);

        void updateNode(NewNode node);

        void insertNodeAtTop(NewNode node);

        void setAddButton(boolean isFile);

        void setWatchButton(boolean watched);

        void removeResource(Resource resource);

        void updateResourceThumbnail(int position, String thumbnailPath);

        void showEditUI();

        void hideEditUI();

        void loadingNodes();

        void loadingNodesError(boolean isRefresh);

        void loadingNodesFinish();

        void setEditable(boolean editable);

        void confirmCancelDownload(Resource resource);

        /**
         * Binding to a service needs an Android Context, so the view does the binding with the
         * connection passed in. unbindDownloadManager must get that same connection object to undo
         * it.
         */
        void bindDownloadManager(ServiceConnection conn);

        void unbindDownloadManager(ServiceConnection conn);

        void showResourceManageView(NewNode groupLevelBean, boolean initData, String map);

        void updateNodes(List<NewNode> nodes, boolean isInit);

        /**
         * Same as the two-argument form, with an extra hasImage flag.
         */
        void updateNodes(List<NewNode> nodes, boolean isInit, boolean hasImage);

        void updateResourceDownloadInfo(DownloadInfo info);

        void updateWatchStatus(Group group);

        void updateNodeInfo(NodeInfo nodeInfo);

        void updateUploadProgress(UploadEntity entity, long currentSize, long totalSize);

        void finishUpload(UploadEntity toUploadEntity);

        void openFile(File file);

        void showMessage(String message);

        void showSelectSavePlaceView(int repository, int categoryId, int nodeId, String name);

        void showSelectSavePlaceViewAtCategory(int repository, String name);

        void showImageView(int id, int count);
    }
}
