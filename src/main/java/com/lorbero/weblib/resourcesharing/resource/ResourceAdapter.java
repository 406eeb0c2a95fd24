/*
 * Lists resource Nodes in a RecyclerView, showing name, icon and, for types other than "category"
 * and "group", a formatted size. When optional mode is on, nodes of type "1" and "2" get a
 * checkbox. Whether a box is ticked comes from the ids last passed to updateAddedData, and changes
 * are reported through OnCheckBoxChangeListener. Clicks open a node through the shared click
 * listener, or toggle its checkbox, depending on the node type.
 */
package com.lorbero.weblib.resourcesharing.resource;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.data.resource.Node;
import com.lorbero.weblib.utils.ImageUtil;
import com.lorbero.weblib.utils.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ViewHolder> {
    private final String TAG = "ResourceAdapter";

    /**
     * The adapter's own copy, so later changes to the caller's list are not seen until updateData
     * is called again.
     */
    private List<Node> mResourceList = new LinkedList<>();

    private View.OnClickListener mOnClickListener;
    private OnCheckBoxChangeListener mCheckedChangeListener;
    private boolean mIsOptional = false;
    /**
     * Ids of the selected nodes; a box is ticked when its node's id is in this list.
     */
    private ArrayList<Integer> mAddedResourceIdList = new ArrayList<>();

    /**
     * 如果用List的话遇到资源库父节点和fragment中的内容有bug
     *
     * @param resourceList 新的资源列表，其中的元素会被复制过来
     */
    public void updateData(List<Node> resourceList) {
        // Neither update method notifies the RecyclerView, so the caller has to request a redraw
        // after calling them.
        mResourceList.clear();
        for (Node node : resourceList) {
            mResourceList.add(node);
        }

        Log.d("ResourceSharingActivity", "更新资源部分！");
        Log.d("ResourceSharingActivity", "资源数量为" + mResourceList.size());
        for (int i = 0; i < mResourceList.size(); i++) {
            String name = mResourceList.get(i).getDisplayName();
            Log.d("ResourceSharingActivity", name);
        }
    }

    public void updateAddedData(ArrayList<Node> newAddedList) {
        mAddedResourceIdList.clear();
        for (Node n : newAddedList) {
            mAddedResourceIdList.add(n.getId());
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setIsOptional(boolean isOptional) {
        mIsOptional = isOptional;
    }

    public void setCheckedChangeListener(OnCheckBoxChangeListener checkedChangeListener) {
        mCheckedChangeListener = checkedChangeListener;
    }

    public interface OnCheckBoxChangeListener {
        void onCheckedChanged(Node node, boolean selected);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_optional_resource, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        //得到当前的Node
        Node currentNode = mResourceList.get(position);
        holder.mNameTextView.setText(currentNode.getDisplayName());

        // Containers of type "category" or "group" hide the size, and every other type shows it.
        if (!currentNode.getType().equals("category") && !currentNode.getType().equals("group")) {
            holder.mSizeTextView.setVisibility(View.VISIBLE);
            holder.mSizeTextView.setText(StringUtil.SizeFormat(currentNode.getSize()));
        } else {
            holder.mSizeTextView.setVisibility(View.GONE);
        }
        holder.mIconImageView.setImageResource(ImageUtil.getImageResourceFromType(currentNode.getType(), currentNode.getDisplayName()));
        //TODO 加载缩略图
        if (currentNode.getType().equals("image/*")) {
        }
        // The tag lets the shared click listener find the node from the clicked view.
        holder.itemView.setTag(currentNode);

        // Holders are recycled, so the checkbox is hidden first and shown again only for types
        // that may be selected.
        holder.mCheckbox.setVisibility(View.GONE);
        if (mIsOptional) {
            if (currentNode.getType().equals("1") || currentNode.getType().equals("2")) {
                holder.mCheckbox.setVisibility(View.VISIBLE);
                // The old listener is detached before setChecked. Otherwise restoring the state of
                // a recycled holder would report a change for the previous node.
                holder.mCheckbox.setOnCheckedChangeListener(null);
                if (mAddedResourceIdList.contains(currentNode.getId())) {
                    holder.mCheckbox.setChecked(true);
                } else {
                    holder.mCheckbox.setChecked(false);
                }
                // The new listener captures this node, so a later tick or untick is reported for
                // the node now shown.
                holder.mCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> mCheckedChangeListener.onCheckedChanged(currentNode, isChecked));
            }
            switch (currentNode.getType()) {
                // For type "1", clicking an unticked item opens it through the shared listener.
                // Clicking a ticked item unticks it, which fires the checkbox listener.
                case "1":
                    //是分类，选中时点击取消选中，否则打开
                    holder.itemView.setOnClickListener(v -> {
                        if (holder.mCheckbox.isChecked()) {
                            holder.mCheckbox.setChecked(false);
                        } else {
                            mOnClickListener.onClick(v);
                        }
                    });
                    break;
                case "2":
                    // 是资源，点击切换选中状态
                    holder.itemView.setOnClickListener(v -> holder.mCheckbox.setChecked(!holder.mCheckbox.isChecked()));
                    break;
                // Other types still open on click in optional mode.
                default:
                    holder.itemView.setOnClickListener(mOnClickListener);
            }
        } else {
            // 单选
            // 其他情况
            holder.itemView.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return mResourceList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox mCheckbox;
        ImageView mIconImageView;
        TextView mNameTextView;
        TextView mSizeTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            mCheckbox = itemView.findViewById(R.id.resource_checkbox);
            mIconImageView = itemView.findViewById(R.id.resource_icon);
            mNameTextView = itemView.findViewById(R.id.resource_name);
            mSizeTextView = itemView.findViewById(R.id.resource_size);
        }
    }
}
