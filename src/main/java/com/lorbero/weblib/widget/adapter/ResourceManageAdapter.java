package com.lorbero.weblib.widget.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
import com.lorbero.weblib.resource.manage.ResourceManageActivity;
import com.lorbero.weblib.utils.FileUtil;
import com.lorbero.weblib.utils.StringUtil;
import com.lorbero.weblib.widget.recyclerview.ItemDragCallback;
import com.lorbero.weblib.widget.recyclerview.slideswaphelper.Extension;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Adapter of the remote resource list (categories 0, groups 1, folders 2, files 3), twin of
 * ResourceLocalAdapter. The list mutators do not notify; callers notify with the returned position
 * and, for a partial redraw, one of the payloadFor* objects.
 */
public class ResourceManageAdapter extends RecyclerView.Adapter<ResourceManageAdapter.ViewHolder> implements ItemDragCallback.ItemDragAdapter {

    private final List<NewNode> mNodeList = new LinkedList<>();

    private final Set<NewNode> mSelectedNodeList = new HashSet<>();

    private boolean mIsEditMode = false;
    private OnCheckListener mOnCheckListener;
    private OnWatchCheckListener mOnWatchCheckListener;
    private OnClickListener mItemOnClickListener;
    private OnLongClickListener mItemOnLongClickListener;
    private MenuOnClickListener mItemMenuOnClickListener;
    /**
     * Same values as ResourceLocalAdapter's: ResourceLocalActivity notifies its ResourceLocalAdapter
     * with these payloads.
     */
    private final static int PAY_LOAD_DOWNLOAD_INFO = 1;
    private final static int PAY_LOAD_WATCH = 2;
    private final static int PAY_LOAD_ICON = 3;
    private final static int PAY_LOAD_SELECTABLE = 4;
    private ResourceManageActivity context;

    public ResourceManageAdapter(ResourceManageActivity context, @NonNull OnClickListener onClickListener) {
        this.context = context;
        mItemOnClickListener = onClickListener;
    }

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

    public List<Resource> getResourceList() {
        List<Resource> resourceList = new LinkedList<>();
        for (NewNode node : mNodeList) {
            if (node instanceof Resource) {
                resourceList.add((Resource) node);
            }
        }
        return resourceList;
    }

    public NewNode getNodeByPosition(int position) {
        if (position >= 0 && position < mNodeList.size()) {
            return mNodeList.get(position);
        }
        return null;
    }

