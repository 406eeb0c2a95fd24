/*
 * Backs a RecyclerView list of resource nodes, with categories (type 0), groups (1), folders (2)
 * and files (3) all inflated from one row layout and bound by type. The owner fills the list
 * through setNodes, appendNodes, insertNode and the update and remove methods. These change only
 * the list and return the affected position, or -1, so the caller can send the matching notify
 * call, optionally with one of the payload objects. A payload bind refreshes one aspect of a row,
 * and an empty payload list falls back to a full bind. Both bind paths share edit mode and the
 * selection set: checkbox listeners write into the set, and leaving edit mode clears it.
 */
package com.lorbero.weblib.resource.LocalResource;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.constant.FileType;
import com.lorbero.weblib.data.resource.Category;
import com.lorbero.weblib.data.resource.Group;
import com.lorbero.weblib.data.resource.NewNode;
import com.lorbero.weblib.data.resource.NodeInfo;
import com.lorbero.weblib.data.resource.Resource;
import com.lorbero.weblib.data.resource.download.DownloadInfo;
import com.lorbero.weblib.resource.home.ResourceHomeFragment;
import com.lorbero.weblib.utils.FileUtil;
import com.lorbero.weblib.utils.StringUtil;
import com.lorbero.weblib.widget.recyclerview.ItemDragCallback;
import com.lorbero.weblib.widget.recyclerview.slideswaphelper.Extension;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Also serves as the drag adapter for ItemDragCallback, which reorders rows through onMove.
 */
public class ResourceLocalAdapter extends RecyclerView.Adapter<ResourceLocalAdapter.ViewHolder> implements ItemDragCallback.ItemDragAdapter {
    private static final String TAG = "ResourceManageAdapter";

    /**
     * Display order of rows; the adapter position equals the index in this list.
     */
    private final List<NewNode> mNodeList = new LinkedList<>();

    /**
     * Nodes ticked in edit mode; membership is decided by the set's equality on NewNode, not by
     * id.
     */
    private final Set<NewNode> mSelectedNodeList = new HashSet<>();

    private boolean mIsEditMode = false;
    private OnCheckListener mOnCheckListener;
    private OnWatchCheckListener mOnWatchCheckListener;
    private OnClickListener mItemOnClickListener;
    private OnLongClickListener mItemOnLongClickListener;
    private MenuOnClickListener mItemMenuOnClickListener;
    /**
     * Integer payload tokens; onBindViewHolder with payloads matches them by value, and any
     * non-Integer payload is ignored.
     */
    private final static int PAY_LOAD_DOWNLOAD_INFO = 1;
    private final static int PAY_LOAD_WATCH = 2;
    private final static int PAY_LOAD_ICON = 3;
    private final static int PAY_LOAD_SELECTABLE = 4;
    /**
     * Used only to read colour resources for the file description text.
     */
    private Context context;

    /**
     * The click listener is required because a normal-mode row tap calls it without a null check.
     */
    public ResourceLocalAdapter(Context context, @NonNull OnClickListener onClickListener) {
        this.context = context;
        mItemOnClickListener = onClickListener;
    }

    /**
     * Pass the returned object as the payload of notifyItemChanged to refresh only the download
     * progress of a resource row.
     */
    public static Object payloadForUpdateDownloadInfo() {
        return PAY_LOAD_DOWNLOAD_INFO;
    }

    public static Object payloadForUpdateWatchStatus() {
        return PAY_LOAD_WATCH;
    }

    public static Object payloadForUpdateIcon() {
        return PAY_LOAD_ICON;
    }

    public static Object payloadForUpdateSelectable() {
        return PAY_LOAD_SELECTABLE;
    }

    /**
     * Keeps only folder and file entries, in display order, and drops categories and groups by
     * type check.
     */
    public List<Resource> getResourceList() {
        List<Resource> resourceList = new LinkedList<>();
        for (NewNode node : mNodeList) {
            if (node instanceof Resource) {
                resourceList.add((Resource) node);
            }
        }

        return resourceList;
    }

    /**
     * Returns null instead of throwing when the position is out of range, e.g. -1 or a position
     * equal to the size.
     */
    public NewNode getNodeByPosition(int position) {
        if (position >= 0 && position < mNodeList.size()) {
            return mNodeList.get(position);
        }
        return null;
    }

