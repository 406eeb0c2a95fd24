/*
 * Feeds a RecyclerView with the contacts chosen as receivers, one card per contact showing its
 * name and an avatar. Member and GroupMember entries load their portrait from the current server,
 * and use a fixed fallback image when no portrait path is set. Any other contact type always gets
 * one fixed icon. Each card carries its Contact as the view tag and reports taps through the
 * OnItemClickListener with the adapter position.
 */
package com.lorbero.weblib.resourcesharing.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Contact;
import com.lorbero.weblib.data.contact.GroupMember;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.resourcesharing.OnItemClickListener;
import com.lorbero.weblib.utils.StringUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AddedReceiverAdapter extends RecyclerView.Adapter<AddedReceiverAdapter.AddedReceiverVH> {
    private Context mContext;
    private ArrayList<Contact> mContactList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Read once in the constructor, so portrait URLs keep using this server even if the
     * application's current server changes later.
     */
    private ServerInfo mServerInfo;

    public AddedReceiverAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.mContactList =new ArrayList<>();
        this.mOnItemClickListener =onItemClickListener;
        this.mServerInfo = WebLibApplication.getMyApplication().getCurrentServer();
    }

    /**
     * Keeps the caller's list itself and does not notify the RecyclerView, so the caller must ask
     * for the redraw. The list must not be null, since getItemCount reads its size.
     */
    public void setContactList(ArrayList<Contact> mContactList) {
        this.mContactList = mContactList;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @NonNull
    @Override
    public AddedReceiverVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AddedReceiverVH vh = new AddedReceiverVH(LayoutInflater.from(mContext).inflate(R.layout.list_item_sharing_added_card, parent, false));

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull AddedReceiverVH holder, int position) {

        Contact mContact = mContactList.get(position);
        holder.name.setText(mContact.getName());
        holder.itemView.setTag(mContact);
        if (mContact instanceof Member || mContact instanceof GroupMember) {
            if (StringUtil.isEmpty(mContact.getPortrait())) {
                holder.avatar.setImageURI("res:///2131165626");
            } else {
                // The portrait path is joined straight onto the server URL with no separator
                // added, so 'S/' plus 'p/1.png' gives 'S/p/1.png'.
                holder.avatar.setImageURI(mServerInfo.getServerURL() + mContact.getPortrait());
            }
        } else {
            //非个人联系人使用固定图标
            holder.avatar.setImageURI("res:///2131165523");
        }

    }

    @Override
    public int getItemCount() {
        return mContactList.size();
    }

    class AddedReceiverVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView avatar;
        TextView name;

        AddedReceiverVH(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.user_avatar);
            name = itemView.findViewById(R.id.user_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a removal is
                // pending layout, so the listener can receive -1.
                mOnItemClickListener.onItemClick(getAdapterPosition(),v);
            }
        }
    }


}
