/*
 * Callback that reports a tapped item's adapter position and the view that was tapped.
 */
package com.lorbero.weblib.resourcesharing;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(int position, View childView);
}
