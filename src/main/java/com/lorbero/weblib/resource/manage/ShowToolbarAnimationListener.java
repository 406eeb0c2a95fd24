/*
 * Listener for the toolbar's slide-down animation that shows the activity's action bar again only
 * once the animation has ended.
 */
package com.lorbero.weblib.resource.manage;

import android.view.animation.Animation;

import java.util.Objects;

class ShowToolbarAnimationListener implements Animation.AnimationListener {

    final ResourceManageActivity activity;

    ShowToolbarAnimationListener(ResourceManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // requireNonNull throws if the activity has no support action bar when the animation ends.
        Objects.requireNonNull(activity.getSupportActionBar()).show();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

}
