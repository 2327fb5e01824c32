/*
 * Drives each frame of the animation back to the first floor: the animated value becomes the
 * layout's currentOffset and moves the parallax views, header height and content together, and
 * reaching exactly 0 ends the animation and marks the layout as off the second floor.
 */
package com.obnevio.home.view;

import android.animation.ValueAnimator;

class ToFirstFloorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final HomeRefreshLayout refreshLayout;

    ToFirstFloorUpdateListener(final HomeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        refreshLayout.currentOffset = value;
        // Parallax views move at half the speed of the content
        refreshLayout.parallaxView.setTranslationY(refreshLayout.currentOffset / 2.0F);
        refreshLayout.secondParallaxView.setTranslationY(refreshLayout.currentOffset / 2.0F);
        refreshLayout.floorHeader.setHeight(Math.abs(refreshLayout.currentOffset), refreshLayout.refreshHeight, refreshLayout.secondFloorOffset);
        refreshLayout.contentView.setTranslationY(refreshLayout.currentOffset);
        // This is an exact float match, so the animator must end on 0 for the flags and header to
        // reset.
        if (value == 0.0f) {
            refreshLayout.isAnimating = false;
            refreshLayout.isOnSecondFloor = false;
            refreshLayout.floorHeader.setToFirstFloor();
        }
    }
}