    /**
     * Only stores the flag and does not notify; leaving edit mode drops every selection, so
     * re-entering starts empty.
     */
    public void setEditMode(boolean isEditMode) {
        this.mIsEditMode = isEditMode;
        if (!mIsEditMode) {
            mSelectedNodeList.clear();
        }
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }


    /**
     * Returns the row position of the node with the same id so the caller can refresh that row, or
     * -1 when not in edit mode or no id matches. The node that was passed in is added to the set,
     * not the list's instance.
     */
    public int setSelected(NewNode selectedNode) {

        if (isEditMode()) {
            int position = 0;
            for (NewNode node : mNodeList) {
                if (node.getId() == selectedNode.getId()) {
                    mSelectedNodeList.add(selectedNode);
                    return position;
                }
                ++position;
            }
        }
        return -1;
    }

    /**
     * Adds every listed node to the selection without calling the check listener, so the caller
     * must refresh the rows and any counter itself.
     */
    public void setSelectedAll() {
        if (isEditMode()) {
            mSelectedNodeList.addAll(mNodeList);
        }
    }

    public boolean hasItemSelected() {
        return !mSelectedNodeList.isEmpty();
    }

    /**
     * Copies the set into a fixed-size list; its order follows the HashSet's iteration, not the
     * display order.
     */
    public List<NewNode> getSelectedNodeList() {
        return Arrays.asList(mSelectedNodeList.toArray(new NewNode[0]));
    }

    /**
     * Filters the selection down to folders and files, dropping selected categories and groups.
     */
    public List<Resource> getSelectedResourceList() {
        List<Resource> selectedResources = new LinkedList<>();
        for (NewNode node : mSelectedNodeList) {
            if (node instanceof Resource) {
                selectedResources.add((Resource) node);
            }
        }
        return selectedResources;
    }

    public boolean isSelected(NewNode node) {
        return mSelectedNodeList.contains(node);
    }

    //添加复选框点击事件(watch)
    public interface OnWatchCheckListener {
        /**
         * isChecked is the requested new watch state, the inverse of the button's current selected
         * state, and group is read from the button's tag.
         */
        void onCheckChange(boolean isChecked, View view, Group group);
    }

    public void setOnWatchCheckListener(OnWatchCheckListener listener) {
        this.mOnWatchCheckListener = listener;
    }

    //添加复选框点击事件
    public interface OnCheckListener {
        /**
         * selectedCount is the size of the selection set after the change.
         */
        void onCheckChange(boolean isChecked, int selectedCount);
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.mOnCheckListener = listener;
    }

    //添加ITEM点击事件
    public interface OnClickListener {
        void onItemClick(View view, NewNode node);
    }

    public void setItemOnClickListener(OnClickListener listener) {
        this.mItemOnClickListener = listener;
    }

    //添加ITEM长按点击事件
    public interface OnLongClickListener {
        boolean onItemClick(View view, NewNode node);
    }

    public void setItemOnLongClickListener(OnLongClickListener listener) {
        this.mItemOnLongClickListener = listener;
    }

    //添加删除按钮点击事件
    public interface MenuOnClickListener {
        /**
         * Both receive the Resource stored as the tapped button's tag at bind time.
         */
        void onItemDeleteMenuClick(View view, Resource resource);

        void onItemDownloadMenuClick(View view, Resource resource);
    }

    public void setItemMenuOnClickListener(MenuOnClickListener listener) {
        this.mItemMenuOnClickListener = listener;
    }

    /**
     * Replaces the contents rather than the list object, so the final field stays the single
     * backing list.
     */
    public void setNodes(@NonNull List<NewNode> nodes) {
        mNodeList.clear();
        mNodeList.addAll(nodes);
    }

    public void appendNodes(@NonNull List<NewNode> nodes) {
        mNodeList.addAll(nodes);
    }

    /**
     * The index follows List.add rules: 0 to size, or an IndexOutOfBoundsException.
     */
    public void insertNode(@NonNull NewNode node, int index) {
        mNodeList.add(index, node);
    }

    /**
     * Replaces the first entry whose id matches; removing and re-adding at the same index keeps
     * the row position, which is returned for a notifyItemChanged.
     */
    public int updateNode(NewNode node) {

        for (int pos = 0; pos < mNodeList.size(); ++pos) {
            if (mNodeList.get(pos).getId() == node.getId()) {
                mNodeList.remove(pos);
                mNodeList.add(pos, node);
                return pos;
            }
        }

        return -1;
    }

