/*
 * Binds and releases the fragment's four view fields. The constructor looks up each field by ID in
 * the inflated layout and keeps the fragment as target; findRequiredViewAsType fails on a missing
 * or mistyped view. unbind nulls those fields and the target, so a second call throws
 * IllegalStateException.
 */
package com.lorbero.weblib.resource.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorbero.weblib.R;

public class ResourceHomeFragment_ViewBinding implements Unbinder {
  private ResourceHomeFragment target;

  @UiThread
  public ResourceHomeFragment_ViewBinding(ResourceHomeFragment target, View source) {
    this.target = target;

    target.personresource = Utils.findRequiredViewAsType(source, R.id.ll_person_resource, "field 'personresource'", LinearLayout.class);
    target.publicresource = Utils.findRequiredViewAsType(source, R.id.ll_publicresource, "field 'publicresource'", LinearLayout.class);
    target.llLocalResource = Utils.findRequiredViewAsType(source, R.id.ll_local_resource, "field 'llLocalResource'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.additional_feature_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResourceHomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields marks this binding spent for any later unbind.
    this.target = null;

    target.personresource = null;
    target.publicresource = null;
    target.llLocalResource = null;
    target.recyclerView = null;
  }
}
