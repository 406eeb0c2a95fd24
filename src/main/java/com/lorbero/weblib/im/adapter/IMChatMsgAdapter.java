/*
 * Backs the chat RecyclerView by showing either the full message list or a subset limited to the
 * selected topics. The mDataType field switches between the two lists, and that switch applies to
 * counts, view types, binding and lookups. Toggling topic ids rebuilds the subset, and every list
 * change rebuilds a map that groups messages sent within ten seconds of one another. Each row uses
 * a received or sent layout based on the item type. The row shows plain text or file details, and
 * its background depends on the topic colour index or on the common style. None of the update
 * methods notify the RecyclerView themselves.
 */
package com.lorbero.weblib.im.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.im.data.IMTopicResource;
import com.lorbero.weblib.im.model.IMChatItem;
import com.lorbero.weblib.utils.ImageUtil;
import com.lorbero.weblib.utils.SpanStringUtil;
import com.lorbero.weblib.utils.StringUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description: Recyclerview Adapter for IM Chat Fragment
 *
 */

public class IMChatMsgAdapter extends RecyclerView.Adapter<IMChatMsgAdapter.MsgHolder> {

    /**
     * Full list in the order received. mSpecificItemList is always rebuilt from it, keeping only
     * items whose topic id is in mTopicIds.
     */
    private List<IMChatItem> mChatItemList;
    private List<IMChatItem> mSpecificItemList;
    private Context mContext;
    private String mServerUrl;

    private boolean isShowName = false;

    /**
     * Selected topics. An empty set means all messages are shown.
     */
    private Set<Long> mTopicIds = new HashSet<>();
    /**
     * Maps each timestamp in the active list to the position of the first message in its
     * ten-second group.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Long, Integer> mTimeToPosMap = new HashMap<>();
    /**
     * Supplied by the caller. It maps a topic id to the index that picks that topic's background
     * variant.
     */
    private Map<Long, Integer> mTopicIdToPosMap = new HashMap<>();

    private int mShowType = COMMON_TYPE;
    private int mDataType = ALL_CHAT;

    public static final int COMMON_TYPE = 0;
    public static final int TOPIC_TYPE = 1;
    public static final int ALL_CHAT = 0;
    public static final int SPECIFIC_CHAT = 1;

    public IMChatMsgAdapter(Context context) {
        mContext = context;
        mServerUrl = WebLibApplication.getMyApplication().getCurrentServer().getServerURL();

        mChatItemList = new ArrayList<>();
        mSpecificItemList = new ArrayList<>();
    }

    /**
     * The entries are copied into the adapter's own list, so later adds or removes on the caller's
     * list do not reach the adapter.
     */
    public void updateItemList(List<IMChatItem> data) {
        mChatItemList.clear();
        mChatItemList.addAll(data);

        updateTimeMap();
    }

    /**
     * In topic mode the filtered list is rebuilt, which also rebuilds the time map, so the new
     * item appears only if its topic is selected.
     */
    public void addItemList(IMChatItem data) {
        mChatItemList.add(data);

        if (mDataType == SPECIFIC_CHAT) {
            updateSpecificItemList();
        } else {
            updateTimeMap();
        }
    }

    /**
     * The same index is read from data and written to the full list, and only when it lies inside
     * the current list. Neither map nor the filtered list is rebuilt.
     */
    public void updateItemList(List<IMChatItem> data, int position) {
        if (position >=0 && position < mChatItemList.size()) {
            mChatItemList.set(position, data.get(position));
        }
    }

    /**
     * An id of -1 clears every selection and returns to the full list. Any other id toggles its
     * topic in or out of the selection.
     */
    public void updateTopicIds(long id) {
        if (id == -1) {
            mTopicIds.clear();
            mSpecificItemList.clear();
            setDataType(ALL_CHAT);
            updateTimeMap();
            return;
        }
        // The first call with an id selects it, and a second call with the same id deselects it.
        if (!mTopicIds.contains(id)) {
            mTopicIds.add(id);
        } else {
            mTopicIds.remove(id);
        }
        // Removing the last selected topic falls back to showing all messages.
        if (mTopicIds.size() == 0) {
            setDataType(ALL_CHAT);
            updateTimeMap();
        } else {
            setDataType(SPECIFIC_CHAT);
            updateSpecificItemList();
        }
    }

    /**
     * Keeps the full list's order, so positions in the filtered list follow arrival order.
     */
    private void updateSpecificItemList() {
        mSpecificItemList.clear();
        for (IMChatItem item : mChatItemList) {
            if (mTopicIds.contains(item.getTopicId())) {
                mSpecificItemList.add(item);
            }
        }
        updateTimeMap();
    }

    public void updateTopicMap(Map<Long, Integer> map) {
        mTopicIdToPosMap.clear();
        mTopicIdToPosMap.putAll(map);
    }

    /**
     * Example: timestamps 0, 4000, 9000, 12000 and 15000 map to positions 0, 0, 0, 3 and 3.
     */
    private void updateTimeMap() {
        List<IMChatItem> tempList;
        if (mDataType == ALL_CHAT) {
            tempList = mChatItemList;
        } else {
            tempList = mSpecificItemList;
        }
        mTimeToPosMap.clear();

        if (tempList.size() == 0) {
            return;
        }

        long temp_ts = tempList.get(0).getTimestamp();;
        int temp_pos = 0;
        mTimeToPosMap.put(temp_ts, temp_pos);
        for(int i = 1; i < tempList.size(); i++) {
            // Each timestamp is compared with the group's first timestamp, not the previous one.
            // For 0, 6000 and 12000, the last starts a new group even though its gap is only 6000.
            if (tempList.get(i).getTimestamp() - temp_ts < 10*1000) {
                mTimeToPosMap.put(tempList.get(i).getTimestamp(), temp_pos);
            } else {
                temp_ts = tempList.get(i).getTimestamp();
                temp_pos = i;
                mTimeToPosMap.put(tempList.get(i).getTimestamp(), temp_pos);
            }
        }
    }

