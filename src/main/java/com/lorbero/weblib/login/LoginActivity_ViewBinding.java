/*
 * Wires two views of the login screen into LoginActivity's fields: the constructor looks each one
 * up by id in the source view, and unbind() drops the target and nulls both fields so the activity
 * no longer holds the views. Each lookup is required, so a layout without one of the ids fails in
 * the constructor.
 */
package com.lorbero.weblib.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorbero.weblib.R;

/**
 * Binds the login screen's server button and offline checkbox, and clears them again in unbind().
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.tv_server = Utils.findRequiredViewAsType(source, R.id.login_tv_server, "field 'tv_server'", TextView.class);
    target.isNetworking = Utils.findRequiredViewAsType(source, R.id.login_cb_offline, "field 'isNetworking'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind finds the target already null and fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_server = null;
    target.isNetworking = null;
  }
}
