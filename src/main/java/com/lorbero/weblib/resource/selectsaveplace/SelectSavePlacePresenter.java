/*
 * Lets the user walk down a tree of nodes from a fixed root and confirm one as the save location.
 * The nodes entered below the root are kept as a path, and the path changes through openResource,
 * back, backToResource and backToRoot. After each change, refreshView updates the tabs and the
 * confirm button, and getResources reloads the children of the current node. Loads run on the io
 * scheduler and are observed on the main thread. Each subscription goes into one
 * CompositeDisposable, which is cleared before every new load. start must be called after
 * construction, and destroy cancels any load and drops the view and model.
 */
package com.lorbero.weblib.resource.selectsaveplace;

import android.support.annotation.NonNull;
import android.util.Log;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.data.resource.Group;
import com.lorbero.weblib.data.resource.NewNode;
import com.lorbero.weblib.data.resource.Resource;
import com.lorbero.weblib.data.resource.source.NewResourceDataSource;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

/**
 * 提供选择资源位置的功能
 */

public class SelectSavePlacePresenter implements SelectSavePlaceContract.Presenter {
    private static final String TAG = "SelectSavePlaceP";

    /**
     * Passed as the page size to the paged resource query and compared with the first page's size
     * to tell whether more pages can follow.
     */
    private static final int GET_RESOURCES_PAGE_SIZE = 40;

    /**
     * Identity of the root node, returned by confirmSelection while the path is empty and used to
     * load the root's children.
     */
    private final int mRootId;
    /**
     * Type 0 marks a category root, which only the second constructor creates.
     */
    private final int mRootType;
    /**
     * Set to -1 for a category root, which has no group of its own.
     */
    private final int mRootGroupId;
    private final String mRootName;

    /**
     * Path of nodes entered below the root; empty means the root is current, otherwise the last
     * element is the current node.
     */
    private LinkedList<NewNode> mCurResourceTree = new LinkedList<>();

    private SelectSavePlaceContract.View mView;
    private NewResourceDataSource mResourceModel;

    /**
     * Holds the subscription of the running load so that it can be cancelled when the user
     * navigates or the presenter is destroyed.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    public SelectSavePlacePresenter(@NonNull SelectSavePlaceContract.View view, @NonNull NewResourceDataSource resourceModel,
                             int rootId, int rootType, int rootGroupId, @NonNull String rootName) {
        // A type-0 root is rejected here because the category constructor must fix its group id to
        // -1.
        if (rootType == 0) {
            throw new IllegalArgumentException("the type of root node is category, please use other constructor");
        }
        this.mRootId = rootId;
        this.mView = view;
        this.mResourceModel = resourceModel;
        this.mRootType = rootType;
        this.mRootGroupId = rootGroupId;
        this.mRootName = rootName;
        // Registers with the view so that the view's actions reach this presenter.
        mView.setPresenter(this);
    }

    /**
     * @see SelectSavePlacePresenter#SelectSavePlacePresenter(SelectSavePlaceContract.View, NewResourceDataSource, int,
     * int, int, String)
     */
    public SelectSavePlacePresenter(@NonNull SelectSavePlaceContract.View view, @NonNull NewResourceDataSource resourceModel,
                             int rootId, @NonNull String rootName) {
        // Category root: type is fixed to 0 and group id to -1, so confirming at the root passes
        // -1 as the group.
        this.mRootId = rootId;
        this.mView = view;
        this.mResourceModel = resourceModel;
        this.mRootType = 0;
        this.mRootGroupId = -1;
        this.mRootName = rootName;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // The confirm button starts enabled only for root types 1 and 2; a category root (type 0)
        // cannot be chosen.
        mView.loadingNodes(true);
        if (MyUtil.isSelectableType(mRootType)) {
            mView.enableConfirm(true);
        } else {
            mView.enableConfirm(false);
        }
        getRootResourceList();
    }

    @Override
    public void destroy() {
        // Disposing cancels an in-flight load, whose callbacks call mView without a null check,
        // before the view is nulled.
        if (!mDisposables.isDisposed()) {
            mDisposables.dispose();
        }
        mView = null;
        mResourceModel = null;
    }

    @Override
    public void openResource(NewNode parentNode) {
        // The node is appended before refreshView so that the tabs and the confirm button already
        // reflect the newly entered node.
        mCurResourceTree.add(parentNode);
        if (mView != null) {
            refreshView();
            getResources(parentNode.getId(), parentNode.getType(), true);
        }
    }

    /**
     * Hides the loading state, hands the whole path to the tabs and enables confirm from the
     * current type, e.g. path [type-2 node] enables it, while an empty path under a type-0 root
     * disables it.
     */
    private void refreshView() {
        mView.loadingNodes(false);

        mView.updateNodeTabs(mCurResourceTree);

        // update if it enables the btn of confirm
        int curType = mRootType;
        if (!mCurResourceTree.isEmpty()) {
            curType = mCurResourceTree.getLast().getType();
        }
        if (MyUtil.isSelectableType(curType)) {
            mView.enableConfirm(true);
        } else {
            mView.enableConfirm(false);
        }
    }

    @Override
    public void back() {
        // Requires at least one entered node; on an empty path LinkedList.removeLast throws
        // NoSuchElementException.
        mCurResourceTree.removeLast();
        if (mView != null) {
            refreshView();
            getResources(getCurParentId(), getCurType(), true);
        }
    }

