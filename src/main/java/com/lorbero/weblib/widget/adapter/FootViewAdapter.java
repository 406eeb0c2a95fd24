/*
 * Wraps another RecyclerView adapter and appends one footer row after its items. The footer shows
 * a loading text, a plain message or a clickable message depending on the footer state. Positions
 * below the child's count are forwarded to the child for view type, creation and binding. The
 * position equal to the child's count is the footer, which exists only while the state is not
 * hidden. setFootViewState stores the state and text without notifying, so a newly shown state
 * appears at the next refresh; only hideFootView notifies.
 */
package com.lorbero.weblib.widget.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.widget.recyclerview.ItemDragCallback;

import java.util.List;

/**
 * Adapter with FootView
 */
public class FootViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemDragCallback.ItemDragAdapter {

    /**
     * The states run contiguously from -1 to 2, which is what the range check in setFootViewState
     * depends on.
     */
    public static final int FOOT_VIEW_STATE_HIDDEN = -1;
    public static final int FOOT_VIEW_STATE_LOADING = 0;
    public static final int FOOT_VIEW_STATE_MESSAGE = 1;
    public static final int FOOT_VIEW_STATE_CLICKABLE = 2;
    /**
     * The child adapter must not use -1 as a view type, or its rows would be created as footers.
     */
    private static final int VIEW_TYPE_FOOT_VIEW = -1;
    private final RecyclerView.Adapter mChildAdapter;
    private int mFootViewState = FOOT_VIEW_STATE_HIDDEN;
    private String mFootViewMessage = "";
    private View.OnClickListener mErrorViewOnClickListener;

    public FootViewAdapter(RecyclerView.Adapter childAdapter) {
        mChildAdapter = childAdapter;
    }

    /**
     * Set state of FootView
     *
     * @param footViewState option
     *                      FOOT_VIEW_STATE_HIDDEN: Hidden
     *                      FOOT_VIEW_STATE_LOADING: showLoadingView(message)
     *                      FOOT_VIEW_STATE_MESSAGE: showMessageView(message)
     *                      FOOT_VIEW_STATE_CLICKABLE: showClickableView(message, listener)
     * @param message       message
     */
    public void setFootViewState(int footViewState, String message) {
        // Values outside -1 to 2 are rejected, so passing 3 throws IllegalArgumentException.
        if (footViewState < FOOT_VIEW_STATE_HIDDEN || footViewState > FOOT_VIEW_STATE_CLICKABLE) {
            throw new IllegalArgumentException("unknown state");
        }
        if (footViewState == FOOT_VIEW_STATE_HIDDEN) {
            // Hiding keeps the stored message and triggers a full refresh through hideFootView.
            hideFootView();
        } else {
            mFootViewState = footViewState;
            // A null message is stored as empty text.
            mFootViewMessage = message == null ? "" : message;
        }
    }

    public int getFootViewState() {
        return mFootViewState;
    }

    public void hideFootView() {
        mFootViewState = FOOT_VIEW_STATE_HIDDEN;
        notifyDataSetChanged();
    }

    /**
     * Set OnClickListener of error view
     *
     * @param listener
     */
    public void setErrorViewOnClickListener(View.OnClickListener listener) {
        mErrorViewOnClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOT_VIEW) {
            View footView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_foot_view, parent, false);
            return new ViewHolder(footView);
        } else {
            return mChildAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        // The footer sits at index childCount. With 5 child items, positions 0 to 4 bind through
        // the child and position 5 binds the footer.
        if (position == mChildAdapter.getItemCount()) {
            onBindFootViewHolder((ViewHolder) holder);
        } else {
            // The payload variant is forwarded with its payloads so the child's partial updates
            // still work.
            mChildAdapter.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == mChildAdapter.getItemCount()) {
            onBindFootViewHolder((ViewHolder) holder);
        } else {
            mChildAdapter.onBindViewHolder(holder, position);
        }
    }

    private void onBindFootViewHolder(ViewHolder holder) {
        // The hidden state binds nothing; getItemCount leaves the footer out in that state, so no
        // footer row is bound then.
        switch (mFootViewState) {
            case FOOT_VIEW_STATE_LOADING:
                holder.showLoadingView(mFootViewMessage);
                break;
            case FOOT_VIEW_STATE_MESSAGE:
                holder.showMessageView(mFootViewMessage);
                break;
            case FOOT_VIEW_STATE_CLICKABLE:
                holder.showClickableView(mFootViewMessage, mErrorViewOnClickListener);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with both bind methods on which position is the footer, or a child holder
        // would be cast to the footer holder.
        return (position == mChildAdapter.getItemCount()) ?
                VIEW_TYPE_FOOT_VIEW : mChildAdapter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // The count is the child's count plus one while a footer state is set. For example, 5
        // child items in LOADING state give 6.
        return mChildAdapter.getItemCount()
                + (mFootViewState == FOOT_VIEW_STATE_HIDDEN ? 0 : 1);
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Moves are ignored when the child cannot reorder.
        if (!(mChildAdapter instanceof ItemDragCallback.ItemDragAdapter)) {
            return;
        } else if (fromPosition < mChildAdapter.getItemCount() &&
                toPosition < mChildAdapter.getItemCount()) {
            ((ItemDragCallback.ItemDragAdapter) mChildAdapter).onMove(fromPosition, toPosition);
            // Reached only when both positions are child rows, so the footer never takes part in a
            // move. The wrapper then announces the move to its own observers.
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView endTextView;

        private View endView;

        private TextView loadingTextView;

        private View loadingView;

        private TextView errorTextView;

        private View errorView;

        ViewHolder(View itemView) {
            super(itemView);
            endTextView = itemView.findViewById(R.id.message_text_view);
            // The message and clickable parts are each a single TextView, so the text view is also
            // the view whose visibility is toggled.
            endView = endTextView;
            loadingTextView = itemView.findViewById(R.id.loading_text_view);
            // The loading part has a separate container whose visibility is toggled, alongside its
            // own text view.
            loadingView = itemView.findViewById(R.id.loading_view);
            errorTextView = itemView.findViewById(R.id.clickable_message_text_view);
            errorView = errorTextView;
        }

        /**
         * Each show method makes its own part visible and hides the other two, so a recycled
         * footer never shows two states at once.
         */
        void showMessageView(String message) {
            endView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            endTextView.setText(message);
        }

        void showLoadingView(String message) {
            loadingView.setVisibility(View.VISIBLE);
            endView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            loadingTextView.setText(message);
        }

        void showClickableView(String message, View.OnClickListener listener) {
            errorView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            endView.setVisibility(View.GONE);
            errorTextView.setText(message);
            // The listener is applied on every bind, picking up whatever was last passed to
            // setErrorViewOnClickListener.
            errorView.setOnClickListener(listener);
        }

    }
}
