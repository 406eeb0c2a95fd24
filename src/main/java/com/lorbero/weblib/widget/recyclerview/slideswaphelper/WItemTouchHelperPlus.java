package com.lorbero.weblib.widget.recyclerview.slideswaphelper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * 列表项侧滑的 ItemTouchHelper：配合 PlusItemSlideCallback，在项离开列表或重新绑定列表时收回打开的项
 */
public class WItemTouchHelperPlus extends ItemTouchHelper {

    private PlusItemSlideCallback mCallback;

    public WItemTouchHelperPlus(PlusItemSlideCallback callback) {
        super(callback);
        mCallback = callback;
    }

    /**
     * The open row is closed first, so no row stays open while sliding is off (null detaches).
     */
    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        mCallback.closeOpened();
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onChildViewDetachedFromWindow(@NonNull View view) {
        super.onChildViewDetachedFromWindow(view);
        mCallback.onItemViewDetached(view);
    }
}
