/*
 * Shows a chain of groups as clickable tabs, one text label per group in the order given. Each tab
 * carries its Group as the view tag so the shared item listener can tell which level was tapped.
 */
package com.lorbero.weblib.widget.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.data.contact.Group;

import java.util.LinkedList;
import java.util.List;

/**
 * Show a group tree of group information.
 */
public class GroupTabAdapter extends RecyclerView.Adapter<GroupTabAdapter.ViewHolder> {

    private final List<Group> mGroupTreeList = new LinkedList<>();

    private View.OnClickListener mItemOnClickListener;

    /**
     * Update data of the adapter
     */
    public void updateData(List<Group> groupTreeList) {
        // Replaces the contents in place without notifying, so the tabs redraw only after the
        // adapter is notified.
        mGroupTreeList.clear();
        mGroupTreeList.addAll(groupTreeList);
    }

    /**
     * Set OnClickListener of an item
     *
     * @param listener
     */
    public void setItemOnClickListener(View.OnClickListener listener) {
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
        Group group = mGroupTreeList.get(position);
        holder.mGroupNameView.setText(group.getName());
        // The listener and tag are set on every bind because holders are reused across positions.
        holder.itemView.setOnClickListener(mItemOnClickListener);
        holder.itemView.setTag(group);
    }

    @Override
    public int getItemCount() {
        return mGroupTreeList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mGroupNameView;

        protected ViewHolder(View view) {
            super(view);
            mGroupNameView = view.findViewById(R.id.tab_name_text_view);
        }
    }
}