    public void setEditMode(boolean isEditMode) {
        this.mIsEditMode = isEditMode;
        // 退出编辑模式时清空选择
        if (!mIsEditMode) {
            mSelectedNodeList.clear();
        }
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    /**
     * Returns the position of the node with the same id, or -1 outside edit mode or when no id
     * matches.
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

    public void setSelectedAll() {
        if (isEditMode()) {
            mSelectedNodeList.addAll(mNodeList);
        }
    }

    public boolean hasItemSelected() {
        return !mSelectedNodeList.isEmpty();
    }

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
        void onCheckChange(boolean isChecked, View view, Group group);
    }

    public void setOnWatchCheckListener(OnWatchCheckListener listener) {
        this.mOnWatchCheckListener = listener;
    }

    //添加复选框点击事件
    public interface OnCheckListener {
        void onCheckChange(boolean isChecked, int selectedCount);
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.mOnCheckListener = listener;
    }

    //添加ITEM点击事件
    public interface OnClickListener {
        void onItemClick(View view, NewNode node);
    }

    //添加ITEM长按点击事件
    public interface OnLongClickListener {
        boolean onItemClick(View view, NewNode node);
    }

    public void setItemOnLongClickListener(OnLongClickListener listener) {
        this.mItemOnLongClickListener = listener;
    }

    //添加删除、下载按钮点击事件
    public interface MenuOnClickListener {
        void onItemDeleteMenuClick(View view, Resource resource);

        void onItemDownloadMenuClick(View view, Resource resource);
    }

    public void setItemMenuOnClickListener(MenuOnClickListener listener) {
        this.mItemMenuOnClickListener = listener;
    }

    public void setNodes(@NonNull List<NewNode> nodes) {
        mNodeList.clear();
        mNodeList.addAll(nodes);
    }

    public void appendNodes(@NonNull List<NewNode> nodes) {
        mNodeList.addAll(nodes);
    }

    public void insertNode(@NonNull NewNode node, int index) {
        mNodeList.add(index, node);
    }

    /**
     * Each update method returns the position of the first node matching by id, or -1.
     */
    public int updateNode(NewNode node) {
        for (int pos = 0; pos < mNodeList.size(); ++pos) {
            if (mNodeList.get(pos).getId() == node.getId()) {
                mNodeList.set(pos, node);
                return pos;
            }
        }
        return -1;
    }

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

    public int removeNode(NewNode node) {
        for (int pos = 0; pos < mNodeList.size(); ++pos) {
            if (mNodeList.get(pos).getId() == node.getId()) {
                mNodeList.remove(pos);
                return pos;
            }
        }
        return -1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements Extension {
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
            // 在线且打开在线资源时才有下载菜单
            if (WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open) {
                this.tvDownload.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A folder slides open to download and delete, a file to delete only; categories and
         * groups do not slide.
         */
        @Override
        public float getActionWidth() {
            switch (nodeType) {
                case 2: // folder
                    return tvDownload.getWidth() + tvDelete.getWidth();
                case 3: // file
                    return tvDelete.getWidth();
                default:
                    return 0;
            }
        }

        @Override
        public View getTranslateView() {
            return rvFlag;
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_resource_manage, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Each payload kind redraws only its part of the row, at most once per call; no payload means
     * a full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        NewNode currentNode = mNodeList.get(position);
        Set<Object> done = new HashSet<>();
        for (Object payload : payloads) {
            if (!(payload instanceof Integer) || !done.add(payload)) {
                continue;
            }
            switch ((int) payload) {
                case PAY_LOAD_DOWNLOAD_INFO:
                    if (currentNode instanceof Resource
                            && WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open) {
                        updateResourceDownloadState(holder, (Resource) currentNode);
                    }
                    break;
                case PAY_LOAD_WATCH:
                    if (currentNode instanceof Group) {
                        updateGroupWatchStatus(holder, (Group) currentNode);
                    }
                    break;
                case PAY_LOAD_ICON:
                    if (currentNode instanceof Resource) {
                        updateResourceIcon(holder, (Resource) currentNode);
                    }
                    break;
                case PAY_LOAD_SELECTABLE:
                    updateSelectable(holder, currentNode);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final NewNode currentNode = mNodeList.get(position);
        holder.nodeType = currentNode.getType();

        // 编辑模式下点击只切换复选框
        holder.rvFlag.setOnClickListener(v -> {
            if (mIsEditMode) {
                holder.list_cb.setChecked(!holder.list_cb.isChecked());
            } else {
                mItemOnClickListener.onItemClick(v, currentNode);
            }
        });

        switch (currentNode.getType()) {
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

        updateSelectable(holder, currentNode);
    }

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

    private void bindViewHolderOnGroup(@NonNull ViewHolder holder, Group group) {
        holder.llDetail.setVisibility(View.GONE);
        holder.tvFolder.setVisibility(View.VISIBLE);
        holder.tvFolder.setText(group.getDisplayName());
        // group icon drawable
        holder.ivNodeImg.setImageURI("res:///2131165335");
        holder.ivArrow.setVisibility(View.GONE);
        holder.mButtonWatch.setVisibility(WebLibApplication.getMyApplication().getNetworking() ? View.VISIBLE : View.GONE);

        updateGroupWatchStatus(holder, group);
        // The listener gets the requested state; the caller updates the group and notifies with
        // payloadForUpdateWatchStatus.
        holder.mButtonWatch.setOnClickListener(v -> {
            if (mOnWatchCheckListener != null) {
                mOnWatchCheckListener.onCheckChange(!v.isSelected(), v, (Group) v.getTag());
            }
        });

        holder.pbBackground.setVisibility(View.INVISIBLE);
        holder.tvFolderProcess.setVisibility(View.GONE);
    }

    private void bindViewHolderOnResource(@NonNull ViewHolder holder, Resource resource) {
        holder.tvDelete.setTag(resource);
        holder.tvDelete.setOnClickListener(v -> mItemMenuOnClickListener.onItemDeleteMenuClick(v, (Resource) v.getTag()));

        holder.rvFlag.setOnLongClickListener(v -> {
            if (mItemOnLongClickListener != null) {
                return mItemOnLongClickListener.onItemClick(v, resource);
            }
            return false;
        });
        holder.ivArrow.setVisibility(resource.getType() == 2 ? View.VISIBLE : View.GONE);
        holder.mButtonWatch.setVisibility(View.GONE);
        switch (resource.getType()) {
            case 2: // folder
                holder.llDetail.setVisibility(View.GONE);
                holder.tvFolder.setVisibility(View.VISIBLE);
                holder.tvFolder.setText(resource.getDisplayName());
                // folder icon drawable
                holder.ivNodeImg.setImageURI("res:///2131165430");
                if (WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open) {
                    holder.tvDownload.setOnClickListener(v -> mItemMenuOnClickListener.onItemDownloadMenuClick(v, (Resource) v.getTag()));
                }
                updateFolderDownloadState(holder, resource);
                break;
            case 3: // file
                holder.llDetail.setVisibility(View.VISIBLE);
                holder.tvFolder.setVisibility(View.GONE);
                holder.tvNodeName.setText(resource.getDisplayName());
                holder.tvDesc.setText(String.format("%s     %s", StringUtil.SizeFormat(resource.getSize()), resource.getCreationDate()));
                updateResourceIcon(holder, resource);
                updateFileDownloadState(holder, resource);
                break;
            default:
                break;
        }
    }

    private void updateResourceIcon(ViewHolder holder, Resource resource) {
        if (resource.getType() == 3) {
            if (resource.getThumbnailUrl() != null) {
                ServerInfo serverInfo = WebLibApplication.getMyApplication().getCurrentServer();
                holder.ivNodeImg.setImageURI(serverInfo.getServerURL() + resource.getThumbnailUrl());
            } else {
                FileType fileType = FileUtil.getFileTypeByFileName(resource.getDisplayName());
                holder.ivNodeImg.setImageURI("res:///" + fileType.getIconResourceId());
            }
        }
    }

    private void updateGroupWatchStatus(ViewHolder holder, Group group) {
        // watch id 0 表示未收藏
        holder.mButtonWatch.setSelected(group.getWatchId() != Group.NONEXISTENT_WATCH_ID);
        holder.mButtonWatch.setTag(group);
    }

    private void updateResourceDownloadState(ViewHolder holder, Resource resource) {
        if (resource.getType() == 2) {
            updateFolderDownloadState(holder, resource);
        } else if (resource.getType() == 3) {
            updateFileDownloadState(holder, resource);
        }
    }

    /**
     * State 0 hides the bar, state 3 (waiting) shows an empty bar, others show "progress/size".
     */
    private void updateFolderDownloadState(ViewHolder holder, Resource resource) {
        holder.tvDelete.setTag(resource);
        holder.tvDownload.setTag(resource);
        if (resource.getDownloadState() == Resource.STATE_IDLE) {
            holder.pbBackground.setVisibility(View.INVISIBLE);
            holder.tvFolderProcess.setVisibility(View.GONE);
        } else if (resource.getDownloadState() == Resource.STATE_WAITING) {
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
     * Same states as a folder, but the bar shows a percentage; the description colour marks a
     * downloaded file.
     */
    private void updateFileDownloadState(ViewHolder holder, Resource resource) {
        holder.tvDelete.setTag(resource);
        if (resource.getDownloadState() == Resource.STATE_IDLE) {
            holder.pbBackground.setVisibility(View.INVISIBLE);
            holder.tvFolderProcess.setVisibility(View.GONE);
        } else if (resource.getDownloadState() == Resource.STATE_WAITING) {
            holder.pbBackground.setVisibility(View.VISIBLE);
            holder.pbBackground.setMax(100);
            holder.pbBackground.setProgress(0);
        } else {
            holder.pbBackground.setVisibility(View.VISIBLE);
            holder.pbBackground.setMax(100);
            holder.pbBackground.setProgress((int) ((resource.getDownloadProgress() * 100L) / resource.getDownloadSize()));
            if (resource.getDownloadState() == Resource.STATE_DOWNLOADING) {
                holder.tvDesc.setText(String.format("%s     %s", StringUtil.SizeFormat(resource.getSize()), resource.getCreationDate()));
            } else if (resource.getDownloadState() == Resource.STATE_PAUSE) {
                holder.tvDesc.setText(String.format("%s     %s", StringUtil.SizeFormat(resource.getSize()), "暂停中"));
            }
        }

        if (resource.isLocal()) {
            holder.tvDesc.setTextColor(context.getResources().getColor(R.color.text_color_local_resource));
        } else {
            holder.tvDesc.setTextColor(context.getResources().getColor(R.color.text_color_litgray));
        }
    }

    /**
     * Edit mode shows the check box (and the drag handle when online resources are open) in place
     * of the arrow and the watch button.
     */
    private void updateSelectable(ViewHolder holder, NewNode node) {
        if (isEditMode()) {
            holder.list_cb.setVisibility(View.VISIBLE);
            holder.ivArrow.setVisibility(View.GONE);
            holder.mButtonWatch.setVisibility(View.GONE);
            if (WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open) {
                holder.mIconDragHandle.setVisibility(View.VISIBLE);
            }
            // The recycled holder's old listener is removed first, so restoring the box does not
            // change the selection of the node it showed before.
            holder.list_cb.setOnCheckedChangeListener(null);
            holder.list_cb.setChecked(mSelectedNodeList.contains(node));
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

    @Override
    public int getItemCount() {
        return mNodeList.size();
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        NewNode curNode = mNodeList.remove(fromPosition);
        mNodeList.add(toPosition, curNode);
        notifyItemMoved(fromPosition, toPosition);
    }
}
