/*
 * Callback that receives the adapter position of a clicked row.
 */
package com.lorbero.weblib.resourceshare;

public interface ItemClickListener {
    void onItemClick(int position);
}
