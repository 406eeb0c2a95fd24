/*
 * Lays out the resources to share in a RecyclerView, with each card sized so that four fit across
 * the screen after a 75dp margin. Each card shows the Node's display name and an icon that
 * ImageUtil picks from the Node's type and name. The adapter works on the list given to its
 * constructor, and updateResourceList rewrites that list in place. Each card keeps its Node as the
 * view tag, and taps report the current adapter position to the OnItemClickListener.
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
import com.lorbero.weblib.data.resource.Node;
import com.lorbero.weblib.resourcesharing.OnItemClickListener;
import com.lorbero.weblib.utils.DensityUtil;
import com.lorbero.weblib.utils.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

//资源的 适配器
public class SharingResourceAdapter extends RecyclerView.Adapter<SharingResourceAdapter.ResourceVH> {

    private List<Node> mResourceList;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    private LinearLayout.LayoutParams params;
    private ServerInfo mServerInfo;

    public SharingResourceAdapter(List<Node> resourceList, Context context, OnItemClickListener listener) {
        this.mContext = context;
        this.mResourceList = resourceList;
        this.mOnItemClickListener =listener;
        // Screen width less 75dp in pixels, split in four. For example, if convertDPToPixel(75)
        // gives 150 on a 720px screen, (720 - 150) / 4 = 142.5, which becomes 142 when cast to
        // int.
        float width=(context.getResources().getDisplayMetrics().widthPixels - DensityUtil.convertDPToPixel(75))/4.0F;
        this.params=new LinearLayout.LayoutParams((int)width, ViewGroup.LayoutParams.MATCH_PARENT);
        mServerInfo = WebLibApplication.getMyApplication().getCurrentServer();
    }

    //更新数据用。
    public void updateResourceList(List<Node> newList){
       // Clears then copies, so passing the held list itself would leave it empty. The
       // RecyclerView is not notified here.
       mResourceList.clear();
       mResourceList.addAll(newList);
    }

    @NonNull
    @Override
    public ResourceVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ResourceVH vh=new ResourceVH(LayoutInflater.from(mContext).inflate(R.layout.list_item_share_resource,parent,false));

        //设置itemView的宽度，控制itemView所占的空间
        vh.itemView.setLayoutParams(params);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ResourceVH holder, int position) {

        Node mNode=mResourceList.get(position);
        holder.name.setText(mNode.getDisplayName());
        holder.img.setImageResource(ImageUtil.getImageResourceFromType(mNode.getType(),mNode.getDisplayName()));
        if(mNode.getType().equals("image/*")){
        }

        //为了点击事件准备
        holder.itemView.setTag(mNode);
    }

    @Override
    public int getItemCount() {
        return mResourceList.size();
    }

    class ResourceVH extends RecyclerView.ViewHolder implements View.OnClickListener{

        SimpleDraweeView img;
        TextView  name;

        ResourceVH(View itemView) {
            super(itemView);
            img=itemView.findViewById(R.id.resource_img);
            name=itemView.findViewById(R.id.resource_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mOnItemClickListener!=null){
                // getAdapterPosition may be RecyclerView.NO_POSITION (-1) while a removal is
                // pending, so the listener can receive -1.
                mOnItemClickListener.onItemClick(getAdapterPosition(),v);
            }
        }
    }

}
