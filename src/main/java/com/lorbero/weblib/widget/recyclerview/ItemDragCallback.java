package com.lorbero.weblib.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 列表项上下拖动：拖动中的移动交给 ItemDragAdapter，拖动的开始、结束和能否移动由 OnDragListener 决定
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    private ItemDragAdapter mAdapter;
    private OnDragListener mOnDragListener;
    private boolean mIsDragging = false;
    /**
     * The last row the dragged row passed over, -1 until it passes one.
     */
    private int mOverPosition = -1;

    public ItemDragCallback(ItemDragAdapter adapter) {
        mAdapter = adapter;
    }

    public void setOnDragListener(OnDragListener listener) {
        mOnDragListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // The target counts as passed over even when the move is refused, so a row can be dropped
        // onto another one without changing places.
        mOverPosition = toPosition;
        if (mOnDragListener != null && !mOnDragListener.isAllowedToMove(fromPosition, toPosition)) {
            return false;
        }
        mAdapter.onMove(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            mIsDragging = true;
            mOverPosition = -1;
            if (mOnDragListener != null) mOnDragListener.onDragStart(viewHolder.getAdapterPosition());
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && mIsDragging) {
            mIsDragging = false;
            if (mOnDragListener != null) mOnDragListener.onDragOver(mOverPosition);
        }
    }

    public interface ItemDragAdapter {
        void onMove(int fromPosition, int toPosition);
    }

    public interface OnDragListener {
        void onDragStart(int startPosition);

        /**
         * overPosition is the last row passed over, -1 when the drag passed none.
         */
        void onDragOver(int overPosition);

        boolean isAllowedToMove(int fromPosition, int toPosition);
    }
}