    /**
     * Every timestamp in the active list is a key, so -1 means the timestamp is not in the
     * currently shown list.
     */
    public int getTimePosition(long ts) {
        if (mTimeToPosMap.containsKey(ts)) {
            return mTimeToPosMap.get(ts);
        } else {
            return -1;
        }
    }

    public void setShowType(int type) {
        this.mShowType = type;
    }

    private void setDataType(int type) {
        this.mDataType = type;
    }

    @Override
    public int getItemViewType(int position) {
        if (mDataType == ALL_CHAT) {
            return mChatItemList.get(position).getType();
        } else {
            return mSpecificItemList.get(position).getType();
        }
    }

    @Override
    @NonNull
    public MsgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type comes from the item's getType. Type 0 uses the received layout and every
        // other value uses the sent layout.
        if (viewType == 0) {
            /* received message */
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_im_chat_received, parent, false);
            return new MsgHolder(itemView);
        } else {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_im_chat_sent, parent, false);
            return new MsgHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MsgHolder holder, int position) {
        final IMChatItem message;
        if (mDataType == ALL_CHAT) {
            message = mChatItemList.get(position);
        } else {
            message = mSpecificItemList.get(position);
        }

        // The avatar URL is the server URL read at construction followed by the item's portrait
        // path.
        holder.mAvatarView.setImageURI(mServerUrl + message.getPortrait());

        // The holder hides the name by default. It is filled in and shown while isShowName is
        // false.
        if (!isShowName) {
            holder.mNameTv.setText(message.getName());
            holder.mNameTv.setVisibility(View.VISIBLE);
        }

        // Message types other than 0 and 1 leave the text and file views as the recycled holder
        // last had them.
        if (message.getMsgType() == 0) {
            /* message text */
            holder.mMsgText.setVisibility(View.VISIBLE);
            holder.mFileLayout.setVisibility(View.GONE);
            holder.mMsgText.setText(SpanStringUtil.getEmotionContent(0x01,mContext, holder.mMsgText,
                    message.getSmsText()));
        } else if (message.getMsgType() == 1) {
            /* message file: name and size separated by "##&&" */
            holder.mMsgText.setVisibility(View.GONE);
            holder.mFileLayout.setVisibility(View.VISIBLE);
            // For example, "report.pdf##&&2 MB" gives name "report.pdf" and size "2 MB". The icon
            // comes from the file type derived from the name.
            String[] file_info = message.getSmsText().split("##&&");
            holder.mFileName.setText(file_info[0]);
            holder.mFileSize.setText(file_info[1]);
            holder.mFileIcon.setImageResource(ImageUtil.getFileImageFromType(StringUtil.getFileType(file_info[0])));
        }

        // The topic's index modulo 4 picks the colour variant, so index 5 uses variant 1. The item
        // type then chooses between the received and sent forms.
        if (mShowType == TOPIC_TYPE) {
            holder.mChatMsgLayout.setBackground(mContext.getDrawable(IMTopicResource.getTopicChatBg(
                    mTopicIdToPosMap.get(message.getTopicId()) % 4, message.getType())));
        } else {
            holder.mChatMsgLayout.setBackground(mContext.getDrawable(IMTopicResource.getCommonChatBg(
                    message.getType())));
        }

        // The tag holds the adapter position this view was last bound to.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        if (mDataType == ALL_CHAT) {
            return mChatItemList.size();
        } else {
            return mSpecificItemList.size();
        }
    }

    /**
     * Returns null when position is at or past the end of the active list. Otherwise it reads from
     * that list.
     */
    public IMChatItem getDataOnPos(int position) {
        if (getItemCount() <= position) {
            return null;
        }
        if (mDataType == ALL_CHAT) {
            return mChatItemList.get(position);
        } else {
            return mSpecificItemList.get(position);
        }
    }

    /**
     * Both row layouts must contain every id looked up here. The name starts hidden and the
     * progress bar starts invisible until binding changes them.
     */
    public static class MsgHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mAvatarView;
        TextView mNameTv;
        TextView mMsgText;

        TextView mFileName;
        TextView mFileSize;
        RelativeLayout mFileLayout;
        ImageView mFileIcon;

        ProgressBar mLoadingPb;

        public LinearLayout mChatMsgLayout;

        MsgHolder(View itemView) {
            super(itemView);

            mNameTv = itemView.findViewById(R.id.user_name);
            mNameTv.setVisibility(View.GONE);

            mChatMsgLayout = itemView.findViewById(R.id.chat_msg_layout);
            mMsgText = itemView.findViewById(R.id.chat_msg);

            mFileLayout = itemView.findViewById(R.id.file_container);
            mFileIcon = itemView.findViewById(R.id.file_icon);
            mFileName = itemView.findViewById(R.id.file_name);
            mFileSize = itemView.findViewById(R.id.file_size);

            mAvatarView = itemView.findViewById(R.id.user_avatar);

            mLoadingPb = itemView.findViewById(R.id.chat_pb);
            mLoadingPb.setVisibility(View.INVISIBLE);
        }

    }

}
