/*
 * Looks up four views of SharingContactActivity by id under the given root view and assigns them
 * to the activity's fields; unbind sets those fields back to null. findRequiredViewAsType throws,
 * quoting the field name, if a view is missing or has another type.
 */
package com.lorbero.weblib.resourcesharing.contact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorbero.weblib.R;
import com.lorbero.weblib.widget.BottomBar;

/**
 * Binds the receiver list, the tabs, the pager and the bottom bar, and clears them again in unbind().
 */
public class SharingContactActivity_ViewBinding implements Unbinder {
  private SharingContactActivity target;

  @UiThread
  public SharingContactActivity_ViewBinding(SharingContactActivity target, View source) {
    // Kept only so that unbind can reach the activity's fields and clear them.
    this.target = target;

    target.mAddedList = Utils.findRequiredViewAsType(source, R.id.added_receiver_list, "field 'mAddedList'", RecyclerView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mBottomBr = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mBottomBr'", BottomBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SharingContactActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing, because target was cleared on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAddedList = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mBottomBr = null;
  }
}
