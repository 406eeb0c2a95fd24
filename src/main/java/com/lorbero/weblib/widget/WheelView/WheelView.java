/*
 * Builds a wheel from a vertical RecyclerView whose rows all have the same height. A
 * LinearSnapHelper settles the nearest row on the centre line. onDraw writes each item's string
 * over its row, fading the rows by their distance from the centre, and frames the middle row with
 * two lines. The selected item is worked out from the scroll offset, not from the views.
 * setWheelAdapter must supply the data before any text appears.
 */
package com.lorbero.weblib.widget.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 滚轮选择器：竖直滚动的列表，停下时对齐到中间一行，中间一行即当前选中项
 * 行本身是空白的 View（见 WheelViewAdapter），文字由本控件画在各行上。
 */
public class WheelView extends RecyclerView {

    /**
     * Rows shown above and below the selected one; WheelViewAdapter adds as many blank rows at
     * each end so the first and last items can reach the middle.
     */
    private static final int SIDE_ITEM_COUNT = 2;

    private final int mItemHeight;
    private final WheelViewAdapter mWheelAdapter;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();

    public WheelView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // One row is 40dp; at density 2 that is 80px, and all the scroll arithmetic divides by
        // this value.
        mItemHeight = (int) (40 * density);
        mTextPaint.setTextSize(18 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(density);
        // ViewGroups skip onDraw by default, and the text is drawn there.
        setWillNotDraw(false);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mWheelAdapter = new WheelViewAdapter(LinearLayoutManager.VERTICAL, mItemHeight, SIDE_ITEM_COUNT);
        setAdapter(mWheelAdapter);
        // The snap helper brings the nearest row's centre to the view's centre whenever a fling or
        // drag stops.
        new LinearSnapHelper().attachToRecyclerView(this);
    }

    public void setWheelAdapter(WheelAdapter adapter) {
        // Rows are rebuilt from the new data, since the inner adapter reads this field.
        mWheelAdapter.adapter = adapter;
        mWheelAdapter.notifyDataSetChanged();
    }

    /**
     * Scrolls so that item index sits in the middle row.
     */
    public void setCurrentItem(int index) {
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(index, 0);
    }

    /**
     * The item in the middle row: the number of whole rows scrolled past the top.
     */
    public int getCurrentItem() {
        // The two blank rows at the top mean offset 0 already has item 0 in the middle. With 80px
        // rows, an offset of 250 gives 3.125, which rounds to item 3.
        int index = Math.round((float) computeVerticalScrollOffset() / mItemHeight);
        int count = mWheelAdapter.adapter == null ? 0 : mWheelAdapter.adapter.getItemCount();
        // Clamped to the items: an offset past the end gives the last index, and an empty or unset
        // adapter gives 0.
        return Math.max(0, Math.min(index, count - 1));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The height is always exactly five rows, whatever the parent asks for: 40dp × 5 = 200dp.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(mItemHeight * (SIDE_ITEM_COUNT * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        int count = mWheelAdapter.adapter == null ? 0 : mWheelAdapter.adapter.getItemCount();
        float centerY = getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Adapter positions include the two blank padding rows at the top, so they are shifted
            // back; padding rows at either end fall outside 0..count−1 and get no text.
            int index = getChildAdapterPosition(child) - SIDE_ITEM_COUNT;
            if (index < 0 || index >= count) continue;
            float rowCenter = (child.getTop() + child.getBottom()) / 2f;
            // Rows fade towards the edges; the middle one is drawn black.
            float distance = Math.min(1f, Math.abs(rowCenter - centerY) / (mItemHeight * (SIDE_ITEM_COUNT + 1)));
            // The fade spans three rows: the middle row gets alpha 255, the next row 170 and the
            // row after that 85.
            mTextPaint.setColor(Color.argb((int) (255 * (1 - distance)), 0, 0, 0));
            // Centres the text vertically on the row, in the same way as the other widgets.
            float baseline = rowCenter - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            c.drawText(mWheelAdapter.getItemString(index), getWidth() / 2f, baseline, mTextPaint);
        }
        // The two lines sit on the top and bottom edges of the middle row, marking the current
        // selection.
        c.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        c.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
    }

    public interface WheelAdapter {
        int getItemCount();

        String getItem(int index);
    }
}
