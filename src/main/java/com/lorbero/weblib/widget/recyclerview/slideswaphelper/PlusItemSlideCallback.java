package com.lorbero.weblib.widget.recyclerview.slideswaphelper;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * 列表项侧滑：左滑露出按钮，松手时露出超过一半则保持打开，否则收回；打开的项右滑收回
 * 只有实现 Extension、且含有给定 tag 的视图的项才能滑动。同一时间只有一项打开。
 * The swipe itself never completes: the row stays in the list and only its translate view moves.
 */
public class PlusItemSlideCallback extends ItemTouchHelper.Callback {

    private String mTag;
    /**
     * The row now open, null when every row is closed.
     */
    private RecyclerView.ViewHolder mOpened;
    /**
     * The row under the finger, until it is released.
     */
    private RecyclerView.ViewHolder mSliding;

    public PlusItemSlideCallback(String tag) {
        mTag = tag;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof Extension) || viewHolder.itemView.findViewWithTag(mTag) == null
                || ((Extension) viewHolder).getActionWidth() <= 0) {
            return 0;
        }
        // A closed row only opens to the left; the open one can also be pushed back to the right.
        int swipeFlags = viewHolder == mOpened ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT;
        return makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Float.MAX_VALUE;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE || !(viewHolder instanceof Extension)) return;
        float width = ((Extension) viewHolder).getActionWidth();
        View view = ((Extension) viewHolder).getTranslateView();
        if (isCurrentlyActive) {
            if (mSliding != viewHolder) {
                mSliding = viewHolder;
                view.animate().cancel();
                if (mOpened != viewHolder) closeOpened();
            }
            float start = viewHolder == mOpened ? -width : 0;
            view.setTranslationX(Math.max(-width, Math.min(0, start + dX)));
        } else if (mSliding == viewHolder) {
            // Released: later frames only bring dX back to 0 and are ignored.
            mSliding = null;
            boolean open = view.getTranslationX() < -width / 2;
            if (open) {
                mOpened = viewHolder;
            } else if (mOpened == viewHolder) {
                mOpened = null;
            }
            view.animate().translationX(open ? -width : 0);
        }
    }

    /**
     * Closes the open row at once.
     */
    void closeOpened() {
        if (mOpened != null) {
            View view = ((Extension) mOpened).getTranslateView();
            view.animate().cancel();
            view.setTranslationX(0);
            mOpened = null;
        }
    }

    /**
     * A row whose view leaves the list is closed, so a reused view never shows another item open.
     */
    void onItemViewDetached(View itemView) {
        if (mOpened != null && mOpened.itemView == itemView) {
            closeOpened();
        }
    }
}
