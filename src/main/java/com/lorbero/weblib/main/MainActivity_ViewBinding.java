/*
 * Wires the main screen's five bottom tab layouts, the bottom bar and the ViewPager into
 * MainActivity's fields, looking each one up by id in the source view. Every lookup is required,
 * so a layout missing one of these ids fails in the constructor. unbind() drops the target and
 * nulls all seven fields so the activity stops holding the views. It may run once; a second call
 * throws.
 */
package com.lorbero.weblib.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorbero.weblib.R;

/**
 * Binds the main screen's bottom tabs and its ViewPager, and clears them again in unbind().
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // The ids and field names differ (resourcemanage, Contacts, IM, shareresource, tabsetting);
    // the quoted text only names the field in the error thrown when an id is missing.
    target.llResourceManage = Utils.findRequiredViewAsType(source, R.id.resourcemanage, "field 'llResourceManage'", LinearLayout.class);
    target.llContacts = Utils.findRequiredViewAsType(source, R.id.Contacts, "field 'llContacts'", LinearLayout.class);
    target.llIM = Utils.findRequiredViewAsType(source, R.id.IM, "field 'llIM'", LinearLayout.class);
    target.llShareresource = Utils.findRequiredViewAsType(source, R.id.shareresource, "field 'llShareresource'", LinearLayout.class);
    target.llSetting = Utils.findRequiredViewAsType(source, R.id.tabsetting, "field 'llSetting'", LinearLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds the target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llResourceManage = null;
    target.llContacts = null;
    target.llIM = null;
    target.llShareresource = null;
    target.llSetting = null;
    target.mViewPager = null;
    target.llBottom = null;
  }
}
