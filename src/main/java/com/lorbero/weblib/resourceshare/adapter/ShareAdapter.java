/*
 * Binds a list of ShareItem records to a RecyclerView and appends one footer row after them.
 * getItemCount reports the list size plus one, getItemViewType marks the last position as the
 * footer, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills either a
 * ShareHolder with receiver, date, remark and file text, or a footer whose visibility, icon and
 * text depend on the fadeTips and mHasMore flags. Row taps and delete taps go to the two
 * ItemClickListener fields by position, so the flags and listeners must be set before rows are
 * bound.
 */
package com.lorbero.weblib.resourceshare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.resourceshare.ItemClickListener;
import com.lorbero.weblib.resourceshare.model.ShareItem;
import com.lorbero.weblib.utils.ImageUtil;
import com.lorbero.weblib.widget.recyclerview.slideswaphelper.Extension;

import java.util.HashMap;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is held by reference, so changes the caller makes to it appear on the next bind
     * once the caller notifies the adapter.
     */
    private List<ShareItem> mDataList;
    private Context mContext;
    private ItemClickListener mItemClickListener;
    private ItemClickListener mItemCancelListener;

    /**
     * When true the footer shows the loading icon and text, otherwise the end-of-data icon and
     * text; it is read only while binding the footer.
     */
    private boolean mHasMore;
    /**
     * When true the footer is bound as GONE, which overrides mHasMore.
     */
    private boolean fadeTips = false;
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; any type other
     * than normalType gets a footer.
     */
    private int footType = 1;
    private int normalType = 0;

    public ShareAdapter(List<ShareItem> dataList, Context context, boolean hasMore) {
        mDataList = dataList;
        mContext = context;
        mHasMore = hasMore;
    }

    /**
     * Neither setter notifies the adapter, so the caller must refresh the footer row before the
     * new value is shown.
     */
    public void setHasMore(boolean hasMore){
        this.mHasMore = hasMore;
    }
    public void setFadeTips(boolean fadeTips){
        this.fadeTips = fadeTips;
    }
    public boolean isHasMore() {
        return mHasMore;
    }
    public boolean isFadeTips() {
        return fadeTips;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }
    public void setItemCancelListener(ItemClickListener itemCancelListener) {
        this.mItemCancelListener = itemCancelListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. With 3 items getItemCount is 4, positions 0 to 2
        // are items and 3 is the footer; an empty list yields only the footer at position 0.
        if(position == getItemCount() - 1){
            return footType;
        }else{
            return normalType;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The footer reuses the FooterHolder type declared in ReceiveAdapter, which
        // onBindViewHolder then detects with instanceof.
        if(viewType == normalType){
            return new ShareHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_share, parent, false));
        }else {
            return new ReceiveAdapter
                    .FooterHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_footer,parent,false));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ShareHolder){
            // Positions before the footer map one to one onto mDataList indices.
            ShareItem item = mDataList.get(position);
            int nGroups = item.getGroupStr().size();
            HashMap<String, String[]> mRecipients = item.getRecipients();
            int nRecipients = mRecipients.keySet().size();
            // The count shown sums groups and individual recipients; for example 1 group and 2
            // recipients gives 3.
            int nTotal = nGroups + nRecipients;
            String firstKey = "";
            // HashMap keeps no insertion order, so the first key is whichever one iteration yields
            // first; it stays empty when there are no recipients.
            for (String key : mRecipients.keySet()){
                firstKey = key;
                break;
            }
            // With more than one receiver, the label is the first group name, or else the first
            // entry of the first recipient's array, followed by the total count. A group name is
            // preferred whenever one exists, in both branches.
            if(nTotal > 1){
                if(nGroups>0) {
                    ((ShareHolder) holder).mUserName.setText(item.getGroupStr().get(0) + "等"+nTotal+"份接收");
                }else{
                    ((ShareHolder) holder).mUserName.setText(item.getRecipients().get(firstKey)[0] + "等"+nTotal+"份接收");
                }

            }else{
                if(nGroups>0) {
                    ((ShareHolder) holder).mUserName.setText(item.getGroupStr().get(0));
                }else{
                    ((ShareHolder) holder).mUserName.setText(item.getRecipients().get(firstKey)[0]);
                }
            }
            ((ShareHolder) holder).mShareDate.setText(item.getDate());
            ((ShareHolder) holder).mShareText.setText(item.getRemark());
            // With several files, the label names the first file and adds the file count; the icon
            // always comes from the first file's type and name.
            if (item.getFiles().size() > 1) {
                ((ShareHolder) holder).mFileName.setText(item.getFiles().get(0).getName() + "等" + item.getFiles().size()+"条资源");
            } else {
                ((ShareHolder) holder).mFileName.setText(item.getFiles().get(0).getName());
            }
            ((ShareHolder) holder).mFileIcon.setImageResource(ImageUtil.getImageResourceFromType(item.getFiles().get(0).getType(),item.getFiles().get(0).getName()));

            ((ShareHolder) holder).mContentLayout.setOnClickListener((view) -> mItemClickListener.onItemClick(position));
            ((ShareHolder) holder).mDeleteView.setOnClickListener(view -> {
                // A delete tap is ignored when no cancel listener is set; both lambdas report the
                // position captured at bind time.
                if(mItemCancelListener!=null){
                    mItemCancelListener.onItemClick(position);
                }
            });
        } else if(holder instanceof ReceiveAdapter.FooterHolder){
            // The footer is made visible again here because a recycled holder may have been hidden
            // by an earlier bind.
            if(!fadeTips){
                ((ReceiveAdapter.FooterHolder) holder).mFooterLayout.setVisibility(View.VISIBLE);
                if(mHasMore){
                    fadeTips = false;
                    ((ReceiveAdapter.FooterHolder) holder).mFooterIcon.setImageResource(R.drawable.download);
                    ((ReceiveAdapter.FooterHolder) holder).mFooterTips.setText("正在加载中...");
                }else{
                    ((ReceiveAdapter.FooterHolder) holder).mFooterIcon.setImageResource(R.drawable.upload);
                    ((ReceiveAdapter.FooterHolder) holder).mFooterTips.setText("没有更多数据了");
                }
            }else{
                ((ReceiveAdapter.FooterHolder) holder).mFooterLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so the count is never below 1.
        return mDataList.size() + 1;
    }

    /**
     * Holds the item row views; for Extension it returns the delete view's width as the action
     * width and the content layout as the translate view.
     */
    public static class ShareHolder extends RecyclerView.ViewHolder implements Extension {
        private TextView mUserName;
        private TextView mShareDate;
        private TextView mFileName;
        private TextView mShareText;
        private TextView mDeleteView;
        private RelativeLayout mContentLayout;
        private ImageView mFileIcon;

        ShareHolder(View v) {
            super(v);
            this.mContentLayout = v.findViewById(R.id.content_layout);
            this.mFileIcon = v.findViewById(R.id.file_icon);
            this.mUserName = v.findViewById(R.id.user_name);
            this.mShareDate = v.findViewById(R.id.share_date);
            this.mFileName = v.findViewById(R.id.file_name);
            this.mShareText = v.findViewById(R.id.share_from);

            this.mDeleteView = v.findViewById(R.id.item_delete);
        }

        @Override
        public float getActionWidth() {
            // getWidth returns 0 until the row has been laid out.
            return mDeleteView.getWidth();
        }

        @Override
        public View getTranslateView() {
            return mContentLayout;
        }

    }
}
