/*
 * Shows a RecyclerView list where fixed Header rows come first and Member contacts follow, so the
 * member index for a position is that position minus the header count. Whenever the member list is
 * set, a map is rebuilt from each sort letter to the first member that carries it, so callers can
 * jump to a letter's section. In optional mode, member rows get a checkbox. Its state comes from a
 * list of selected accounts, and its changes go to an OnCheckBoxChangeListener. Otherwise, clicks
 * go to the header or item listener, with the row's Header or Member in the view tag.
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
import com.lorbero.weblib.data.contact.GroupMember;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.utils.StringUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表的适配器
 * 不要在onBindViewHolder中做太复杂的处理，这样会影响滑动的流畅性
 **/
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder> {

    /**
     * View type for the leading header rows; it keeps them on the plain layout even when the
     * adapter is optional.
     */
    private static final int HEAD_TYPE = 1;

    /**
     * View type for member rows, the only rows that can get the checkbox layout.
     */
    private static final int ITEM_TYPE = 2;

    /**
     * 联系人列表
     **/
    private final List<Member> mMemberList;

    /**
     * 所有头部列表
     **/
    private final List<Header> mHeaderList;

    /**
     * 该adapter是否是展示有选择框的View
     **/
    private boolean mIsOptional = false;

    /**
     * 头部回调
     * Tag 含有Header实例
     **/
    private View.OnClickListener mHeaderOnClickListener;

    /**
     * 数据点击回调
     * Tag 含有Member实例
     **/
    private View.OnClickListener mItemOnClickListener;

    /**
     * Item数量
     **/
    @Override
    public int getItemCount() {
        // Headers and members share one position space, headers first; 2 headers and 10 members
        // give 12 rows.
        return mMemberList.size() + mHeaderList.size();
    }

    /**
     * ViewHolder
     **/
    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * 头像
         **/
        private SimpleDraweeView portrait;

        /**
         * 联系人昵称
         **/
        private TextView name;

        /**
         * ViewHolder
         *
         * @param view 每条列表值
         **/
        protected ViewHolder(View view) {
            super(view);
            // Looks up the portrait and name views once, so binding only sets their content.
            portrait = view.findViewById(R.id.contact_portrait);
            name = view.findViewById(R.id.contact_name);
        }
    }

    /**
     * 有CheckBox的ViewHolder
     **/
    static class OptionalViewHolder extends ViewHolder {

        /**
         * 选择框
         **/
        private CheckBox check;

        private SimpleDraweeView portrait;

        private TextView name;

        /**
         * ViewHolder
         *
         * @param view 每条列表值
         **/
        OptionalViewHolder(View view) {
            super(view);
            // Only the optional layout has the checkbox, so this holder is created only for member
            // rows in optional mode.
            check = view.findViewById(R.id.contact_checkbox);
            portrait = view.findViewById(R.id.contact_portrait);
            name = view.findViewById(R.id.contact_name);
        }
    }

    /**
     * 选中项发生变化的回调接口
     */
    public interface OnCheckBoxChangeListener {
        /**
         * @param member    联系人实例
         * @param isChecked 当前是否选中
         */
        void onCheckedChanged(Member member, boolean isChecked);
    }

    /**
     * 头部
     **/
    public static class Header {

        /**
         * tag
         **/
        private final int tag;

        /**
         * name
         **/
        private final String name;

        /**
         * res id
         **/
        private final int resId;

        public Header(int tag, String name, int resId) {
            this.tag = tag;
            this.name = name;
            this.resId = resId;
        }

        public int getTag() {
            return tag;
        }

        public String getName() {
            return name;
        }

        public int getResId() {
            return resId;
        }

    }

    /** 联系人分类及其对应的位置 */
    private Map<String, Integer> mSortLetterToPositionMap = new HashMap<>();

    /**
     * Keeps both lists by reference, so updateData clears and refills the caller's member list.
     * The letter map needs only the members, so it can be built before the headers are set.
     */
    public MemberAdapter(@NonNull List<Member> memberList, @NonNull List<Header> headers) {
        super();
        mMemberList = memberList;
        initPositionSet();
        mHeaderList = headers;
    }

    /**
     * The empty LinkedList becomes the header list of the one-argument constructor, which then
     * adds an empty member list.
     */
    public MemberAdapter() {
        this(new LinkedList<>());
    }

    public MemberAdapter(@NonNull List<Header> headers) {
        this(new LinkedList<Member>(), headers);
    }

    /** 设置联系人分类及其对应的位置 */
    private void initPositionSet() {
        // Cleared first so letters from an earlier member list cannot survive a refresh.
        mSortLetterToPositionMap.clear();
        if (mMemberList.size() > 0) {
            // Records where each run of equal sort letters starts, so the list must be grouped by
            // letter. Letters A, A, B, C, C give A→0, B→2, C→3. A letter that comes back after a
            // different one is overwritten with the later start.
            String lastSortStr = mMemberList.get(0).getSortLetters();
            mSortLetterToPositionMap.put(lastSortStr, 0);
            for (int i = 1; i < mMemberList.size(); i++) {
                String sortStr = mMemberList.get(i).getSortLetters();
                if (!sortStr.equals(lastSortStr)) {
                    mSortLetterToPositionMap.put(sortStr, i);
                    lastSortStr = sortStr;
                }
            }
        }
    }

    /**
     * Header Click
     */
    public void setHeaderOnClickListener(View.OnClickListener listener) {
        mHeaderOnClickListener = listener;
    }

    /**
     * Item Click
     */
    public void setItemOnClickListener(View.OnClickListener mItemOnClickListener) {
        this.mItemOnClickListener = mItemOnClickListener;
    }

    /** 是否能被选择 */
    public void setIsOptional(boolean isOptional) {
        // Read only in onCreateViewHolder, so holders created before a change keep their layout.
        mIsOptional = isOptional;
    }

    /**
     * Accounts of the selected contacts; bindItemViewHolder ticks a row when its member's account
     * is in here.
     */
    private ArrayList<String> mSelectedMemberList = new ArrayList<>();

    /** 更新被选中的列表数据 */
    public void updateSelectedList(ArrayList<Contact> list){
        // Member and GroupMember are reduced to their account, and other Contact types are
        // skipped. Rows already bound keep their checkbox until they are bound again.
        mSelectedMemberList.clear();
        for (Contact mContact:list){
            if(mContact instanceof Member){
                mSelectedMemberList.add(((Member) mContact).getAccount());
            }else if(mContact instanceof GroupMember){
                mSelectedMemberList.add(((GroupMember) mContact).getAccount());
            }
        }
    }

    private OnCheckBoxChangeListener mCheckBoxChangeListener;

    public void setOnCheckBoxChangeListener(OnCheckBoxChangeListener listener){
        mCheckBoxChangeListener = listener;
    }

    /**
     * 更新数据
     * 需要按组排序
     **/
    public void updateData(List<Member> memberList) {

        // Refills the list in place and rebuilds the letter map. The RecyclerView is not notified
        // here, so the caller must notify it to redraw.
        mMemberList.clear();
        mMemberList.addAll(memberList);
        initPositionSet();
    }

    /**
     * 获取指定位置的联系人实例（衔接头部）
     *
     * @param position 原位置参数
     */
    public Member getDataOnPos(int position) {

        // With 2 headers, position 1 gives null and position 5 gives member 3. Negative positions
        // are also below the header count and give null.
        if (position >= getItemCount() || position < mHeaderList.size())
            return null;

        return mMemberList.get(position - mHeaderList.size());
    }

    /**
     * 获取指定索引的Position
     *
     * @param sortString 索引
     * @return -1 如果没有数据
     */
    public int getSortLetterPosition(String sortString) {
        if (mSortLetterToPositionMap.containsKey(sortString)) {
            // The stored index counts only members, so the header count is added. With 2 headers
            // and B starting at member 2, the result is 4.
            return mSortLetterToPositionMap.get(sortString) + mHeaderList.size();
        }
        return -1;
    }

    /**
     * 获取第一项的位置
     * @return 非负整数
     */
    public int getFirstPosition() {
        return mHeaderList.size();
    }

    /**
     * 获取Item的类型
     * header和联系人的类型不一样
     *
     * @param position 位置
     */
    @Override
    public int getItemViewType(int position) {
        return position < mHeaderList.size() ? HEAD_TYPE : ITEM_TYPE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Headers always use the plain layout, because they have no checkbox.
        if (mIsOptional && viewType == ITEM_TYPE) {
            return new OptionalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_optional_contact, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact, parent, false));
        }
    }

    /**
     * 绑定View
     *
     * @param holder   view
     * @param position 位置
     **/
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (position < mHeaderList.size()) {
            bindHeaderViewHolder(holder, position);
        } else {
            bindItemViewHolder(holder, position);
        }
    }

    /**
     * 绑定头部的View
     *
     * @param holder   view
     * @param position 位置
     **/
    private void bindHeaderViewHolder(ViewHolder holder, int position) {
        // Header positions index the header list directly, since headers come first.
        Header header = mHeaderList.get(position);
        holder.name.setText(header.getName());
        holder.portrait.setImageURI("res:///" + header.getResId());
        // The Header goes into the tag so one shared listener can tell which header was tapped.
        holder.itemView.setOnClickListener(mHeaderOnClickListener);
        holder.itemView.setTag(header);
    }

    /**
     * 绑定数据
     *
     * @param holder   view
     * @param position 位置
     **/
    private void bindItemViewHolder(ViewHolder holder, int position) {
        final Member mMember = mMemberList.get(position - mHeaderList.size());
        String url = mMember.getPortrait();
        // An empty portrait path shows a fixed bundled image. Otherwise the path is appended to
        // the current server's URL.
        if (StringUtil.isEmpty(url)) {
            holder.portrait.setImageURI("res:///2131165626");
        } else {
            ServerInfo serverInfo = WebLibApplication.getMyApplication().getCurrentServer();
            holder.portrait.setImageURI(serverInfo.getServerURL() + url);
        }
        holder.name.setText(mMember.getName());
        if (holder instanceof OptionalViewHolder) {
            // Tapping anywhere on the row flips the checkbox, which fires the change listener set
            // below.
            holder.itemView.setOnClickListener(view -> ((OptionalViewHolder) holder).check.setChecked(!((OptionalViewHolder) holder).check.isChecked()));
            ((OptionalViewHolder) holder).check.setOnCheckedChangeListener(null);
            // The old listener was detached just above, so restoring the state of a recycled row
            // from the selected accounts does not report a change.
            if(mSelectedMemberList.contains(mMember.getAccount())){
                ((OptionalViewHolder) holder).check.setChecked(true);
            } else {
                ((OptionalViewHolder) holder).check.setChecked(false);
            }
            ((OptionalViewHolder) holder).check.setOnCheckedChangeListener((compoundButton, b) -> {
                // Reports each user toggle with the member captured for this bind.
                mCheckBoxChangeListener.onCheckedChanged(mMember, b);
            });
        } else {
            // Non-optional rows send clicks to the shared item listener, with the Member in the
            // tag.
            holder.itemView.setOnClickListener(mItemOnClickListener);
            holder.itemView.setTag(mMember);
        }
    }
}