    @Override
    public void backToResource(NewNode parentNode) {
        // Pops until the given node is last, e.g. path A,B,C with B gives A,B; if the id is not in
        // the path, the path empties while the load still uses the node's own id.
        while (!mCurResourceTree.isEmpty() && mCurResourceTree.getLast().getId() != parentNode.getId()) {
            mCurResourceTree.removeLast();
        }
        if (mView != null) {
            refreshView();
            getResources(parentNode.getId(), parentNode.getType(), true);
        }
    }

    @Override
    public void backToRoot() {
        // Already at the root, so no refresh or reload happens.
        if (mCurResourceTree.isEmpty()) {
            return;
        }
        mCurResourceTree.clear();
        if (mView != null) {
            refreshView();
            getRootResourceList();
        }
    }

    @Override
    public void getRootResourceList() {
        getResources(mRootId, mRootType, true);
    }

    @Override
    public void updateCurResourceList() {
        // Reloads the current node's children, or the root's when the path is empty.
        getResources(getCurParentId(), getCurType(), true);
    }

    @Override
    public void confirmSelection() {
        if (mView != null) {
            if (mCurResourceTree.isEmpty()) {
                mView.confirm(mRootId, mRootGroupId, mRootName);
            } else {
                NewNode curNode = mCurResourceTree.getLast();
                // A type-1 node must be a Group and any other type must be a Resource, otherwise
                // the cast throws ClassCastException.
                if (1 == curNode.getType()) {
                    Group group = (Group) curNode;
                    mView.confirm(group.getId(), group.getGroupId(), curNode.getDisplayName());
                } else {
                    Resource resource = (Resource) curNode;
                    mView.confirm(resource.getId(), resource.getGroupId(), resource.getDisplayName());

                }
            }
        }
    }

    // if it doesn't enter any folders yet, it will return the root id
    private int getCurParentId() {
        if (mCurResourceTree.isEmpty()) {
            return mRootId;
        }
        return mCurResourceTree.getLast().getId();
    }

    private int getCurType() {
        if (mCurResourceTree.isEmpty()) {
            return mRootType;
        }
        return mCurResourceTree.getLast().getType();
    }

    /**
     * Clearing first cancels the previous load, so a slow earlier request cannot push its nodes
     * into the view after navigation; type 0 uses the tree query and every other type uses the
     * paged resource query.
     */
    private void getResources(int parentId, int type, boolean update) {
        mDisposables.clear();
        if (type == 0) {

            mResourceModel
                    .getTrees(parentId, "", WebLibApplication.getMyApplication().getCurrentServer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<NewNode>>() {
                        // Holds the first emitted list; each later emission is appended to it, and
                        // the combined list is sent to updateNodes.
                        private List<NewNode> nodeList;

                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposables.add(d);
                        }

                        @Override
                        public void onNext(List<NewNode> newNodes) {
                            if (nodeList == null) {
                                nodeList = newNodes;
                            } else {
                                // 追加
                                nodeList.addAll(newNodes);
                                mView.updateNodes(nodeList);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i(TAG, e.toString());
                            mView.loadingNodesError(true);
                            // Drops the accumulated list after a terminal event so the observer no
                            // longer holds it.
                            this.free();
                        }

                        @Override
                        public void onComplete() {
                            this.free();
                        }

                        private void free() {
                            this.nodeList = null;
                        }
                    });


        } else {
            mResourceModel.getResources(parentId, "", GET_RESOURCES_PAGE_SIZE, true,
                    WebLibApplication.getMyApplication().getCurrentServer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<Resource>>() {
                        // Counts emitted pages: page 0 replaces the view's list, and later pages
                        // are appended.
                        private int page = 0;
                        private boolean hasFinishLoading = false;

                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposables.add(d);
                        }

                        @Override
                        public void onNext(List<Resource> resources) {
                            if (page == 0) {
                                // Only folders are kept, so a short first page may still be
                                // followed by more; loadingNodesFinish runs on completion.
                                hasFinishLoading = resources.size() < GET_RESOURCES_PAGE_SIZE;
                                // With a page size of 40, a first page of 25 items gives
                                // hasFinishLoading true, while a page of 40 gives false; the list
                                // is copied into a new LinkedList before it is handed to the view.
                                mView.updateNodes(new LinkedList<>(resources), hasFinishLoading);
                            } else {
                                mView.appendNodes(new LinkedList<>(resources));
                            }
                            page++;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i(TAG, e.toString());
                            // An error before any page arrived is reported as a full load failure
                            // (true), and an error on a later page as false.
                            mView.loadingNodesError(page == 0);
                        }

                        @Override
                        public void onComplete() {
                            // Completion tells the view that no further pages will arrive.
                            mView.loadingNodesFinish();
                        }
                    });
        }

    }


    private static class MyUtil {
        /**
         * Keeps only nodes of types 0, 1 and 2, in their original order.
         */
        private static List<NewNode> getFolderListFromResourceList(List<NewNode> nodeList) {
            List<NewNode> folderList = new LinkedList<>();
            for (NewNode node : nodeList) {
                if (2 == node.getType()
                        || 0 == node.getType()
                        || 1 == node.getType()) {
                    folderList.add(node);
                }
            }
            return folderList;
        }

        /**
         * Only types 1 and 2 can be confirmed as a save place.
         */
        private static boolean isSelectableType(int type) {
            return 1 == type
                    || 2 == type;
        }
    }
}
