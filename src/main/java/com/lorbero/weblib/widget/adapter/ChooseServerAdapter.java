/*
 * Shows a list of servers from an internal list that updateData replaces. Each row renders a name,
 * description, URL, HTTPS badge and an icon read from the app's assets. Both the row view and its
 * delete view carry the ServerInfo as their tag, so the shared click listener and the
 * MenuOnClickListener can tell which server was hit. Drag reordering arrives through onMove from
 * ItemDragCallback. The holder exposes the delete view's width and the sliding layout through
 * Extension for swiping.
 */
package com.lorbero.weblib.widget.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.widget.recyclerview.ItemDragCallback;
import com.lorbero.weblib.widget.recyclerview.slideswaphelper.Extension;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class ChooseServerAdapter extends RecyclerView.Adapter<ChooseServerAdapter.ViewHolder>
        implements ItemDragCallback.ItemDragAdapter {

    private static final String TAG = "ChooseServerAdapter";
    private static final String SERVER_FILE_PATH = "defaultserver.xml";

    private Context mContext;
    private View.OnClickListener mItemOnClickListener;
    private MenuOnClickListener mItemMenuOnClickListener;
    /**
     * Backing list, changed in place and never reassigned, so binding, lookups and onMove all work
     * on the same instance.
     */
    private List<ServerInfo> mServerList = new LinkedList<>();

    public ChooseServerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Update data of the adapter
     *
     * @param serverInfoList new list of servers
     */

    public void updateData(List<ServerInfo> serverInfoList) {
        // Copies the entries rather than keeping the caller's list. No change notification is
        // sent, so the rows redraw only after the adapter is notified.
        mServerList.clear();
        mServerList.addAll(serverInfoList);
    }

    /**
     * Set OnClickListener of an item
     *
     * @param listener
     */
    public void setItemOnClickListener(View.OnClickListener listener) {
        mItemOnClickListener = listener;
    }

    public void setItemMenuOnClickListener(MenuOnClickListener listener) {
        mItemMenuOnClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_server, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        ServerInfo server = mServerList.get(position);

        // The tag lets the shared item click listener read which server this row shows.
        holder.itemView.setTag(server);
        holder.itemView.setOnClickListener(mItemOnClickListener);
        if (server.getIsHTTPS()) {
            holder.mHttpsIconView.setVisibility(View.VISIBLE);
        } else {
            holder.mHttpsIconView.setVisibility(View.GONE);
        }
        // The icon path is opened from the app's assets, and try-with-resources closes the stream.
        // If opening fails, the icon is cleared so a recycled holder does not keep the previous
        // server's image.
        try (InputStream iconStream = mContext.getAssets().open(server.getServerIconPath())) {
            holder.mIconView.setImageBitmap(BitmapFactory.decodeStream(iconStream));
        } catch (IOException e) {
            e.printStackTrace();
            holder.mIconView.setImageDrawable(null);
        }
        holder.mHostTextView.setText(server.getServerURL());
        holder.mDescTextView.setText(server.getServerDesc());
        holder.mNameTextView.setText(server.getServerName());

        // Ids 1 to 10 get no delete view and every other id shows it. Visibility is set in both
        // branches because holders are reused across rows.
        holder.tvDelete.setTag(server);
        //默认的用户服务不让删除
        if (server.get_id() == 1 || server.get_id() == 2
                || server.get_id() == 3|| server.get_id() == 4
                || server.get_id() == 5|| server.get_id() == 6
                || server.get_id() == 7|| server.get_id() == 8
                || server.get_id() == 9|| server.get_id() == 10){
            holder.tvDelete.setVisibility(View.GONE);
        } else {
            holder.tvDelete.setVisibility(View.VISIBLE);
        }

        // The server is read back from the view's tag at click time, so the lambda reports
        // whichever server this holder was last bound to.
        holder.tvDelete.setOnClickListener(v->{
            mItemMenuOnClickListener.onItemDeleteMenuClick(v,(ServerInfo) v.getTag());
        });

    }

    /**
     * Any out-of-range position, including negatives, returns null instead of throwing.
     */
    public ServerInfo getServerInfoByPosition(int position) {
        return position >= 0 && position < mServerList.size() ? mServerList.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mServerList.size();
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Removing and then inserting at toPosition shifts the items in between by one. Moving 0
        // to 2 in [A, B, C] gives [B, C, A].
        ServerInfo curServer = getServerInfoByPosition(fromPosition);
        mServerList.remove(fromPosition);
        mServerList.add(toPosition, curServer);
        notifyItemMoved(fromPosition, toPosition);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements Extension {

        ImageView mIconView;

        ImageView mHttpsIconView;

        TextView mNameTextView;

        TextView mDescTextView;

        TextView mHostTextView;

        RelativeLayout tvFlag;

        TextView tvDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            mIconView = itemView.findViewById(R.id.iv_server_img);
            mHttpsIconView = itemView.findViewById(R.id.https);
            mNameTextView = itemView.findViewById(R.id.tv_server_name);
            mDescTextView = itemView.findViewById(R.id.tv_server_desc);
            mHostTextView = itemView.findViewById(R.id.tv_server_host);
            tvFlag = itemView.findViewById(R.id.tv_flag);
            tvDelete = itemView.findViewById(R.id.item_delete);
        }

        /**
         * The distance a row can slide open is the current width of the delete view.
         */
        @Override
        public float getActionWidth() {
            return tvDelete.getWidth();
        }

        /**
         * The tv_flag layout is the view moved during a swipe.
         */
        @Override
        public View getTranslateView() {
            return tvFlag;
        }
    }

    /**
     * Receives the tapped delete view and the server taken from its tag.
     */
    public  interface MenuOnClickListener {
        void onItemDeleteMenuClick(View v, ServerInfo server);
    }

}
