/*
 * Plain holder for one emoji tab: its key, icon and selection state.
 */
package com.lorbero.weblib.im.model;

import android.graphics.drawable.Drawable;

public class EmotionTabItem {
	public String flag = null;
	public Drawable icon = null;
	public boolean isSelected = false;
}