    /**
     * Copies only the watch id into the listed group instance, leaving its other fields; pair the
     * returned position with the watch payload.
     */
    public int updateGroupWatchStatus(Group group) {
        for (int pos = 0; pos < mNodeList.size(); ++pos) {
            NewNode node = mNodeList.get(pos);
            if (node instanceof Group && node.getId() == group.getId()) {
                ((Group) node).setWatchId(group.getWatchId());
                return pos;
            }
        }

        return -1;
    }

    /**
     * Matches any node type by id and swaps in the new NodeInfo on the listed instance.
     */
    public int updateNodeInfo(NodeInfo info) {
        for (int pos = 0; pos < mNodeList.size(); ++pos) {
            NewNode node = mNodeList.get(pos);
            if (node.getId() == info.getId()) {
                node.setNodeInfo(info);
                return pos;
            }
        }

        return -1;
    }

    /**
     * Matches by the download's resource id, and only against folders and files, so a category or
     * group with the same id is skipped.
     */
    public int updateResourceDownloadInfo(DownloadInfo downloadInfo) {
        for (int pos = 0; pos < mNodeList.size(); ++pos) {
            NewNode node = mNodeList.get(pos);
            if (node instanceof Resource && node.getId() == downloadInfo.getResourceId()) {
                ((Resource) node).updateDownloadInfo(downloadInfo);
                return pos;
            }
        }

        return -1;
    }

    /**
     * Pair the returned position with the icon payload; updateResourceIcon then prefixes the URL
     * with the current server address.
     */
    public int updateResourceThumbnail(int resourceId, String thumbnailUrl) {
        for (int pos = 0; pos < mNodeList.size(); ++pos) {
            NewNode node = mNodeList.get(pos);
            if (node instanceof Resource && node.getId() == resourceId) {
                ((Resource) node).setThumbnailUrl(thumbnailUrl);
                return pos;
            }
        }

        return -1;
    }

    /**
     * Removes only the first id match and returns its former position for notifyItemRemoved; the
     * selection set is left untouched.
     */
    public int removeNode(NewNode node) {

        for (int pos = 0; pos < mNodeList.size(); ++pos) {
            NewNode curNode = mNodeList.get(pos);
            if (curNode.getId() == node.getId()) {
                mNodeList.remove(pos);
                return pos;
            }
        }

        return -1;
    }


    /**
     * Row holder that also exposes a swipe width and the view to slide through the Extension
     * interface.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements Extension {
        /**
         * Cached type of the bound node, read by getActionWidth; it is set on every full bind.
         */
        private int nodeType = 0;
        private CheckBox list_cb;
        private SimpleDraweeView ivNodeImg;
        private ImageView ivArrow;
        private TextView tvNodeName;
        private TextView tvDesc;
        private TextView tvFolder;
        private TextView tvFolderProcess;
        private LinearLayout llDetail;
        private RelativeLayout rvFlag;
        private TextView tvDelete;
        private TextView tvDownload;
        private ProgressBar pbBackground;
        private ImageView mIconDragHandle;
        private ImageView mButtonWatch;


        ViewHolder(View itemView) {
            super(itemView);
            list_cb = itemView.findViewById(R.id.list_cb);
            ivNodeImg = itemView.findViewById(R.id.iv_node_img);
            ivArrow = itemView.findViewById(R.id.iv_arrow);
            tvNodeName = itemView.findViewById(R.id.weblib_item_name);
            tvDesc = itemView.findViewById(R.id.descTextView);
            tvFolder = itemView.findViewById(R.id.tv_folder);
            tvFolderProcess = itemView.findViewById(R.id.tv_folder_process);
            llDetail = itemView.findViewById(R.id.ll_detail);
            rvFlag = itemView.findViewById(R.id.rv_flag);
            tvDelete = itemView.findViewById(R.id.item_delete);
            tvDownload = itemView.findViewById(R.id.item_download);
            pbBackground = itemView.findViewById(R.id.pb_background);
            mIconDragHandle = itemView.findViewById(R.id.ic_drag_handle);
            mButtonWatch = itemView.findViewById(R.id.button_watch);
            // The download button is made visible when networking is on and
            // ResourceHomeFragment.open is set, checked once when the holder is created.
            if (WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open) {
                this.tvDownload.setVisibility(View.VISIBLE);
            }
        }

