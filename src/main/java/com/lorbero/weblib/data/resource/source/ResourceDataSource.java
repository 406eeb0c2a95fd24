/*
 * Callback-style resource contract built on Node lists: fetching, reordering, moving, copying,
 * folder creation and deletion, plus local-storage queries and node storage. Results arrive
 * through the nested callback interfaces, each with one success method and one failure method that
 * carries a message.
 */
package com.lorbero.weblib.data.resource.source;

import com.lorbero.weblib.data.resource.Node;
import com.lorbero.weblib.data.resource.NodeWrap;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;

public interface ResourceDataSource {

    /**
     * Results go to an RxJava Consumer rather than a nested callback, and the method may throw a
     * checked Exception.
     */
    void mGetResources(int id, String accessToken, Consumer<List<Node>> iGetResourcesView) throws Exception;

    void modifyResourceOrder(List<Node> nodeList, ModifyResourceOrderCallback callback);

    void moveResource(int groupId, int parentId, List<Node> node, MoveOrCopyResourceCallback callback);

    Observable<NodeWrap> getDir(int parentId);

    /**
     * Returns a raw Observable with no element type, so callers must cast what it emits.
     */
    Observable getResources(boolean fromLocal, int parentId, String path);

    void copyResource(int groupId, int parentId, List<Node> node, MoveOrCopyResourceCallback callback);

    void createDir(int groupId, String dirName, int parentId, NewFolderCallback callback);

    void deleteFile(boolean justLocal, boolean isFolder, int id, String title, DeleteFileCallback callback);

    boolean localHasFile(int targetID);

    String hasFile(int targetID);

    void storeNode(Node node, String path, int parentId);

    void clear();

    int getPersonRepositoryRootId();

    void storeNode(Node node, int personRepositoryRootId, String path);

    interface ModifyResourceOrderCallback{
        void onSuccess(List<Node> nodes);
        void onFailed(String msg);
    }

    interface MoveOrCopyResourceCallback{
        void onSuccess(int groupId, int resourceId, List<Node> nodes);
        void onFailed(String msg);
    }

    interface NewFolderCallback{
        void onSuccess(int id);
        void onFailed(String msg);
    }


    /**
     * The failure method here is onFail, not onFailed as in the other callbacks, so implementers
     * must use that exact name.
     */
    interface DeleteFileCallback{
        void onSuccess(boolean deleteLocal);
        void onFail(String msg);
    }
}
