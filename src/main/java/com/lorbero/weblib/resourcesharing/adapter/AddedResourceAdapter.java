/*
 * Shows the resources already picked for sharing as cards that reuse the contact card layout. Each
 * card has the Node's display name and an icon that ImageUtil chooses from the Node's type and
 * name. The adapter owns its list and copies new contents in through updateData. Taps go to one
 * View.OnClickListener that gets only the view, so it reads the Node back from the view tag.
 */
package com.lorbero.weblib.resourcesharing.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.data.resource.Node;
import com.lorbero.weblib.utils.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

//已选资源 的适配器
public class AddedResourceAdapter extends RecyclerView.Adapter<AddedResourceAdapter.viewHolder> {

    private View.OnClickListener mOnClickListener;
    /**
     * Starts empty, so getItemCount is 0 until updateData runs.
     */
    private ArrayList<Node> mNodeList=new ArrayList<>();

    /**
     * Copies the contents rather than keeping newList, so later changes to the caller's list do
     * not show here. The RecyclerView is not notified by this method.
     */
    public void updateData(ArrayList<Node> newList){
        mNodeList.clear();
        mNodeList.addAll(newList);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        viewHolder vh=new viewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sharing_added_card,parent,false));
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {

        Node currentNode=mNodeList.get(position);

        holder.name.setText(currentNode.getDisplayName());
        //使用默认图片

        holder.img.setImageResource(ImageUtil.getImageResourceFromType(currentNode.getType(),currentNode.getDisplayName()));
        if(currentNode.getType().equals("image/*")){

        }

        holder.itemView.setTag(currentNode);
    }

    @Override
    public int getItemCount() {
        return mNodeList.size();
    }

    class viewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        SimpleDraweeView img;
        TextView  name;

        viewHolder(View itemLayout) {
            super(itemLayout);
            img=itemLayout.findViewById(R.id.user_avatar);
            name=itemLayout.findViewById(R.id.user_name);
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mOnClickListener!=null){
                mOnClickListener.onClick(v);
            }
        }
    }




}
