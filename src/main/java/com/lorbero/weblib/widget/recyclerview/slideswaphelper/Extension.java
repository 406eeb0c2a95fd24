package com.lorbero.weblib.widget.recyclerview.slideswaphelper;

import android.view.View;

/**
 * 可侧滑的列表项（ViewHolder）实现：左滑时 getTranslateView 向左移动，最多 getActionWidth，露出其后的按钮
 */
public interface Extension {

    /**
     * The width of the buttons behind the row, in pixels; 0 means the row does not slide.
     */
    float getActionWidth();

    View getTranslateView();
}
