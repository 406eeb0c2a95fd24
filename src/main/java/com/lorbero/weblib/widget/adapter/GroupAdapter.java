/*
 * Lists groups as rows showing a portrait and a name. In optional mode each row also gets a
 * checkbox for picking members and groups. The portrait depends on the group type: type 0 loads
 * its portrait path after the current server URL, or a default avatar, while types 1 and 2 use
 * fixed drawables. updateSelectedList turns the chosen contacts into account and id lists that set
 * each checkbox at bind time, and checkbox changes are reported through OnCheckBoxChangeListener.
 * Taps on type 0 rows toggle the checkbox, taps on type 1 rows uncheck or open the group, and taps
 * on type 2 or non-optional rows go to the item listener.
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

/**
 * Show a list of group information
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {

    /**
     * Backing list, cleared and refilled in place by updateData.
     */
    private final List<Group> mGroupList = new LinkedList<>();

    private View.OnClickListener mItemOnClickListener;

    private OnCheckBoxChangeListener mCheckBoxChangeListener;

    private boolean mIsOptional = false;

    /**
     * Accounts of selected members, matched against type 0 rows when binding.
     */
    private ArrayList<String> mSelectedMemberList = new ArrayList<>();

    /**
     * Ids of selected groups, matched against type 1 rows when binding.
     */
    private ArrayList<String> mSelectedGroupList = new ArrayList<>();

    /**
     * Creates an adapter whose items can be selected with a checkbox
     *
     * @param isOptional whether items show a checkbox
     */
    public GroupAdapter(boolean isOptional) {
        // Runs the no-argument constructor, then sets the mode. The mode selects the row layout,
        // so it is fixed for the adapter's lifetime.
        this();
        mIsOptional = isOptional;
    }

    public GroupAdapter() {
    }

    /**
     * Update data of the adapter
     *
     * @param groupList
     */
    public void updateData(List<Group> groupList) {
        // Copies the groups without notifying, so rows redraw only after the adapter is notified.
        mGroupList.clear();
        mGroupList.addAll(groupList);
    }

    /**
     * Set OnClickListener of an item
     *
     * @param listener
     */
    public void setItemOnClickListener(View.OnClickListener listener) {
        mItemOnClickListener = listener;
    }

    /**
     * Update selectedList when user had selected.
     *
     * @param list
     */
    public void updateSelectedList(ArrayList<Contact> list) {
        // Both lists are rebuilt from scratch, and contacts that are neither Member nor Group are
        // skipped. Checkboxes show the new selection only when their rows are bound again.
        mSelectedMemberList.clear();
        mSelectedGroupList.clear();
        for (Contact mContact : list) {
            if (mContact instanceof Member) {
                mSelectedMemberList.add(((Member) mContact).getAccount());
            } else if (mContact instanceof Group)
                mSelectedGroupList.add(((Group) mContact).getId());
        }
    }

    /**
     * Set OnClickListener of optional Checkbox
     *
     * @param listener
     */
    public void setOnCheckBoxChangeListener(OnCheckBoxChangeListener listener) {
        mCheckBoxChangeListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A single flag picks the layout for all rows, and viewType is not consulted.
        if (mIsOptional) {
            return new OptionalViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_optional_contact, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_contact, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Group group = mGroupList.get(position);

        //bind group data
        holder.mName.setText(group.getName());
        switch (group.getType()) {
            case 0:
                String url = group.getPortrait();
                if (StringUtil.isEmpty(url)) {
                    holder.mPortrait.setImageURI("res:///" + R.drawable.avatar);
                } else {
                    // The stored portrait path is appended directly to the current server's URL
                    // string, with no separator inserted.
                    ServerInfo serverInfo = WebLibApplication.getMyApplication().getCurrentServer();
                    holder.mPortrait.setImageURI(serverInfo.getServerURL() + url);
                }
                break;
            case 1:
                holder.mPortrait.setImageURI("res:///" + R.drawable.all_department);
                break;
            case 2:
                holder.mPortrait.setImageURI("res:///" + R.drawable.all_person);
                break;
            default:
                break;
        }

        //bind group to itemView
        holder.itemView.setTag(group);

        //set checkbox
        if (holder instanceof OptionalViewHolder) {
            switch (group.getType()) {
                case 0:
                    ((OptionalViewHolder) holder).check.setVisibility(View.VISIBLE);
                    // Type 0 entries must be GroupMember instances, since the cast fails for any
                    // other class.
                    final Member mMember = new Member((GroupMember) group);
                    // Tapping the row flips the checkbox, which in turn fires the change listener
                    // attached below.
                    holder.itemView.setOnClickListener(v ->
                            ((OptionalViewHolder) holder).check.setChecked(!((OptionalViewHolder) holder).check.isChecked()));
                    ((OptionalViewHolder) holder).check.setOnCheckedChangeListener(null);
                    // The old listener is cleared before setChecked, so restoring a recycled row's
                    // state reports no change the user did not make. The new listener is attached
                    // only afterwards.
                    if (mSelectedMemberList.contains(mMember.getAccount())) {
                        ((OptionalViewHolder) holder).check.setChecked(true);
                    } else
                        ((OptionalViewHolder) holder).check.setChecked(false);
                    ((OptionalViewHolder) holder).check.setOnCheckedChangeListener((buttonView, isChecked) ->
                            mCheckBoxChangeListener.onCheckedChanged(mMember, isChecked));
                    break;
                case 1:
                    ((OptionalViewHolder) holder).check.setVisibility(View.VISIBLE);
                    // If the group is checked, a tap unchecks it. Otherwise the tap goes to the
                    // item listener, so a group opens only while unchecked.
                    holder.itemView.setOnClickListener(v -> {
                        if (((OptionalViewHolder) holder).check.isChecked())
                            ((OptionalViewHolder) holder).check.setChecked(false);
                        else
                            mItemOnClickListener.onClick(v);
                    });
                    ((OptionalViewHolder) holder).check.setOnCheckedChangeListener(null);
                    // Same clear, restore and reattach order as for members, keyed by the group
                    // id.
                    if (mSelectedGroupList.contains(group.getId())) {
                        ((OptionalViewHolder) holder).check.setChecked(true);
                    } else
                        ((OptionalViewHolder) holder).check.setChecked(false);
                    ((OptionalViewHolder) holder).check.setOnCheckedChangeListener((buttonView, isChecked) ->
                            mCheckBoxChangeListener.onCheckedChanged(group, isChecked));
                    break;
                case 2:
                    ((OptionalViewHolder) holder).check.setVisibility(View.GONE);
                    // Type 2 rows hide the checkbox and act like plain rows.
                    holder.itemView.setOnClickListener(mItemOnClickListener);
                    break;
                default:
                    break;
            }
        } else {
            // Without checkboxes every row just forwards taps to the item listener.
            holder.itemView.setOnClickListener(mItemOnClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return mGroupList.size();
    }

    public interface OnCheckBoxChangeListener {
        /**
         * The contact is a new Member built from the row for type 0, or the Group itself for type
         * 1.
         */
        void onCheckedChanged(Contact contact, boolean isChecked);
    }

    static class OptionalViewHolder extends ViewHolder {
        private CheckBox check;
        private SimpleDraweeView portrait;
        private TextView name;

        OptionalViewHolder(View view) {
            super(view);
            // Only the optional layout provides the checkbox.
            check = view.findViewById(R.id.contact_checkbox);
            portrait = view.findViewById(R.id.contact_portrait);
            name = view.findViewById(R.id.contact_name);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView mPortrait;

        private TextView mName;

        protected ViewHolder(View view) {
            super(view);
            mPortrait = view.findViewById(R.id.contact_portrait);
            mName = view.findViewById(R.id.contact_name);
        }
    }
}