        void setNodeType(NewNode node) {
            this.nodeType = node.getType();
        }

        @Override
        public float getActionWidth() {
            // The revealed width is the sum of the action buttons the row type offers. A folder
            // shows download and delete, e.g. 120 + 120 = 240 px, a file shows delete only, and
            // categories, groups and unknown types report 0.
            switch (nodeType) {
                case 0: // category
                case 1: // group
                    return 0;
                case 2: // folder
                    return tvDownload.getWidth() + tvDelete.getWidth();
                case 3: // file
                    return tvDelete.getWidth();
                default:
                    return 0;
            }
        }

        /**
         * The whole row content layout is the part that slides to uncover the buttons.
         */
        @Override
        public View getTranslateView() {
            return rvFlag;
        }
    }

    @Override
    @NonNull
    public ResourceLocalAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // One layout serves all four node types; the bind methods show or hide its parts per type.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_resource_manage, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ResourceLocalAdapter.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView passes an empty payload list for a full rebind, so that case delegates to
        // the two-argument bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Payloads for one row can be merged into a single list with repeats, and these flags
            // make each kind of update run at most once per bind.
            boolean hasUpdateDownloadInfo = false;
            boolean hasUpdateWatchStatus = false;
            boolean hasUpdateIcon = false;
            boolean hasUpdateSelectable = false;
            // Reads from the list, so the matching update method must already have changed the
            // node before the notify.
            NewNode currentNode = mNodeList.get(position);
            for (Object object : payloads) {
                if (object instanceof Integer) {
                    switch ((int) object) {
                        case PAY_LOAD_DOWNLOAD_INFO:
                            if (!hasUpdateDownloadInfo && currentNode instanceof Resource) {
                                // The download state of a resource is drawn only while networking
                                // is on and ResourceHomeFragment.open is set, but the flag is
                                // still set so repeats are skipped.
                                if (WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open) {
                                    updateResourceDownloadState(holder, (Resource) currentNode);
                                }
                                hasUpdateDownloadInfo = true;
                            }
                            break;
                        case PAY_LOAD_WATCH:
                            if (!hasUpdateWatchStatus && currentNode instanceof Group) {
                                updateGroupWatchStatus(holder, (Group) currentNode);
                                hasUpdateWatchStatus = true;
                            }
                            break;
                        case PAY_LOAD_ICON:
                            if (!hasUpdateIcon && currentNode instanceof Resource) {
                                updateResourceIcon(holder, (Resource) currentNode);
                                hasUpdateIcon = true;
                            }
                            break;
                        case PAY_LOAD_SELECTABLE:
                            // Applies to every node type, since all rows carry the checkbox.
                            if (!hasUpdateSelectable) {
                                updateSelectable(holder, currentNode);
                                hasUpdateSelectable = true;
                            }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Only files get a custom icon; for other types this does nothing and the fixed icon from the
     * full bind stays.
     */
    private void updateResourceIcon(ResourceLocalAdapter.ViewHolder holder, Resource resource) {
        if (resource.getType() == 3) {
            // A thumbnail path is relative to the current server, e.g. server URL plus
            // "/thumb/1.png", and loaded by the drawee view.
            if (resource.getThumbnailUrl() != null) {
                ServerInfo serverInfo = WebLibApplication.getMyApplication().getCurrentServer();
                holder.ivNodeImg.setImageURI(serverInfo.getServerURL() + resource.getThumbnailUrl());
            } else {
                FileType fileType = FileUtil.getFileTypeByFileName(resource.getDisplayName());
                holder.ivNodeImg.setImageURI("res:///" + fileType.getIconResourceId());
            }
        }
    }


    /**
     * The button shows as selected whenever the group has a non-zero watch id. The tag is
     * refreshed so a later click reports this group.
     */
    private void updateGroupWatchStatus(ViewHolder holder, Group group) {
        holder.mButtonWatch.setSelected(group.getWatchId() != 0);
        holder.mButtonWatch.setTag(group);
    }

    /**
     * Dispatches by resource type: 2 is a folder and 3 a file; other types draw nothing.
     */
    private void updateResourceDownloadState(ResourceLocalAdapter.ViewHolder holder, final Resource currentNode) {
        switch (currentNode.getType()) {
            case 2:
                updateFolderDownloadState(holder, currentNode);
                break;
            case 3:
                updateFileDownloadState(holder, currentNode);
                break;
            default:
                break;
        }

    }

    /**
     * Re-applies only the edit-mode controls on a payload bind after the mode changes, without
     * rebinding names or icons.
     */
    private void updateSelectable(ResourceLocalAdapter.ViewHolder holder, final NewNode node) {

        if (isEditMode()) {
            holder.list_cb.setVisibility(View.VISIBLE);
            holder.ivArrow.setVisibility(View.GONE);
            holder.mButtonWatch.setVisibility(View.GONE);

            // The old listener is removed before restoring the tick, or setChecked would fire it
            // and add or remove the node last bound to this recycled row.
            holder.list_cb.setOnCheckedChangeListener(null);
            holder.list_cb.setChecked(mSelectedNodeList.contains(node));
            if (WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open) {
                holder.mIconDragHandle.setVisibility(View.VISIBLE);
            }
            // Ticking changes the selection set and then reports the new count, e.g. ticking a
            // third row calls onCheckChange(true, 3).
            holder.list_cb.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    mSelectedNodeList.add(node);
                } else {
                    mSelectedNodeList.remove(node);
                }

                if (mOnCheckListener != null) {
                    mOnCheckListener.onCheckChange(b, mSelectedNodeList.size());
                }
            });

        } else {
            // Leaving edit mode restores the per-type right-hand control: an arrow for categories
            // and folders, and a watch button for groups when networking is on.
            holder.list_cb.setVisibility(View.GONE);
            holder.mIconDragHandle.setVisibility(View.GONE);
            switch (node.getType()) {
                case 0:
                case 2:
                    holder.ivArrow.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    if (WebLibApplication.getMyApplication().getNetworking()) {
                        holder.mButtonWatch.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Both action buttons are tagged so their click listeners act on this folder.
     */
    private void updateFolderDownloadState(ResourceLocalAdapter.ViewHolder holder, Resource resource) {
        holder.tvDelete.setTag(resource);
        holder.tvDownload.setTag(resource);
        // State 0 hides the bar and the progress text.
        if (resource.getDownloadState() == 0) {
            holder.pbBackground.setVisibility(View.INVISIBLE);
            holder.tvFolderProcess.setVisibility(View.GONE);
        } else if (resource.getDownloadState() == 3) {
            holder.pbBackground.setVisibility(View.VISIBLE);
            holder.pbBackground.setMax(100);
            holder.pbBackground.setProgress(0);
            holder.tvFolderProcess.setVisibility(View.VISIBLE);
            holder.tvFolderProcess.setText(String.format("              %s", "下载中"));
        } else {
            holder.pbBackground.setVisibility(View.VISIBLE);
            holder.pbBackground.setMax((int) resource.getDownloadSize());
            holder.pbBackground.setProgress((int) resource.getDownloadProgress());
            holder.tvFolderProcess.setVisibility(View.VISIBLE);
            holder.tvFolderProcess.setText(String.format("              %s/%s", resource.getDownloadProgress(), resource.getDownloadSize()));
        }
    }

    /**
     * Same state handling as folders, but progress is drawn as a percentage and the status goes
     * into the description line.
     */
    private void updateFileDownloadState(ResourceLocalAdapter.ViewHolder holder, Resource resource) {
        holder.tvDelete.setTag(resource);
        if (resource.getDownloadState() == 0) {
            holder.pbBackground.setVisibility(View.INVISIBLE);
            holder.tvFolderProcess.setVisibility(View.GONE);
        } else if (resource.getDownloadState() == 3) {
            holder.pbBackground.setVisibility(View.VISIBLE);
            holder.pbBackground.setMax(100);
            holder.pbBackground.setProgress(0);
        } else {
            holder.pbBackground.setVisibility(View.VISIBLE);
            holder.pbBackground.setMax(100);
            Log.d(TAG, "当前进度:" + (int) ((resource.getDownloadProgress() * 100L) / resource.getDownloadSize()));
            // Scales to 0–100: e.g. progress 250 and size 1000 gives 250 * 100 / 1000 = 25. The
            // 100L keeps the product in long arithmetic.
            holder.pbBackground.setProgress((int) ((resource.getDownloadProgress() * 100L) / resource.getDownloadSize()));
            // State 1 shows size and creation date, and state 2 shows size with a fixed paused
            // label; other states keep the existing text.
            if ((resource.getDownloadState() == 1)) {
                holder.tvDesc.setText(String.format("%s     %s", StringUtil.SizeFormat(resource.getSize()), resource.getCreationDate()));
            } else if (resource.getDownloadState() == 2) {
                holder.tvDesc.setText(String.format("%s     %s", StringUtil.SizeFormat(resource.getSize()), "暂停中"));
            }
        }

        // Colours the description by whether the resource exists locally, in every download state.
        if (resource.isLocal()) {
            holder.tvDesc.setTextColor(context.getResources().getColor(R.color.text_color_local_resource));
        } else {
            holder.tvDesc.setTextColor(context.getResources().getColor(R.color.text_color_litgray));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ResourceLocalAdapter.ViewHolder holder, int position) {
        // Captured as final for the lambdas below, so a listener always refers to the node bound
        // at this time.
        final NewNode currentNode = mNodeList.get(position);
        int type = currentNode.getType();
        holder.setNodeType(currentNode);

        // In edit mode a row tap toggles the checkbox, whose change listener then updates the
        // selection; otherwise it goes to the item click listener.
        holder.rvFlag.setOnClickListener(v -> {
            if (mIsEditMode) {
                if (holder.list_cb.isChecked()) {
                    holder.list_cb.setChecked(false);
                } else {
                    holder.list_cb.setChecked(true);
                }
            } else {
                mItemOnClickListener.onItemClick(v, currentNode);
            }
        });

        // Cleared first because only folder and file rows set a long-click listener, so a recycled
        // holder must not keep one for a category or group.
        holder.rvFlag.setOnLongClickListener(null);
        // The casts rely on getType agreeing with the concrete class: 0 Category, 1 Group, 2 and 3
        // Resource.
        switch (type) {
            case 0: // category
                bindViewHolderOnCategory(holder, (Category) currentNode);
                break;
            case 1: // group
                bindViewHolderOnGroup(holder, (Group) currentNode);
                break;
            case 2: // folder
            case 3: // file
                bindViewHolderOnResource(holder, (Resource) currentNode);
                break;
            default:
                break;
        }

        // Runs after the type binders so edit mode overrides the arrow and watch visibility they
        // set.
        if (mIsEditMode) {
            holder.list_cb.setVisibility(View.VISIBLE);
            holder.ivArrow.setVisibility(View.GONE);
            holder.mButtonWatch.setVisibility(View.GONE);

            // Detaching before setChecked keeps the restored state from reaching the previous
            // node's listener.
            holder.list_cb.setOnCheckedChangeListener(null);
            holder.list_cb.setChecked(mSelectedNodeList.contains(currentNode));
            if (WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open) {
                holder.mIconDragHandle.setVisibility(View.VISIBLE);
            }
            holder.list_cb.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    mSelectedNodeList.add(currentNode);
                } else {
                    mSelectedNodeList.remove(currentNode);
                }

                if (mOnCheckListener != null) {
                    mOnCheckListener.onCheckChange(b, mSelectedNodeList.size());
                }
            });
        } else {
            // The arrow and watch button are left as the type binder set them.
            holder.list_cb.setVisibility(View.GONE);
            holder.mIconDragHandle.setVisibility(View.GONE);
        }
    }

    /**
     * Groups use the single-line folder title and a fixed local drawable, and hide the arrow.
     */
    private void bindViewHolderOnGroup(@NonNull final ViewHolder holder, Group group) {
        holder.llDetail.setVisibility(View.GONE);
        holder.tvFolder.setVisibility(View.VISIBLE);
        holder.tvFolder.setText(group.getDisplayName());
        // group icon drawable
        holder.ivNodeImg.setImageURI("res:///2131165335");
        holder.ivArrow.setVisibility(View.GONE);

        // The watch button is shown only while networking is on; otherwise it keeps whatever
        // visibility the recycled view had.
        if (WebLibApplication.getMyApplication().getNetworking()) {
            holder.mButtonWatch.setVisibility(View.VISIBLE);
        }

        updateGroupWatchStatus(holder, group);
        // The click only asks the listener with the inverse of the current state; the button stays
        // as it is until the group's watch id changes and the row is rebound.
        holder.mButtonWatch.setOnClickListener(v -> {
            if (mOnWatchCheckListener != null) {
                mOnWatchCheckListener.onCheckChange(!v.isSelected(), v, (Group) v.getTag());
            }
        });

        // Groups have no download, so any progress from a recycled resource row is hidden.
        holder.pbBackground.setVisibility(View.INVISIBLE);
        holder.tvFolderProcess.setVisibility(View.GONE);
    }

    /**
     * Categories show the folder-style title, a fixed drawable and an arrow, with no watch or
     * progress.
     */
    private void bindViewHolderOnCategory(@NonNull ViewHolder holder, Category category) {
        holder.llDetail.setVisibility(View.GONE);
        holder.tvFolder.setVisibility(View.VISIBLE);
        holder.tvFolder.setText(category.getDisplayName());
        // category icon drawable
        holder.ivNodeImg.setImageURI("res:///2131165336");
        holder.ivArrow.setVisibility(View.VISIBLE);
        holder.mButtonWatch.setVisibility(View.GONE);
        holder.pbBackground.setVisibility(View.INVISIBLE);
        holder.tvFolderProcess.setVisibility(View.GONE);
    }

    /**
     * Shared by folders and files: the delete button and the long press are wired here, then each
     * type fills its own views.
     */
    private void bindViewHolderOnResource(@NonNull final ViewHolder holder, Resource resource) {
        holder.tvDelete.setTag(resource);

        // The listener is called without a null check, so setItemMenuOnClickListener must be
        // called before a delete tap.
        holder.tvDelete.setOnClickListener(v -> {
            mItemMenuOnClickListener.onItemDeleteMenuClick(v, (Resource) v.getTag());
        });

        // Returns false when no long-click listener is set, so the press is not consumed.
        holder.rvFlag.setOnLongClickListener(v -> {
            if (mItemOnLongClickListener != null) {
                return mItemOnLongClickListener.onItemClick(v, resource);
            }
            return false;
        });
        switch (resource.getType()) {
            case 2: // folder
                holder.llDetail.setVisibility(View.GONE);
                holder.tvFolder.setVisibility(View.VISIBLE);
                holder.tvFolder.setText(resource.getDisplayName());
                // folder icon drawable
                holder.ivNodeImg.setImageURI("res:///2131165430");
                holder.ivArrow.setVisibility(View.VISIBLE);
                holder.mButtonWatch.setVisibility(View.GONE);

                // The download click is wired only while networking is on and
                // ResourceHomeFragment.open is set, matching when the button was made visible.
                if (WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open) {
                    holder.tvDownload.setTag(resource);
                    holder.tvDownload.setOnClickListener(v -> {
                        mItemMenuOnClickListener.onItemDownloadMenuClick(v, (Resource) v.getTag());
                    });
                    Log.d("bbbbbbbbbbbb","11111111111111111111111111");
                }

                // Called here directly, so a full bind draws progress even when networking is off,
                // unlike the payload path.
                updateFolderDownloadState(holder, resource);

                break;
            // Files use the two-line layout, with the name and a description of the formatted size
            // and creation date.
            case 3: // file
                holder.llDetail.setVisibility(View.VISIBLE);
                holder.tvFolder.setVisibility(View.GONE);
                holder.tvNodeName.setText(resource.getDisplayName());
                holder.tvDesc.setText(String.format("%s     %s", StringUtil.SizeFormat(resource.getSize()), resource.getCreationDate()));
                updateResourceIcon(holder, resource);
                holder.ivArrow.setVisibility(View.GONE);
                holder.mButtonWatch.setVisibility(View.GONE);
                // Runs after the description is set, so in states 1 and 2 the download state text
                // replaces it.
                updateFileDownloadState(holder, resource);
                break;
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mNodeList.size();
    }

    /**
     * Called during a drag. E.g. moving from 1 to 3 in [A, B, C, D] removes B to give [A, C, D],
     * then inserts it at 3 to give [A, C, D, B].
     */
    @Override
    public void onMove(int fromPosition, int toPosition) {
        // The node is read before removal, because the removal shifts later indexes.
        NewNode curNode = getNodeByPosition(fromPosition);
        mNodeList.remove(fromPosition);
        mNodeList.add(toPosition, curNode);
        notifyItemMoved(fromPosition, toPosition);
    }
}
