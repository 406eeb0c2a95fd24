package com.lorbero.weblib.im.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.im.model.IMContactItem;
import com.lorbero.weblib.im.model.IMPContactItem;
import com.lorbero.weblib.resourcesharing.OnItemClickListener;
import com.lorbero.weblib.utils.SpanStringUtil;
import com.lorbero.weblib.utils.TimeUtil;
import com.lorbero.weblib.widget.Circle;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description: Recyclerview Adapter for Contact Fragment
 *
 */

public class IMContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<IMContactItem> mImContactList;
    private List<IMContactItem> mImTopContactList;

    private final int TYPE_COMMON_ITEM = 1;
    private final int TYPE_TOP_ITEM = 2;
    private final int TYPE_OFFLINE_ITEM = 3;

    private Context mContext;
    private String mServerUrl;
    // 0: connected (no offline row), 1: disconnected, 2: reconnecting, 3: multi-device login, 4: login failed
    private int mLoginState = 1;

    private Comparator<IMContactItem> IMContactComparator = (c1, c2) -> Long.compare(c2.getTimestamp(), c1.getTimestamp());

    private View.OnClickListener mOnClickListener;
    private View.OnClickListener mOfflineClickListener;
    private OnItemClickListener mOnLongClickListener;

    public IMContactAdapter(Context context) {
        mContext = context;
        mServerUrl = WebLibApplication.getMyApplication().getCurrentServer().getServerURL();

        mImContactList = new ArrayList<>(1);
        mImTopContactList = new ArrayList<>(1);
    }

    public void updateData(List<IMContactItem> data) {
        mImContactList.clear();
        mImTopContactList.clear();

        for (IMContactItem item : data) {
            if (item.isTopping()) {
                mImTopContactList.add(item);
            } else {
                mImContactList.add(item);
            }
        }

        Collections.sort(mImContactList, IMContactComparator);
        Collections.sort(mImTopContactList, IMContactComparator);
    }

    public void setOfflineClickListener(View.OnClickListener listener) {
        this.mOfflineClickListener = listener;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.mOnClickListener = clickListener;
    }

    public void setOnLongClickListener(OnItemClickListener longClickListener) {
        this.mOnLongClickListener = longClickListener;
    }

    public void setOfflineState(int state) {
        if (state == 0 && mLoginState != 0) {
            // 从有状态到无状态
            mLoginState = 0;
            notifyItemRemoved(0);
        } else if (state != 0 && mLoginState == 0) {
            // 从无状态到有状态
            mLoginState = state;
            notifyItemInserted(0);
        } else {
            // 状态发生变化
            notifyItemChanged(0);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_OFFLINE_ITEM) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_im_contact_offline, parent, false);
            return new IMOfflineHolder(itemView);
        } else {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_im_contact, parent, false);
            return new IMContactHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mLoginState != 0) {
            if (position == 0) {
                return TYPE_OFFLINE_ITEM;
            } else if (position < mImTopContactList.size() + 1) {
                return TYPE_TOP_ITEM;
            } else {
                return TYPE_COMMON_ITEM;
            }
        } else {
            if (position < mImTopContactList.size()) {
                return TYPE_TOP_ITEM;
            }
            return TYPE_COMMON_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (mLoginState != 0) {
            // 考虑掉线状态
            if (holder instanceof IMOfflineHolder) {
                onBindOfflineHolder((IMOfflineHolder) holder, mLoginState);
            } else if (holder instanceof IMContactHolder) {
                onBindIMContactHolder((IMContactHolder) holder, position - 1);
            }
        } else {
            onBindIMContactHolder((IMContactHolder) holder, position);
        }
    }

    private void onBindOfflineHolder(final @NonNull IMOfflineHolder holder, int state) {
        if (state == 2) {
            holder.mOfflineTv.setText("正在重连，请稍候...");
            holder.itemView.setOnClickListener(null);
        } else {
            if (state == 1) {
                holder.mOfflineTv.setText("连接中断，点击重连");
            }
            if (state == 3) {
                holder.mOfflineTv.setText("检测到您的账号在多台设备上登录\n连接中断，点击重连");
            }
            if (state == 4) {
                holder.mOfflineTv.setText("服务器登陆失败，请重新检查账号密码");
            }
            if (mOfflineClickListener != null) {
                holder.itemView.setOnClickListener(mOfflineClickListener);
            }
        }

    }

    private void onBindIMContactHolder(final @NonNull IMContactHolder holder, int position) {
        IMContactItem bean;
        if (position < mImTopContactList.size()) {
            bean = mImTopContactList.get(position);
        } else {
            bean = mImContactList.get(position - mImTopContactList.size());
        }

        if (bean instanceof IMPContactItem) {

            if (!((IMPContactItem) bean).getPortrait().isEmpty()) {
                holder.mAvatarView.setImageURI(mServerUrl + ((IMPContactItem) bean).getPortrait());
            } else {
                holder.mAvatarView.setImageURI("res:///2131165626");
            }

            holder.mNameTv.setText(((IMPContactItem) bean).getName());
            if (bean.getHasRead() > 0) {
                int unReadCounter = bean.getHasRead();
                holder.mUnreadCircle.setVisibility(View.VISIBLE);
                if (unReadCounter <= 99) {
                    holder.mUnreadCircle.setText(Integer.toString(unReadCounter));
                } else {
                    holder.mUnreadCircle.setText("99+");
                }
            } else {
                holder.mUnreadCircle.setVisibility(View.GONE);
            }
        }
        holder.mMessageTv.setText(SpanStringUtil.getEmotionContent(0x01, mContext, holder.mMessageTv,
                bean.getMessage()));
        Calendar cal = Calendar.getInstance();
        cal.setTime(TimeUtil.timestampToDate10(bean.getTimestamp()));
        holder.mTimeTv.setText(TimeUtil.getContactTime(cal));

        holder.itemView.setTag(bean);

        if (bean.isTopping())
            holder.mHeartView.setVisibility(View.VISIBLE);
        else
            holder.mHeartView.setVisibility(View.GONE);

        if (mOnClickListener != null) {
            holder.itemView.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    public int getItemCount() {
        if (mLoginState != 0) {
            return mImTopContactList.size() + mImContactList.size() + 1;
        } else {
            return mImTopContactList.size() + mImContactList.size();
        }
    }


    class IMContactHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mAvatarView;
        TextView mNameTv;
        TextView mStatusTv;
        TextView mTimeTv;
        TextView mMessageTv;
        ImageView mHeartView;
        Circle mUnreadCircle;

        IMContactHolder(View itemView) {
            super(itemView);
            mAvatarView = itemView.findViewById(R.id.user_avatar);

            mNameTv = itemView.findViewById(R.id.user_name);

            mStatusTv = itemView.findViewById(R.id.user_status);

            mTimeTv = itemView.findViewById(R.id.contact_date);

            mMessageTv = itemView.findViewById(R.id.contact_message);

            mHeartView = itemView.findViewById(R.id.img_heart);
            mUnreadCircle = itemView.findViewById(R.id.circle_unread);

            itemView.setOnLongClickListener((view) -> {
                IMContactHolder holder = IMContactHolder.this;
                if (getOuterAdapter().mOnLongClickListener != null) {
                    getOuterAdapter().mOnLongClickListener.onItemClick(holder.getAdapterPosition(), itemView);
                    return true;
                }
                return false;
            });
        }


        private IMContactAdapter getOuterAdapter() {
            return IMContactAdapter.this;
        }
    }

    class IMOfflineHolder extends RecyclerView.ViewHolder {
        TextView mOfflineTv;

        IMOfflineHolder(View itemView) {
            super(itemView);

            mOfflineTv = itemView.findViewById(R.id.offline_text);
        }
    }

}
