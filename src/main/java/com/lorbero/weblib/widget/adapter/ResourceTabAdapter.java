/*
 * Shows the path of a resource tree as a row of clickable tabs. updateData or oldUpdateData
 * refills two index-aligned lists, one of nodes and one of their display names. onBindViewHolder
 * reads both lists at the same position, puts the node in the row's tag and hands clicks to one
 * shared listener, which reads the tag back to learn which tab was hit.
 */
package com.lorbero.weblib.widget.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.data.resource.NewNode;
import com.lorbero.weblib.data.resource.Node;

import java.util.LinkedList;
import java.util.List;

/**
 * Locating tabs (path below the root) of a resource tree. Each tab's tag holds its node, a NewNode
 * after updateData or an old-model Node after oldUpdateData.
 */
public class ResourceTabAdapter extends RecyclerView.Adapter<ResourceTabAdapter.ViewHolder> {

    /**
     * Holds NewNode or Node as Object, so click handlers must cast the tag to the model they
     * loaded. Each update clears both lists first, so one fill never mixes the two kinds.
     */
    private final List<Object> mTabList = new LinkedList<>();

    private final List<String> mTabNameList = new LinkedList<>();

    private View.OnClickListener mItemOnClickListener;

    /**
     * Update data of the adapter; the caller must notify.
     */
    public void updateData(List<NewNode> nodes) {
        mTabList.clear();
        mTabNameList.clear();
        for (NewNode node : nodes) {
            mTabList.add(node);
            mTabNameList.add(node.getDisplayName());
        }
    }

    /**
     * Does the same as updateData for the older Node model, and likewise leaves notifying to the
     * caller.
     */
    public void oldUpdateData(List<Node> nodes) {
        mTabList.clear();
        mTabNameList.clear();
        for (Node node : nodes) {
            mTabList.add(node);
            mTabNameList.add(node.getDisplayName());
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mItemOnClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_locating_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.mTabNameView.setText(mTabNameList.get(position));
        // The tag is how the shared click listener tells tabs apart; a recycled row has its tag
        // replaced here.
        holder.itemView.setTag(mTabList.get(position));
        holder.itemView.setOnClickListener(mItemOnClickListener);
    }

    @Override
    public int getItemCount() {
        // Both lists always have the same length, so either one could give the count.
        return mTabList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTabNameView;

        ViewHolder(View view) {
            super(view);
            mTabNameView = view.findViewById(R.id.tab_name_text_view);
        }
    }
}
