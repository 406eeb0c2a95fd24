/*
 * Copies view references from an inflated layout into fields of the activity, and later clears
 * them. A constructor looks up each view by id and casts it to the field's type. unbind then nulls
 * those same fields, so it must come after binding and may run only once.
 */
package com.lorbero.weblib.resource.manage;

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

public class ResourceManageActivity_ViewBinding implements Unbinder {
    private ResourceManageActivity target;

    @UiThread
    public ResourceManageActivity_ViewBinding(ResourceManageActivity target) {
        // The window's decor view is the search root, so each id is looked up across the whole
        // window. The activity's layout must already be set, or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ResourceManageActivity_ViewBinding(ResourceManageActivity target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the quoted field if the id is absent or the view
        // has another type. All nine ids must therefore exist in the layout.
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
        ResourceManageActivity target = this.target;
        // A second call finds the target already null and throws, because the first call clears
        // the reference just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields keeps the activity from holding on to its views after unbinding.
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
