/*
 * Feeds a RecyclerView of topic circles that show how many chats fall under each topic, followed
 * by an add circle and a change circle. updateTopicList builds the ordered, de-duplicated topic id
 * list and the id-to-position map. updateTopicNumList then uses that map to count chats per
 * circle, so it must run after the topic list for the counts to land on the right circles. Binding
 * picks a circle style or a function icon from the position alone and tags each view with its
 * position.
 */
package com.lorbero.weblib.im.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbero.weblib.R;
import com.lorbero.weblib.im.data.IMTopicResource;
import com.lorbero.weblib.im.model.IMChatItem;
import com.lorbero.weblib.im.model.IMTopicItem;
import com.lorbero.weblib.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IMTopicPointAdapter extends RecyclerView.Adapter<IMTopicPointAdapter.IMPointTopicSortVH> {
    private Context mContext;

    public static final String TAG = "IMTopicPointAdapter";
    /**
     * Chat counts indexed by circle position, starting with 50 slots and grown as needed.
     */
    private int[] mTopicNumList;
    /**
     * Topic ids in first-seen order; a topic's circle position is its index plus one.
     */
    private List<Long> mTopicIdList;
    /**
     * Maps each topic id to its circle position, with -1 (chats without a topic) fixed at position
     * 0.
     */
    private HashMap<Long, Integer> mTopicIdToPosMap;
    private View.OnClickListener mOnAddItemClickListener;
    private View.OnClickListener mOnChangeClickListener;

    public IMTopicPointAdapter(Context context) {
        this.mTopicNumList = new int[50];
        this.mTopicIdList = new ArrayList<>();
        this.mTopicIdToPosMap = new HashMap<>();

        this.mContext = context;
    }

    public void setOnAddItemClickListener(View.OnClickListener listener) {
        mOnAddItemClickListener = listener;
    }

    public void setOnChangeClickListener(View.OnClickListener listener) {
        mOnChangeClickListener = listener;
    }

    public void updateTopicList(List<IMTopicItem> list) {
        mTopicIdList.clear();
        for (IMTopicItem item : list) {
            // Drops repeated ids so each topic gets exactly one circle.
            if (!mTopicIdList.contains(item.getTopicId())) {
                mTopicIdList.add(item.getTopicId());
            }
        }

        // The array needs one slot per topic plus slot 0; it only grows and never shrinks.
        if (mTopicNumList.length < mTopicIdList.size() + 1) {
            mTopicNumList = new int[mTopicIdList.size() + 1];
        }

        mTopicIdToPosMap.clear();
        mTopicIdToPosMap.put(-1L, 0);
        if (mTopicIdList.size() > 0) {
            for (int i = 0; i < mTopicIdList.size(); i++) {
                mTopicIdToPosMap.put(mTopicIdList.get(i), i + 1);
            }
        }
    }

    /**
     * Returns the adapter's own map, so its contents change at the next updateTopicList.
     */
    public HashMap<Long, Integer> getTopicIdToPosMap() {
        return mTopicIdToPosMap;
    }

    /**
     * Resets every count, then adds each chat to its circle; chats whose topic id is not in the
     * map are skipped. Example: for topics [5, 8] and chats with topics -1, 8, 8, 3, the counts
     * are 1, 0 and 2 for positions 0, 1 and 2.
     */
    public void updateTopicNumList(List<IMChatItem> list) {
        for (int i = 0; i < mTopicNumList.length; i++) {
            mTopicNumList[i] = 0;
        }

        for (IMChatItem item : list) {
            long cur_id = item.getTopicId();
            if (cur_id == -1L) {
                mTopicNumList[0]++;
            } else {
                if(mTopicIdToPosMap.containsKey(cur_id)) {
                   mTopicNumList[mTopicIdToPosMap.get(cur_id)]++;
                }
            }
        }
    }

    @NonNull
    @Override
    public IMPointTopicSortVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IMPointTopicSortVH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_topic_sort_point, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull IMPointTopicSortVH holder, int position) {
        Log.d(TAG, "onBindViewHolder: run bind IMPointTopicSortVH");
            // Position 0 is the no-topic circle with a black stroke; positions 1..n are the topic
            // circles.
            if (position < mTopicIdList.size() + 1) {
                // 主题圆圈
                if (position == 0) {
                    holder.circle.setStrokeColor(mContext.getResources().getColor(R.color.black));
                } else {
                    holder.circle.setStrokeColor(mContext.getResources().getColor(R.color.colorAccent));
                }
                // Text and fill colors cycle over four entries by position.
                holder.circle.setTextColor(IMTopicResource.POINT_TXT_COLOR_LIST[position % 4]);
                holder.circle.setImageDrawable(null);
                holder.circle.setBackgroundColor(IMTopicResource.POINT_BG_COLOR_LIST[position % 4]);
                holder.circle.setCenterText(Integer.toString(mTopicNumList[position]));
                // Clears any add or change listener left on a recycled holder, since all rows
                // share one view type.
                holder.itemView.setOnClickListener(null);
            } else if (position == mTopicIdList.size() + 1) {
                holder.circle.setBackgroundColor(0);
                holder.circle.setStrokeColor(0);
                holder.circle.setCenterText(null);
                holder.circle.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_im_add_green, null));
                if (mOnAddItemClickListener != null) {
                    holder.itemView.setOnClickListener(mOnAddItemClickListener);
                }
            } else if (position == mTopicIdList.size() + 2) {
                holder.circle.setBackgroundColor(0);
                holder.circle.setStrokeColor(0);
                holder.circle.setCenterText(null);
                holder.circle.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_renew_green, null));
                if (mOnChangeClickListener != null) {
                    holder.itemView.setOnClickListener(mOnChangeClickListener);
                }
            }

        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // One circle for chats without a topic, one circle per topic, then the add and change
        // circles.
        return mTopicIdList.size() + 3;
    }

    public static class IMPointTopicSortVH extends RecyclerView.ViewHolder {
        public CircleImageView circle;

        IMPointTopicSortVH(View itemView) {
            super(itemView);

            circle = itemView.findViewById(R.id.bg_circle);
            // Starts blank; each bind sets the style for its row.
            circle.setBackgroundColor(0);
            circle.setStrokeColor(0);
            circle.setCenterText(null);
        }
    }
}
