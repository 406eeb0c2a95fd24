/*
 * Feeds a RecyclerView with topic cards laid out as one leading card, one card per topic, then two
 * function cards for adding and changing. Callers push data through updateTopicList,
 * updateFirstItem and updateTopicIds, and none of them notifies the RecyclerView, so the caller
 * triggers the refresh. Binding splits by view holder class: topic cards read mFirstItem or
 * mTopicList and the shared mTopicIds selection to pick the eye icon, while function cards get the
 * add or change listener. Each topic card is tagged with its adapter position so the shared click
 * listeners can tell which card fired.
 */
package com.lorbero.weblib.im.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.im.data.IMTopicResource;
import com.lorbero.weblib.im.model.IMTopicItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IMTopicCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private static final int COMMON_TYPE = 0;
    private static final int FUNC_TYPE = 1;
    public static final String TAG = "IMTopicPointAdapter";
    private List<IMTopicItem> mTopicList;
    private IMTopicItem mFirstItem;
    /**
     * Topic ids currently marked visible; a card shows the open-eye icon when its topic id is in
     * this set.
     */
    private Set<Long> mTopicIds;
    private View.OnClickListener mCardClickListener;
    private View.OnLongClickListener mCardLongClickListener;
    private View.OnClickListener mOnAddItemClickListener;
    private View.OnClickListener mOnChangeClickListener;

    public IMTopicCardAdapter(Context context) {
        mTopicList = new ArrayList<>();
        mTopicIds = new HashSet<>();

        mContext = context;
    }

    public void setCardClickListener(View.OnClickListener listener) {
        mCardClickListener = listener;
    }

    public void setCardLongClickListener(View.OnLongClickListener listener) {
        mCardLongClickListener = listener;
    }

    public void setOnAddItemClickListener(View.OnClickListener listener) {
        mOnAddItemClickListener = listener;
    }

    public void setOnChangeClickListener(View.OnClickListener listener) {
        mOnChangeClickListener = listener;
    }

    /**
     * Creates the leading card only once, and later calls keep the existing item. It must have run
     * before position 0 is bound, because that bind reads mFirstItem without a null check.
     */
    public void updateFirstItem() {
        if (mFirstItem != null) {
            return;
        }
        mFirstItem = new IMTopicItem("无", "无");
    }

    /**
     * Toggles one topic id in the visible set and returns that topic's adapter position, which is
     * its list index plus one because position 0 is the leading card. An id of -1 clears the whole
     * set. It returns 0 when the set ends up empty or no topic matches, and with duplicate ids the
     * last match wins. Example: for topics with ids [7, 9], toggling 9 adds it and returns 2, and
     * toggling 9 again empties the set and returns 0.
     */
    public int updateTopicIds(long newTopicId) {
        if (newTopicId == -1) {
            mTopicIds.clear();
            return 0;
        }

        if(!mTopicIds.contains(newTopicId)) {
            mTopicIds.add(newTopicId);
        }else {
            mTopicIds.remove(newTopicId);
        }
        if(mTopicIds.size() == 0){
            return 0;
        }
        int result = 0;
        for (int i = 0; i < mTopicList.size(); i++) {
            if(mTopicList.get(i).getTopicId() == newTopicId){
                result = i + 1;
            }
        }
        return result;
    }

    public IMTopicItem getFirstItem() {
        return mFirstItem;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list are not
     * seen here.
     */
    public void updateTopicList(List<IMTopicItem> list) {
        mTopicList.clear();
        mTopicList.addAll(list);
    }

    @Override
    public int getItemViewType(int position) {
        // With n topics, positions 0..n are the leading card plus the topic cards, and n+1 and n+2
        // are the two function cards.
        if (position < mTopicList.size() + 1) {
            return COMMON_TYPE;
        } else {
            return FUNC_TYPE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == COMMON_TYPE) {
            return new IMTopicCardVH(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_topic_sort_card, parent, false));
        } else {
            return new IMTopicCardFuncVH(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_topic_sort_card_func, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof IMTopicCardVH) {
            onBindCommonViewHolder((IMTopicCardVH) holder, position);
        } else if (holder instanceof IMTopicCardFuncVH) {
            // Rebases the position so the add card gets 0 and the change card gets 1; with 3
            // topics, positions 4 and 5 become 0 and 1.
            onBindFuncViewHolder((IMTopicCardFuncVH) holder, position - mTopicList.size() - 1);
        }
    }

    private void onBindCommonViewHolder(IMTopicCardVH holder, int position) {
        // Backgrounds cycle through four drawables by position, so position 5 uses the same
        // background as position 1.
        holder.mContainer.setBackground(mContext.getDrawable(IMTopicResource.getCardBg(position % 4)));
        holder.mTopicImg.setImageResource(IMTopicResource.getCardImg(position));

        if (position == 0) {
            holder.mKeywordText.setText(mFirstItem.getKeyword());
            holder.mNoteText.setText(mFirstItem.getNote());
            holder.mVisibleImg.setImageResource(R.drawable.ic_eye_close_black);
        } else {
            // Shifts by one because position 0 is the leading card, not a list entry.
            IMTopicItem item = mTopicList.get(position - 1);
            holder.mKeywordText.setText(
                    (item.getKeyword() == null || item.getKeyword().isEmpty())
                            ? "无" : item.getKeyword());
            holder.mNoteText.setText(
                    (item.getNote() == null || item.getNote().isEmpty())
                            ? "无" : item.getNote());
            if (mTopicIds.contains(item.getTopicId())) {
                holder.mVisibleImg.setImageResource(R.drawable.ic_eye_open_black);
            } else {
                holder.mVisibleImg.setImageResource(R.drawable.ic_eye_close_black);
            }
        }

        // Stored so the shared listeners can read back which card was clicked.
        holder.itemView.setTag(position);
        // A listener is set only when one has been registered; with none, the view keeps whatever
        // listener it already had.
        if (mCardClickListener != null) {
            holder.itemView.setOnClickListener(mCardClickListener);
        }
        if (mCardLongClickListener != null) {
            holder.itemView.setOnLongClickListener(mCardLongClickListener);
        }
    }

    private void onBindFuncViewHolder(IMTopicCardFuncVH holder, int position) {
        if (position == 0) {
            holder.mFuncImg.setImageResource(R.drawable.ic_im_add);
            if (mOnAddItemClickListener != null) {
                holder.itemView.setOnClickListener(mOnAddItemClickListener);
            }
        } else {
            holder.mFuncImg.setImageResource(R.drawable.ic_renew);
            if (mOnChangeClickListener != null) {
                holder.itemView.setOnClickListener(mOnChangeClickListener);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One leading card, one card per topic, plus the add and change function cards.
        return mTopicList.size() + 3;
    }

    /**
     * 卡片类 View Holder
     */
    static class IMTopicCardVH extends RecyclerView.ViewHolder {
        RelativeLayout mContainer;
        ImageView mTopicImg;
        ImageView mCloseImg;
        ImageView mVisibleImg;
        TextView mKeywordText;
        TextView mNoteText;

        IMTopicCardVH(View itemView) {
            super(itemView);

            mContainer = itemView.findViewById(R.id.topic_container);
            mTopicImg = itemView.findViewById(R.id.img_topic);
            mCloseImg = itemView.findViewById(R.id.img_close);
            mVisibleImg = itemView.findViewById(R.id.img_visible);
            // The closed eye is the default until a bind decides from the visible set.
            mVisibleImg.setImageResource(R.drawable.ic_eye_close_black);
            mKeywordText = itemView.findViewById(R.id.text_key_word);
            mNoteText = itemView.findViewById(R.id.text_note);
        }
    }

    /**
     * 功能类 View Holder
     */
    static class IMTopicCardFuncVH extends RecyclerView.ViewHolder {
        ImageView mFuncImg;

        IMTopicCardFuncVH(View itemView) {
            super(itemView);

            mFuncImg = itemView.findViewById(R.id.image_func);
        }
    }
}
