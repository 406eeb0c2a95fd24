/*
 * Binds a list of FileItem entries to RecyclerView rows showing an icon, a name and a formatted
 * size. The list is stored by reference rather than copied, so the row count follows whatever that
 * list holds. Rows become clickable only when a listener has been set before binding. One shared
 * View.OnClickListener serves every row, and each row carries its item's resource id as the view
 * tag.
 */
package com.lorbero.weblib.resourceshare.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.resourceshare.model.FileItem;
import com.lorbero.weblib.utils.ImageUtil;
import com.lorbero.weblib.utils.StringUtil;

import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ListViewHolder> {

    private List<FileItem> mFileItemList;
    private Context mContext;

    private View.OnClickListener mOnClickListener;

    public FileListAdapter(List<FileItem> mFileItemList, Context context) {
        this.mFileItemList = mFileItemList;
        mContext = context;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    @NonNull
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_file_detail, viewGroup, false));

    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder listViewHolder, int position) {
        FileItem item = mFileItemList.get(position);
        // The icon is chosen from both the item type and the file name.
        listViewHolder.mFileIcon.setImageResource(ImageUtil.getImageResourceFromType(item.getType(), mFileItemList.get(position).getName()));
        listViewHolder.mFileName.setText(item.getName());
        listViewHolder.mFileSize.setText(StringUtil.SizeFormat(item.getSize()));
        if (mOnClickListener != null) {
            // A listener can read the clicked row's resource id from the view tag, since one
            // listener instance is shared by all rows.
            listViewHolder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_file_press, null));
            listViewHolder.itemView.setOnClickListener(mOnClickListener);
            listViewHolder.itemView.setTag(item.getResourceId());
        }
    }

    @Override
    public int getItemCount() {
        return mFileItemList.size();
    }

    static class ListViewHolder extends RecyclerView.ViewHolder {

        TextView mFileName;
        ImageView mFileIcon;
        TextView mFileSize;

        /**
         * Caches the name, icon and size views of list_item_file_detail so that binding does not
         * look them up again.
         */
        ListViewHolder(View itemView) {
            super(itemView);
            mFileName = itemView.findViewById(R.id.file_name);
            mFileIcon = itemView.findViewById(R.id.file_icon);
            mFileSize = itemView.findViewById(R.id.file_size);
        }

    }

}
