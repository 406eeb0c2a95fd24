/*
 * Listener for the toolbar's slide-up animation that hides the activity's action bar only once the
 * animation has ended, so the bar stays visible while it moves.
 */
package com.lorbero.weblib.resource.manage;

import android.view.animation.Animation;

import java.util.Objects;

class HideToolbarAnimationListener implements Animation.AnimationListener {

    final ResourceManageActivity activity;

    HideToolbarAnimationListener(ResourceManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // requireNonNull throws if the activity has no support action bar when the animation ends.
        Objects.requireNonNull(activity.getSupportActionBar()).hide();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

}
