/*
 * Lays out the chosen receivers in a RecyclerView, with each card sized so that four fit across
 * the screen after a 75dp margin. Cards show a contact's name. Member and GroupMember contacts
 * also show their department and a server portrait or a fixed fallback image, while other contacts
 * get one fixed icon. The adapter works on the list handed to its constructor, so
 * updateContactList rewrites the caller's list in place. A tap calls the OnItemClickListener with
 * the position bound at that time.
 */
package com.lorbero.weblib.resourcesharing.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Contact;
import com.lorbero.weblib.data.contact.GroupMember;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.resourcesharing.OnItemClickListener;
import com.lorbero.weblib.utils.DensityUtil;
import com.lorbero.weblib.utils.StringUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

//Recycler view 在 ResourceSharing页面 中使用的 适配器
public class SharingReceiverAdapter extends RecyclerView.Adapter<SharingReceiverAdapter.ReceiverVH> {

    private List<Contact> mContactList;
    private OnItemClickListener mOnClickListener;
    private Context mContext;
    /**
     * One LayoutParams instance, shared by every item view created in onCreateViewHolder.
     */
    private LinearLayout.LayoutParams params;
    private ServerInfo mServerInfo;

    public SharingReceiverAdapter(List<Contact> contactList, Context context, OnItemClickListener listener) {
        this.mContext =context;
        this.mContactList =contactList;
        this.mOnClickListener=listener;
        // For example, on a 1080px wide screen where convertDPToPixel(75) gives 225, width is
        // (1080 - 225) / 4 = 213.75, which the int cast below cuts to 213.
        float width=(context.getResources().getDisplayMetrics().widthPixels- DensityUtil.convertDPToPixel(75))/4.0F;
        this.params=new LinearLayout.LayoutParams((int)width, ViewGroup.LayoutParams.MATCH_PARENT);
        mServerInfo = WebLibApplication.getMyApplication().getCurrentServer();
    }

    /**
     * Clears before copying, so newList must not be the held list itself, or the result is empty.
     * The RecyclerView is not notified here.
     */
    public void updateContactList(List<Contact> newList){
        mContactList.clear();
        mContactList.addAll(newList);
    }

    @NonNull
    @Override
    public ReceiverVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ReceiverVH vh=new ReceiverVH(LayoutInflater.from(mContext).inflate(R.layout.list_item_share_contact,parent,false));

        //设置itemView的宽度，控制itemView所占的空间
        vh.itemView.setLayoutParams(params);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ReceiverVH holder, int position) {

        Contact mContact=mContactList.get(position);
        holder.name.setText(mContact.getName());

        // The lambda captures the position passed to this bind, not getAdapterPosition. It calls
        // the listener without a null check, so a listener must be supplied.
        holder.itemView.setOnClickListener(v->mOnClickListener.onItemClick(position,v));

        if (mContact instanceof Member || mContact instanceof GroupMember) {

            if (StringUtil.isEmpty(mContact.getPortrait())) {

                holder.avatar.setImageURI("res:///2131165626");

            } else {

                holder.avatar.setImageURI(mServerInfo.getServerURL() + mContact.getPortrait());
            }

            if (mContact instanceof Member) {

                // Each person type is cast separately to reach its own getDepartment.
                holder.depart.setText(((Member) mContact).getDepartment());

            }

            else{

                holder.depart.setText(((GroupMember) mContact).getDepartment());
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

    class ReceiverVH extends RecyclerView.ViewHolder{
        SimpleDraweeView avatar;
        TextView name,depart;

        ReceiverVH(View itemView) {
            super(itemView);
            avatar=itemView.findViewById(R.id.user_avatar);
            name=itemView.findViewById(R.id.user_name);
            depart=itemView.findViewById(R.id.user_depart);
        }

    }

}
