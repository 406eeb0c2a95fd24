/*
 * Shows emoticon tab icons in a RecyclerView, each one a sixth of the screen wide, with a
 * different background for the selected tab. Each row carries its EmotionTabItem as the view tag.
 * This lets the single click listener set through setOnClickListener read which tab was tapped.
 */
package com.lorbero.weblib.im.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.im.model.EmotionTabItem;
import com.lorbero.weblib.utils.DensityUtil;

import java.util.List;

public class EmotionTabAdapter extends RecyclerView.Adapter<EmotionTabAdapter.EmotionTabHolder> {

    private Context mContext;
    private List<EmotionTabItem> mTabList;
    private int mItemWidth;
    private View.OnClickListener mOnClickListener;

    public EmotionTabAdapter(Context context, List<EmotionTabItem> emotionTabItems) {
        mContext = context;
        mTabList = emotionTabItems;
        // The width is fixed once from the screen width in pixels: 1080 px gives 180 px per tab,
        // and integer division drops any remainder.
        mItemWidth = DensityUtil.getWidthInPx(context) / 6;
    }

    /**
     * Replaces the contents in place in the list passed to the constructor, so the caller's list
     * changes too. Passing that same list object empties it, because clear runs before addAll. No
     * change notification is sent from here.
     */
    public void updateTabList(List<EmotionTabItem> mNewList) {
        this.mTabList.clear();
        this.mTabList.addAll(mNewList);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    @Override
    @NonNull
    public EmotionTabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_emotion_tab, parent, false);
        return new EmotionTabHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EmotionTabHolder holder, int position) {
        EmotionTabItem emotionTabItem = mTabList.get(position);
        holder.mTabIv.getLayoutParams().width = mItemWidth;
        holder.mTabIv.setImageDrawable(emotionTabItem.icon);
        // Both colours are set on every bind, because recycled holders would otherwise keep the
        // previous tab's background.
        if(emotionTabItem.isSelected) {
            holder.mTabIv.setBackgroundColor(mContext.getResources().getColor(R.color.common_bg));
        } else {
            holder.mTabIv.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        holder.itemView.setTag(emotionTabItem);

        if(mOnClickListener != null) {
            holder.itemView.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return mTabList.size();
    }

    static class EmotionTabHolder extends RecyclerView.ViewHolder {

        private ImageView mTabIv;

        public EmotionTabHolder(View itemView) {
            super(itemView);
            mTabIv = itemView.findViewById(R.id.image_btn);
        }
    }
}
