/*
 * Wires the views of a ResourceLocalActivity to its fields by looking up each layout id under a
 * root view and casting it to the field's type. Binding happens once, in the constructor. unbind()
 * later sets every bound field back to null and marks this binder as spent. Calling unbind() twice
 * raises an error.
 */
package com.lorbero.weblib.resource.LocalResource;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorbero.weblib.R;
import com.lorbero.weblib.widget.BottomBar;

public class ResourceLocalActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between binding and unbind(); unbind() uses null to detect a second call.
   */
  private ResourceLocalActivity target;

  @UiThread
  public ResourceLocalActivity_ViewBinding(ResourceLocalActivity target) {
    // Searches the window's decor view, so the activity's layout must already be set or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResourceLocalActivity_ViewBinding(ResourceLocalActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or the view has another type; the quoted
    // field name appears in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_rm, "field 'toolbar'", Toolbar.class);
    target.llEmptyFolder = Utils.findRequiredViewAsType(source, R.id.ll_empty_folder, "field 'llEmptyFolder'", LinearLayout.class);
    target.llRefresh = Utils.findRequiredViewAsType(source, R.id.ll_refresh, "field 'llRefresh'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_resourcemanage, "field 'recyclerView'", RecyclerView.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", BottomBar.class);
    target.mBottomEditBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar_edit, "field 'mBottomEditBar'", BottomBar.class);
    target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.button_edit_cancel, "field 'mCancelButton'", TextView.class);
    target.mSelectAllButton = Utils.findRequiredViewAsType(source, R.id.button_select_all, "field 'mSelectAllButton'", TextView.class);
    target.mEditModeTitle = Utils.findRequiredViewAsType(source, R.id.edit_mode_title, "field 'mEditModeTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResourceLocalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so any later unbind() call hits the check above.
    this.target = null;

    // Dropping the view references lets the activity's view tree be released after unbinding.
    target.toolbar = null;
    target.llEmptyFolder = null;
    target.llRefresh = null;
    target.recyclerView = null;
    target.bottomBar = null;
    target.mBottomEditBar = null;
    target.mCancelButton = null;
    target.mSelectAllButton = null;
    target.mEditModeTitle = null;
  }
}
