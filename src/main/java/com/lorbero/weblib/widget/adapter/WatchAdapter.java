/*
 * Lists watches in a RecyclerView, each row showing a watch name and a cancel button. updateData
 * replaces the list, and removeData drops one entry by watch id; both leave notifying to the
 * caller. Two listeners are set once and shared by all rows, and each gets its Watch from the
 * clicked view's tag.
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
import com.lorbero.weblib.data.resource.watch.Watch;

import java.util.LinkedList;
import java.util.List;

/**
 * One row per watch: its name and a button that cancels the watch. Both the row and the button
 * carry the Watch in their tag.
 */
public class WatchAdapter extends RecyclerView.Adapter<WatchAdapter.ViewHolder> {

    private final List<Watch> mWatchList = new LinkedList<>();

    private View.OnClickListener mItemOnClickListener;

    private View.OnClickListener mWatchOnCancelListener;

    /**
     * 更新数据，调用者负责刷新
     */
    public void updateData(List<Watch> watches) {
        mWatchList.clear();
        mWatchList.addAll(watches);
    }

    /**
     * Removes the watch with the same watch id and returns its position, or -1.
     */
    public int removeData(Watch watch) {
        // Linear scan that removes only the first entry with a matching id, so later duplicates
        // stay.
        for (int pos = 0; pos < mWatchList.size(); ++pos) {
            // Matching on the id rather than the object lets a Watch built elsewhere with the same
            // id find its row. For example, with ids [4, 7, 9] and a watch with id 7, the entry at
            // 1 is removed and 1 is returned for the caller's single-row notify.
            if (mWatchList.get(pos).getWatchId() == watch.getWatchId()) {
                mWatchList.remove(pos);
                return pos;
            }
        }
        // -1 means nothing changed, so the caller has no removal to notify.
        return -1;
    }

    public void setItemOnClickListener(View.OnClickListener listener) {
        mItemOnClickListener = listener;
    }

    public void setWatchOnCancelListener(View.OnClickListener listener) {
        mWatchOnCancelListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_watch, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Watch watch = mWatchList.get(position);
        holder.mWatchNameView.setText(watch.getDisplayName());
        holder.itemView.setTag(watch);
        holder.itemView.setOnClickListener(mItemOnClickListener);
        // The button carries the Watch too, because its listener receives the button, not the row.
        holder.mCancelButton.setTag(watch);
        holder.mCancelButton.setOnClickListener(mWatchOnCancelListener);
    }

    @Override
    public int getItemCount() {
        return mWatchList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mWatchNameView;

        private ImageView mCancelButton;

        ViewHolder(View view) {
            super(view);
            mWatchNameView = view.findViewById(R.id.watch_name_text_view);
            mCancelButton = view.findViewById(R.id.watch_cancel_button);
        }
    }
}
