/*
 * Shows received shares in a RecyclerView, followed by exactly one footer row. Each share row
 * shows the sender's avatar and name, the share text, the date, and the first file's name and
 * icon. Taps on a row's content, save and delete views are forwarded by position to three separate
 * ItemClickListener callbacks. The footer shows a loading or no-more-data tip depending on
 * mHasMore, or is hidden entirely while fadeTips is set; the caller changes both flags.
 * ReceiveHolder exposes the content layout and the combined width of the action views for a swipe
 * helper that slides the content aside to reveal save and delete.
 */
package com.lorbero.weblib.resourceshare.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.resourceshare.ItemClickListener;
import com.lorbero.weblib.resourceshare.model.FileItem;
import com.lorbero.weblib.resourceshare.model.ReceiveItem;
import com.lorbero.weblib.utils.ImageUtil;
import com.lorbero.weblib.widget.recyclerview.slideswaphelper.Extension;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ReceiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ReceiveItem> mDataList;
    private Context mContext;
    /**
     * Chooses the footer's tip: "loading" while true, "no more data" once false.
     */
    private boolean mHasMore;
    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder.
     */
    private int normalType = 0;
    private int footType = 1;
    /**
     * When true, the footer row stays in the list but is bound as GONE.
     */
    private boolean fadeTips = false;

    private ItemClickListener mItemClickListener;
    private ItemClickListener mItemDeleteListener;
    private ItemClickListener mItemSaveListener;

    public ReceiveAdapter(List<ReceiveItem> mDataList, Context mContext, boolean hasMore) {
        this.mDataList = mDataList;
        this.mContext = mContext;
        this.mHasMore = hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.mHasMore = hasMore;
    }

    public void setFadeTips(boolean fadeTips) {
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

    /**
     * Save and delete callbacks are set together; either can be null and is then ignored on click.
     */
    public void setItemMoreListener(ItemClickListener saveListener, ItemClickListener deleteListener) {
        this.mItemSaveListener = saveListener;
        this.mItemDeleteListener = deleteListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == normalType) {
            return new ReceiveHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_receive, viewGroup, false));
        } else {
            return new FooterHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_footer, viewGroup, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer, so with an empty data list position 0 is the
        // footer.
        if (position == getItemCount() - 1) {
            return footType;
        } else {
            return normalType;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReceiveHolder) {
            ReceiveItem item = mDataList.get(position);
            String mAvatarUrl = item.getAvatarUrl();
            if (mAvatarUrl.equals("")) {
                ((ReceiveHolder) holder).mAvatarView.setImageURI("res:///" + R.drawable.spo_logo_bg);
            } else {
                ServerInfo mServerInfo = WebLibApplication.getMyApplication().getCurrentServer();
                ((ReceiveHolder) holder).mAvatarView.setImageURI(mServerInfo.getServerURL() + mAvatarUrl);
            }
            ((ReceiveHolder) holder).mShareText.setText(item.getShareText());
            ((ReceiveHolder) holder).mDateText.setText(item.getDate());
            // Each item needs at least one file, since get(0) is read in both branches; e.g. 3
            // files starting with a.pdf show "a.pdf等3条资源".
            if (item.getFiles().size() > 1) {
                ((ReceiveHolder) holder).mFileName.setText(item.getFiles().get(0).getName() + "等" + item.getFiles().size() + "条资源");
            } else {
                ((ReceiveHolder) holder).mFileName.setText(item.getFiles().get(0).getName());
            }
            ((ReceiveHolder) holder).mUserNameText.setText(item.getUserName());
            ((ReceiveHolder) holder).mFileIcon.setImageResource(ImageUtil.getImageResourceFromType(item.getFiles().get(0).getType(), item.getFiles().get(0).getName()));

            ((ReceiveHolder) holder).mContentLayout.setOnClickListener(v -> {
                // The position is captured at bind time, and each listener is looked up at click
                // time, so listeners set after binding still receive clicks.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position);
                }
            });
            ((ReceiveHolder) holder).mSaveView.setOnClickListener(v -> {
                if (mItemSaveListener != null) {
                    mItemSaveListener.onItemClick(position);
                }
            });
            ((ReceiveHolder) holder).mDeleteView.setOnClickListener(v -> {
                if (mItemDeleteListener != null) {
                    mItemDeleteListener.onItemClick(position);
                }
            });
        } else if (holder instanceof FooterHolder) {
            // Nothing else is bound while the footer is hidden, so it keeps its previous icon and
            // text until it is shown again.
            if (fadeTips) {
                ((FooterHolder) holder).mFooterLayout.setVisibility(View.GONE);
            } else {
                ((FooterHolder) holder).mFooterLayout.setVisibility(View.VISIBLE);
                if (mHasMore) {
                    fadeTips = false;
                    ((FooterHolder) holder).mFooterIcon.setImageResource(R.drawable.download);
                    ((FooterHolder) holder).mFooterTips.setText("正在加载中...");
                } else {
                    ((FooterHolder) holder).mFooterIcon.setImageResource(R.drawable.upload);
                    ((FooterHolder) holder).mFooterTips.setText("没有更多数据了");
                }
            }
        }
    }

    /**
     * Returns the data size, which is also the footer's adapter position.
     */
    public int getLastDataPosition() {
        return mDataList.size();
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer row.
        return mDataList.size() + 1;
    }

    public static class FooterHolder extends RecyclerView.ViewHolder {

        public LinearLayout mFooterLayout;
        public ImageView mFooterIcon;
        public TextView mFooterTips;

        public FooterHolder(View view) {
            super(view);
            mFooterLayout = view.findViewById(R.id.footer_layout);
            mFooterIcon = view.findViewById(R.id.footer_icon);
            mFooterTips = view.findViewById(R.id.footer_tips);
        }
    }

    public static class ReceiveHolder extends RecyclerView.ViewHolder implements Extension {

        private RelativeLayout mContentLayout;
        private SimpleDraweeView mAvatarView;
        private TextView mUserNameText;
        private TextView mDateText;
        private TextView mShareText;
        private ImageView mFileIcon;
        private TextView mFileName;
        private TextView mDeleteView;
        private TextView mSaveView;

        ReceiveHolder(View view) {
            super(view);
            mContentLayout = view.findViewById(R.id.content_layout);
            mAvatarView = view.findViewById(R.id.user_avatar);
            mUserNameText = view.findViewById(R.id.user_name);
            mDateText = view.findViewById(R.id.receive_date);
            mShareText = view.findViewById(R.id.share_from);
            mFileIcon = view.findViewById(R.id.file_icon);
            mFileName = view.findViewById(R.id.file_name);
            mDeleteView = view.findViewById(R.id.item_delete);
            mSaveView = view.findViewById(R.id.item_save);
        }

        @Override
        public float getActionWidth() {
            // Sum of the delete and save widths, so a swipe can uncover both; View.getWidth is 0
            // until the row has been laid out.
            return mDeleteView.getWidth() + mSaveView.getWidth();
        }

        @Override
        public View getTranslateView() {
            // Only the content layout is moved by the swipe, leaving the save and delete views in
            // place beneath it.
            return mContentLayout;
        }
    }

}
