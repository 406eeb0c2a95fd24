/*
 * Adds section headers above chosen rows of a RecyclerView. getItemOffsets reserves the header
 * height above each row the Adapter marks. onDraw paints a band and the Adapter's title into that
 * space for each visible child. With no Adapter set, no row gets a header.
 */
package com.lorbero.weblib.widget.recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 分组标题：在 Adapter.hasTitle 为 true 的项上方留出标题栏的高度，并画出该项的标题（如首字母）
 */
public class TitleItemDecoration extends RecyclerView.ItemDecoration {

    private int mTitleHeight;
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBackgroundPaint = new Paint();
    private Adapter mAdapter;

    /**
     * Both sizes are in pixels.
     */
    public TitleItemDecoration(int titleHeight, int textSize) {
        mTitleHeight = titleHeight;
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(0xFF757575);
        mBackgroundPaint.setColor(0xFFF0F0F0);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    private boolean hasTitle(int position) {
        // NO_POSITION occurs for a view being removed, which then gets no header.
        return mAdapter != null && position != RecyclerView.NO_POSITION && mAdapter.hasTitle(position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, hasTitle(parent.getChildAdapterPosition(view)) ? mTitleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!hasTitle(position)) continue;
            // The band fills the space getItemOffsets left above the row.
            float bottom = child.getTop() + child.getTranslationY()
                    - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
            // The band's top is bottom minus the header height, exactly the offset getItemOffsets
            // reserved. Adding translationY keeps the band with its row during item animations.
            c.drawRect(left, bottom - mTitleHeight, right, bottom, mBackgroundPaint);
            // Centres the text vertically: ascent is negative, so (descent + ascent) / 2 is the
            // offset from baseline to the text's middle. For example, with height 60, ascent -28
            // and descent 8, baseline = bottom - 30 + 10 = bottom - 20.
            float baseline = bottom - mTitleHeight / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            // The text is indented by half the header height from the left padding.
            c.drawText(mAdapter.getTitle(position), left + mTitleHeight / 2f, baseline, mTextPaint);
        }
    }

    public interface Adapter {
        boolean hasTitle(int position);

        String getTitle(int position);
    }
}
