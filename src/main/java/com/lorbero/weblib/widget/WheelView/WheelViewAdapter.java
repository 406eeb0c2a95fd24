/*
 * Supplies a RecyclerView with blank views of a fixed size. Binding does nothing, and item text is
 * fetched separately through getItemString. The item count is twice itemCount plus the entries of
 * the optional data adapter, which is assigned directly to the package-private field.
 */
package com.lorbero.weblib.widget.WheelView;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class WheelViewAdapter extends RecyclerView.Adapter<WheelViewAdapter.WheelViewHolder> {

    int totalItemCount;
    WheelView.WheelAdapter adapter;
    int orientation;
    int itemCount;
    int itemSize;

    WheelViewAdapter(int orientation, int itemSize, int itemCount) {
        this.orientation = orientation;
        this.itemSize = itemSize;
        this.itemCount = itemCount;
        // Two itemCount-sized runs of blank slots are added on top of the data. With itemCount 3
        // and a data adapter of 10 entries, getItemCount returns 16.
        this.totalItemCount = this.itemCount * 2;
    }

    @NonNull
    @Override
    public WheelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = new View(parent.getContext());
        // Orientation 1 makes each view full width and itemSize tall. Any other value makes it
        // itemSize wide and full height.
        if (this.orientation == 1) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.itemSize));
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(this.itemSize, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return new WheelViewHolder(view);
    }

    /**
     * Left empty because every holder wraps a plain View with no content to fill.
     */
    @Override
    public void onBindViewHolder(@NonNull WheelViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return this.totalItemCount + (adapter == null ? 0 : adapter.getItemCount());
    }

    /**
     * The position is passed to the data adapter unchanged, with no offset for the blank slots.
     * Without a data adapter an empty string is returned.
     */
    String getItemString(int position) {
        return this.adapter == null ? "" : this.adapter.getItem(position);
    }

    static class WheelViewHolder extends RecyclerView.ViewHolder {

        WheelViewHolder(View itemView) {
            super(itemView);
        }
    }
}
