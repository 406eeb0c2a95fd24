/*
 * Shows a RecyclerView of resource nodes, each with its display name and an icon picked by its
 * numeric type. Rows are replaced with updateData or extended with appendData, and neither
 * notifies the RecyclerView. Every row passes its NewNode to one shared click listener through the
 * view tag.
 */
package com.lorbero.weblib.widget.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.data.resource.NewNode;

import java.util.LinkedList;
import java.util.List;

public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ViewHolder> {

    private final String TAG = "ResourceAdapter";
    /** 数据源, 需要通过{@link ResourceAdapter#updateData} or {@link ResourceAdapter#appendData}进行赋值 **/
    private final List<NewNode> mResourceList;

    private View.OnClickListener mItemOnClickListener;

    public ResourceAdapter() {
        mResourceList = new LinkedList<>();
    }

    /**
     * Replaces all rows with a copy of the given nodes; the caller must notify the RecyclerView
     * afterwards.
     */
    public void updateData(List<NewNode> resourceList) {
        mResourceList.clear();
        mResourceList.addAll(resourceList);
    }

    public void appendData(List<NewNode> moduleList){
        // Adds the nodes after the existing rows; notifying the RecyclerView of the inserted range
        // is left to the caller.
        mResourceList.addAll(moduleList);
    }

    public void setItemOnClickListener(View.OnClickListener listener) {
        mItemOnClickListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        /** 用来区分不同类型的资源 **/
        ImageView mIconImageView;

        /** 资源(分类/书柜/书夹)名 **/
        TextView mNameTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            mIconImageView = itemView.findViewById(R.id.resource_icon);
            mNameTextView = itemView.findViewById(R.id.resource_name);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_resource, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final NewNode resource = mResourceList.get(position);
        holder.mNameTextView.setText(resource.getDisplayName());
        holder.itemView.setOnClickListener(mItemOnClickListener);
        // The node in the tag lets the shared listener tell which resource was tapped.
        holder.itemView.setTag(resource);
        // Types other than 0, 1 and 2 set no icon, so a recycled row keeps the image from its
        // earlier binding.
        switch (resource.getType()){
            // 分类
            case 0:
                holder.mIconImageView.setImageResource(R.drawable.category);
                break;
            // 书柜
            case 1:
                holder.mIconImageView.setImageResource(R.drawable.cabinet);
                break;
            // 书夹
            case 2:
                holder.mIconImageView.setImageResource(R.drawable.folder);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mResourceList.size();
    }

}
