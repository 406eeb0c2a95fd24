package com.lorbero.weblib.widget.adapter;

import android.support.annotation.NonNull;

import com.lorbero.weblib.resource.LocalResource.ResourceLocalAdapter;
import com.lorbero.weblib.resource.manage.ResourceManageActivity;

/**
 * Adapter of the remote resource list: the same rows, selection, payloads and listeners as
 * ResourceLocalAdapter, which ResourceLocalActivity also drives through this class's payloads.
 */
public class ResourceManageAdapter extends ResourceLocalAdapter {

    public ResourceManageAdapter(ResourceManageActivity context, @NonNull OnClickListener onClickListener) {
        super(context, onClickListener);
    }
}
