/*
 * Lists groups and member contacts in one RecyclerView, with groups placed before or after the
 * members depending on a flag. For each position, isGroup picks the list and getRealPosition gives
 * the index within it, and the matching bind method fills the row. In optional mode, every row
 * gets a checkbox ticked from the stored group ids or member accounts. Toggles go to an
 * OnCheckBoxChangeListener with the Group or Member. Otherwise, clicks go to the group or contact
 * listener, with the item in the view tag.
 */
package com.lorbero.weblib.widget.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Contact;
import com.lorbero.weblib.data.contact.Group;
import com.lorbero.weblib.data.contact.GroupMember;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.utils.StringUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MemberAndGroupAdapter extends RecyclerView.Adapter<MemberAndGroupAdapter.ViewHolder>  {

    /** 群组列表 */
    private final List<Group> mGroupList;

    /** 联系人列表 */
    private final List<Member> mMemberList;

    /** 群组是否排在联系人前面 */
    private boolean mIsGroupsAheadOfContacts = true;

    /** 该adapter是否是展示有选择框的View */
    private boolean mIsOptional = false;

    /** 群组项点击回调 */
    private View.OnClickListener mGroupOnClickListener;

    /** 联系人项点击回调 */
    private View.OnClickListener mContactOnClickListener;

    /** 被选中的群组列表 */
    private ArrayList<String> mSelectedGroupList = new ArrayList<>();

    /** 被选中的联系人列表 */
    private ArrayList<String> mSelectedMemberList = new ArrayList<>();

    /** 被选中项发生改变时回调监听器 */
    private OnCheckBoxChangeListener mCheckBoxChangeListener;

    /** 设置群组是否排在联系人前面 */
    public void setGroupsAheadOfContacts(boolean isGroupsAheadOfContacts) {
        // Changes the order used by isGroup and getRealPosition; rows move only after the
        // RecyclerView is notified.
        mIsGroupsAheadOfContacts = isGroupsAheadOfContacts;
    }

    /** 获取group数量 */
    public int getGroupItemCount() {
        return mGroupList.size();
    }

    /** 获取Contact数量 */
    public int getContactItemCount() {
        return mMemberList.size();
    }

    /**
     * 选中项发生变化的回调接口
     */
    public interface OnCheckBoxChangeListener {
        /**
         * @param contact  联系人实例
         * @param isChecked  当前是否选中
         */
        void onCheckedChanged(Contact contact, boolean isChecked);
    }

    /**
     * Keeps both lists by reference; updateData clears and refills these same lists.
     */
    public MemberAndGroupAdapter(@NonNull List<Group> groupList, @NonNull List<Member> memberList) {
        super();
        mGroupList = groupList;
        mMemberList = memberList;
    }

    public MemberAndGroupAdapter() {
        this(new LinkedList<Group>(), new LinkedList<Member>());
    }

    /**
     * 联系人项点击回调
     */
    public void setContactOnClickListener(View.OnClickListener contactOnClickListener) {
        mContactOnClickListener = contactOnClickListener;
    }

    /**
     * 群组项点击回调
     */
    public void setGroupOnClickListener(View.OnClickListener groupOnClickListener) {
        mGroupOnClickListener = groupOnClickListener;
    }

    public void setOnCheckBoxChangeListener(OnCheckBoxChangeListener listener){
        mCheckBoxChangeListener = listener;
    }

    /** 初始化已选择的列表 */
    public void setSelectedList(ArrayList<Contact> list){
        // Members and GroupMembers are kept by account and Groups by id, in separate lists, and
        // each bind method checks only its own list. Other Contact types are skipped.
        mSelectedMemberList.clear();
        mSelectedGroupList.clear();
        for (Contact mContact : list) {
            if (mContact instanceof Member) {
                mSelectedMemberList.add(((Member) mContact).getAccount());
            } else if (mContact instanceof GroupMember) {
                mSelectedMemberList.add(((GroupMember) mContact).getAccount());
            } else if (mContact instanceof Group) {
                mSelectedGroupList.add(((Group) mContact).getId());
            }
        }
    }

    /** 是否能被选择 */
    public void setIsOptional(boolean isOptional) {
        // Read in onCreateViewHolder; once set, group and member rows alike use the checkbox
        // layout.
        mIsOptional = isOptional;
    }


    /**
     * 更新数据
     **/
    public void updateData(List<Group> groupList, List<Member> memberList) {
        // Replaces both lists in place without notifying the RecyclerView, so the caller must
        // notify it.
        mGroupList.clear();
        mMemberList.clear();
        mGroupList.addAll(groupList);
        mMemberList.addAll(memberList);
    }

    /**
     * <a>{@link android.support.v7.widget.RecyclerView.ViewHolder}</a>
     **/
    static class ViewHolder extends RecyclerView.ViewHolder {

        /** 头像 */
        private SimpleDraweeView portrait;

        /** 联系人昵称 */
        private TextView name;

        /**
         * ViewHolder
         * @param view 每条列表值
         **/
        protected ViewHolder(View view) {
            super(view);
            portrait = view.findViewById(R.id.contact_portrait);
            name = view.findViewById(R.id.contact_name);
        }
    }

    static class OptionalViewHolder extends ViewHolder {

        /** 选择框 */
        private CheckBox check;

        private SimpleDraweeView portrait;

        private TextView name;

        /**
         * ViewHolder
         * @param view 每条列表值
         **/
        OptionalViewHolder(View view) {
            super(view);
            check = view.findViewById(R.id.contact_checkbox);
            portrait = view.findViewById(R.id.contact_portrait);
            name = view.findViewById(R.id.contact_name);
            // Every optional row toggles its checkbox on tap. Member rows rely on this listener,
            // and group binding sets an equivalent one again.
            view.setOnClickListener(view1 -> OptionalViewHolder.this.check.setChecked(!OptionalViewHolder.this.check.isChecked()));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so the layout depends only on mIsOptional, and one
        // holder type serves both groups and members.
        if (mIsOptional) {
            return new OptionalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_optional_contact, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MemberAndGroupAdapter.ViewHolder holder, int position) {
        int realPosition = getRealPosition(position);
        if (isGroup(position)) {
            bindGroupViewHolder(holder, realPosition);
        } else {
            bindContactViewHolder(holder, realPosition);
        }
    }

    private boolean isGroup(int position) {
        // With groups first, positions below the group count are groups; otherwise, groups start
        // after the last member. For 3 groups and 5 members, position 6 is a group only when
        // groups come last.
        return mIsGroupsAheadOfContacts ? position < mGroupList.size() : position >= mMemberList.size();
    }

    private int getRealPosition(int position) {
        int aheadDataSize = mGroupList.size();
        if (!mIsGroupsAheadOfContacts) {
            aheadDataSize = mMemberList.size();
        }
        // Subtracts the size of whichever list comes first. With 3 groups first, position 4
        // becomes member 1; with 5 members first, position 6 becomes group 1.
        return position < aheadDataSize ? position : ( position - aheadDataSize);
    }

    private void bindGroupViewHolder(MemberAndGroupAdapter.ViewHolder holder, int position){
        final Group mGroup = mGroupList.get(position);
        holder.name.setText(mGroup.getName());
        holder.portrait.setImageURI("res:///2131165523");
        if (holder instanceof OptionalViewHolder) {
            holder.itemView.setOnClickListener(view -> ((OptionalViewHolder) holder).check.setChecked(!((OptionalViewHolder) holder).check.isChecked()));
            ((OptionalViewHolder) holder).check.setOnCheckedChangeListener(null);
            // The change listener was detached just above, so restoring the state from the
            // selected ids does not report a change for a recycled row.
            if(mSelectedGroupList.contains(mGroup.getId())){
                ((OptionalViewHolder) holder).check.setChecked(true);
            } else {
                ((OptionalViewHolder) holder).check.setChecked(false);
            }
            ((OptionalViewHolder) holder).check.setOnCheckedChangeListener((compoundButton, b) -> {
                // Reports each user toggle with the Group captured for this bind.
                mCheckBoxChangeListener.onCheckedChanged(mGroup, b);
            });
        } else {
            holder.itemView.setTag(mGroup);
            holder.itemView.setOnClickListener(mGroupOnClickListener);
        }
    }

    private void bindContactViewHolder(MemberAndGroupAdapter.ViewHolder holder, int position){
        final Member mMember = mMemberList.get(position);
        holder.name.setText(mMember.getName());
        // An empty portrait path falls back to a fixed bundled image. Otherwise, the path is
        // appended to the current server's URL.
        if (StringUtil.isEmpty(mMember.getPortrait())) {
            holder.portrait.setImageURI("res:///2131165626");
        } else {
            ServerInfo mServerInfo = WebLibApplication.getMyApplication().getCurrentServer();
            holder.portrait.setImageURI(mServerInfo.getServerURL() + mMember.getPortrait());
        }
        if (holder instanceof OptionalViewHolder) {
            ((OptionalViewHolder) holder).check.setOnCheckedChangeListener(null);
            // Same detach, restore and reattach order as for groups, keyed by the member's
            // account.
            if(mSelectedMemberList.contains(mMember.getAccount())){
                ((OptionalViewHolder) holder).check.setChecked(true);
            } else {
                ((OptionalViewHolder) holder).check.setChecked(false);
            }
            ((OptionalViewHolder) holder).check.setOnCheckedChangeListener((compoundButton, b) -> {
                mCheckBoxChangeListener.onCheckedChanged(mMember, b);
            });
        } else {
            holder.itemView.setTag(mMember);
            holder.itemView.setOnClickListener(mContactOnClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // Row count is the sum of both lists, whatever their order.
        return mGroupList.size() + mMemberList.size();
    }

}
