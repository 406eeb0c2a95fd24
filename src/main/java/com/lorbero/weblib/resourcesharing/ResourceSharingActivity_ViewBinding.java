/*
 * Looks up the ten views ResourceSharingActivity marks with BindView, by id, and writes them into
 * its package-level fields. The one-argument constructor searches the window's decor view, so
 * setContentView must already have run. unbind clears the same fields and can succeed only once.
 */
package com.lorbero.weblib.resourcesharing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorbero.weblib.R;

public class ResourceSharingActivity_ViewBinding implements Unbinder {
  private ResourceSharingActivity target;

  @UiThread
  public ResourceSharingActivity_ViewBinding(ResourceSharingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResourceSharingActivity_ViewBinding(ResourceSharingActivity target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field description if the id is missing from the layout or
    // has another view type.
    target.mReceiverLV = Utils.findRequiredViewAsType(source, R.id.receiver_list_view, "field 'mReceiverLV'", RecyclerView.class);
    target.mReceiverBg = Utils.findRequiredView(source, R.id.receiver_bg, "field 'mReceiverBg'");
    target.mReceiverCount = Utils.findRequiredViewAsType(source, R.id.receiver_count, "field 'mReceiverCount'", TextView.class);
    target.mResourceLV = Utils.findRequiredViewAsType(source, R.id.resource_list_view, "field 'mResourceLV'", RecyclerView.class);
    target.mResourceBg = Utils.findRequiredView(source, R.id.resource_bg, "field 'mResourceBg'");
    target.mResourceCount = Utils.findRequiredViewAsType(source, R.id.resource_count, "field 'mResourceCount'", TextView.class);
    target.mAddReceiverView = Utils.findRequiredView(source, R.id.add_receiver_view, "field 'mAddReceiverView'");
    target.mAddResourceView = Utils.findRequiredView(source, R.id.add_resource_view, "field 'mAddResourceView'");
    target.mMessageLayout = Utils.findRequiredViewAsType(source, R.id.message_layout, "field 'mMessageLayout'", RelativeLayout.class);
    target.mMessageText = Utils.findRequiredViewAsType(source, R.id.message_text_view, "field 'mMessageText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResourceSharingActivity target = this.target;
    // The target is nulled below, so a second unbind call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReceiverLV = null;
    target.mReceiverBg = null;
    target.mReceiverCount = null;
    target.mResourceLV = null;
    target.mResourceBg = null;
    target.mResourceCount = null;
    target.mAddReceiverView = null;
    target.mAddResourceView = null;
    target.mMessageLayout = null;
    target.mMessageText = null;
  }
}
