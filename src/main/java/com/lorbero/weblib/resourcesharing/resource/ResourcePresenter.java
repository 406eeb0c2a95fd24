/*
 * Drives the resource picker: it loads the children of either the root or the currently opened
 * node, tracks the opened path and the user's selection, and pushes both to the view.
 * mCurResourceTree is a stack of opened nodes. Its last element, or the root id and type when it
 * is empty, names the folder shown, and each navigation method edits it, resets the view through
 * refreshView, then fetches. A load collects every emitted node and, on completion, shows them
 * only if the path still ends at the requested parent. destroy nulls the view and model, and the
 * navigation and load callbacks check the view before using it.
 */
package com.lorbero.weblib.resourcesharing.resource;

import android.util.Log;

import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.data.resource.Node;
import com.lorbero.weblib.data.resource.NodeWrap;
import com.lorbero.weblib.data.resource.source.ResourceModel;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ResourcePresenter implements ResourceContract.Presenter{

    public static final String TAG = "ResourcePresenter";

    //视图
    private ResourceContract.View mView;
    //模型
    private ResourceModel mModel;
    //新的添加的资源列表
	private ArrayList<Node> mAddedResourceList;
    /**
     * Opened path from the first level below the root down to the current folder; empty means the
     * root is shown.
     */
    private LinkedList<Node> mCurResourceTree;
    /**
     * Static, so it is shared by all instances; it holds the size of the last list loaded through
     * getResources.
     */
    static int lastListSize = 0;
    /**
     * A separate list filled with the initial selection, compared later in isOldEqualsToNew to
     * tell whether the user changed anything.
     */
    private ArrayList<Node> mOldResourceList;

    private CompareTime compareTime;
    //根资源库ID，类型和名字
    private final int mRootId;
    private final String mRootType;
	private final String mRootName;


    /**
     * The added list is kept by reference and edited in place. Registering with the view here
     * means the view has its presenter before start can run.
     */
    ResourcePresenter(ResourceContract.View view, ResourceModel model, ArrayList<Node> addedResourceList, int rootId, String rootType, String rootName) {
        mCurResourceTree= new LinkedList<>();
        mOldResourceList=new ArrayList<>();
	    mView = view;
        mModel =model;
        mAddedResourceList =addedResourceList;
        mOldResourceList.addAll(addedResourceList);
        mRootId=rootId;
        mRootType=rootType;
        mRootName=rootName;

        mView.setPresenter(this);
    }
    @Override
    public void start() {
	    mView.setRefreshing(true);
        getRootResourceList();
    }

    @Override
    public void destroy() {
        mView = null;
        mModel = null;
    }

    @Override
    public void openResource(Node parentNode) {
        // Pushes the opened node so the breadcrumb and later reloads refer to it.
        mCurResourceTree.add(parentNode);
        if (mView != null) {
            refreshView();
            getResource(parentNode.getId(),parentNode.getType(),true);
        }
    }

    /**
     * 清空当前列表并显示加载状态。
     */
    private void refreshView(){
        mView.hideNoDataView();
        mView.showAddedResourceList(mAddedResourceList);
        mView.showResourceTabList(mCurResourceTree);
        mView.showResourceList(Collections.<Node>emptyList());
        mView.setRefreshing(true);
	    String type = mRootType;
	    if (!mCurResourceTree.isEmpty())
		    type = mCurResourceTree.getLast().getType();
    }

    @Override
    public void back() {
        // Requires a non-empty path, since LinkedList.removeLast throws NoSuchElementException on
        // an empty list; the fragment only calls this when the breadcrumb has items.
        mCurResourceTree.removeLast();
        if (mView != null) {
            refreshView();
            getResource(getCurParentId(),getCurType(), true);
        }
    }

    @Override
    public void backToResource(Node parentNode){
        // Pops until the clicked node is on top. For example, with path [A, B, C], clicking A pops
        // C and B and leaves [A]; an id not in the path empties it.
        while (!mCurResourceTree.isEmpty()){
            if (mCurResourceTree.getLast().getId()==parentNode.getId()){
                break;
            }
            mCurResourceTree.removeLast();
        }
        if (mView != null) {
            refreshView();
            getResource(parentNode.getId(),parentNode.getType(), true);
        }
    }

    @Override
    public void backToRoot() {
        // Already at the root, so the click neither clears the view nor reloads.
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
    public void getRootResourceList(){
        getResource(mRootId, mRootType, true);
    }

    @Override
    public void updateCurResourceList(){
        getResource(getCurParentId(), getCurType(), true);
    }

    @Override
    public void updateAddedResourceList(Node node, boolean status){
    	// Ticking adds the node only if no entry has the same id, so duplicates never enter.
    	// Unticking removes every entry with that id.
    	if (status) {
		    boolean isExisted = false;
	    	for (Node mNode : mAddedResourceList) {
			    if (mNode.getId() == node.getId()) {
				    isExisted = true;
				    break;
			    }
		    }
		    if (!isExisted)
			    mAddedResourceList.add(node);
	    }
    	else {
	    	// Removing through the iterator avoids the ConcurrentModificationException that
	    	// removing inside a for-each would cause.
	    	Iterator<Node> mIterator = mAddedResourceList.iterator();
	    	while (mIterator.hasNext()) {
			    Node mNode = mIterator.next();
			    if (mNode.getId() == node.getId())
				    mIterator.remove();
		    }
	    }
        mView.showAddedResourceList(mAddedResourceList);
    }

    @Override
    public void confirmSelection() {
	    if (mView != null) {
		    mView.confirm(mAddedResourceList);
	    }
    }
    private boolean isOldEqualsToNew(){
        // The comparison is order-sensitive: ids [1, 2] against [2, 1] count as changed, so
        // cancelling would prompt.
        if(mOldResourceList.size()!=mAddedResourceList.size()){
            return false;
        }
        for(int i=0,size= mOldResourceList.size();i<size;++i){
            if(mOldResourceList.get(i).getId()!= mAddedResourceList.get(i).getId()){
                return false;
            }
        }
        return true;
    }
    @Override
    public void cancelSelection() {
        // An unchanged selection closes at once; any change asks for confirmation first.
        if(isOldEqualsToNew()){
            mView.cancel();
        }else{
            mView.showCancelDialog();
        }

    }

    /**
     * Falls back to the root id, and getCurType falls back to the root type, when no folder is
     * open.
     */
    private int getCurParentId(){
        if(mCurResourceTree.isEmpty()){
            return mRootId;
        }
        return mCurResourceTree.getLast().getId();
    }
    private String getCurType(){
        if(mCurResourceTree.isEmpty()){
            return mRootType;
        }
        return mCurResourceTree.getLast().getType();
    }


    private void getResource(int parentId, final String type, boolean update) {
        // "category" nodes load through getDir, whose wrappers are unwrapped in onNext. Every
        // other type goes through getResources, which negates a group's id, so group 7 is
        // requested as -7.
        if (("category").equals(type)) {
            mModel.getDir(parentId).subscribe(new Observer<NodeWrap>() {
                // Each subscription has its own accumulator, so overlapping loads never mix their
                // nodes.
                private List<Node> resourceList = new LinkedList<>();

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(NodeWrap nodeWrap) {
                    resourceList.add(nodeWrap.getNode());
                }

                @Override
                public void onError(Throwable e) {
                    getResourceError(e);
                }

                @Override
                public void onComplete() {
                    getResourceSuccess(resourceList, parentId);
                    compareTime = new CompareTime();
                    if(!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                        compareTime.compare(CompareTime.lasttime,CompareTime.currenttime);
                    }
                }
            });
        } else {
            boolean isGroup = ("group").equals(type);
            mModel.getResources(update, isGroup ? -parentId : parentId, "")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Node>() {
                        private List<Node> resourceList = new LinkedList<>();

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Node node) {
                            resourceList.add(node);
                        }

                        @Override
                        public void onError(Throwable e) {
                            getResourceError(e);
                        }

                        @Override
                        public void onComplete() {
                            getResourceSuccess(resourceList, parentId);
                            lastListSize = resourceList.size();
                            Log.d(TAG,"BBBBBBBBBBBBaaaaa"+String.valueOf(lastListSize));
                            compareTime = new CompareTime();
                            if(!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                                compareTime.compare(CompareTime.lasttime,CompareTime.currenttime);
                            }
                        }
                    });
        }
    }

    /**
     * Stops the spinner in every case but shows the list only if the reply matches the open
     * folder. For example, if the user opens folder 5 and returns to the root before it replies,
     * the path is empty and 5 is not the root id, so the list is ignored.
     */
    private void getResourceSuccess(List<Node> nodeList,int parentId) {
        if (mView != null) {
            mView.setRefreshing(false);
            boolean case1 = mCurResourceTree.isEmpty() && parentId == mRootId;
            boolean case2 = !mCurResourceTree.isEmpty() && mCurResourceTree.getLast().getId() == parentId;
            if (case1 || case2) {
                mView.showResourceList(nodeList);
                mView.showAddedResourceList(mAddedResourceList);
                if (nodeList.isEmpty())
                    mView.showNoDataView();
                else mView.hideNoDataView();
            }
        }
    }
    /**
     * Logs the failure, stops the spinner and shows a message; the list stays as refreshView left
     * it.
     */
    private void getResourceError(Throwable e){
        Log.e(TAG, e.toString());
        if (mView != null) {
            mView.setRefreshing(false);
            mView.showMessage("加载资源列表失败");
        }
    }
}
