/*
 * Shows a RecyclerView of modules, each with a name and an icon, from a list the adapter copies
 * into its own storage. The icon comes from the module's logo URL when one is set, and otherwise
 * from its bundled drawable id. Every row click goes to one shared listener, with the Module in
 * the view tag.
 */
package com.lorbero.weblib.widget.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.data.global.Module;
import com.lorbero.weblib.utils.StringUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;
import java.util.List;

public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ViewHolder> {

    /**
     * 模块列表
     **/
    private final List<Module> mModuleList = new LinkedList<>();

    /**
     * 更新数据
     **/
    public void updateData(List<Module> moduleList) {
        // Copies into the adapter's own list, so later changes to the caller's list are not seen.
        // The RecyclerView is not notified here.
        mModuleList.clear();
        mModuleList.addAll(moduleList);
    }

    /**
     * 点击回调
     * Tag中含有Module元素
     **/
    private View.OnClickListener mItemOnClickListener;

    @Override
    public int getItemCount() {
        return mModuleList.size();
    }

    public void setItemOnClickListener(View.OnClickListener onItemClickListener) {
        mItemOnClickListener = onItemClickListener;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * 模块名
         **/
        final TextView mModuleNameView;

        /**
         * 模块图标
         **/
        final SimpleDraweeView mModuleIconView;

        /**
         * ViewHolder
         **/
        public ViewHolder(View view) {
            super(view);
            mModuleNameView = view.findViewById(R.id.module_name_text_view);
            mModuleIconView = view.findViewById(R.id.module_icon_image_view);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_module, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Module module = mModuleList.get(position);
        holder.mModuleNameView.setText(module.getName());
        if(StringUtil.isEmpty(module.getLogoUrl())){
            holder.mModuleIconView.setImageURI("res:///" + module.getDrawableId());
        }else{
            if(module.getLogoUrl().contains("https")){
                holder.mModuleIconView.setImageURI(module.getLogoUrl().replace("https", "http"));
            }else{
                holder.mModuleIconView.setImageURI(module.getLogoUrl());
            }
        }
        // The tag lets the single shared listener know which Module was tapped.
        holder.itemView.setTag(module);
        holder.itemView.setOnClickListener(mItemOnClickListener);
    }
}
