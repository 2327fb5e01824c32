/*
 * Drives the comment input field's height from a running ValueAnimator: each frame writes the
 * animated value into the shared layout params and reapplies them to the edit field.
 */
package com.obnevio.discoveryinxiang;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class HeightAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final EverHubCommentInputActivity activity;
    final ViewGroup.LayoutParams params;

    HeightAnimatorUpdateListener(EverHubCommentInputActivity activity, ViewGroup.LayoutParams params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Integer values; a Float value would make this unboxing cast
        // throw ClassCastException.
        params.height = (int) animator.getAnimatedValue();
        activity.mInputEdit.setLayoutParams(params);
    }
}
