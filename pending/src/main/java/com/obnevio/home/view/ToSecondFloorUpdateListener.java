/*
 * Mirrors the first-floor listener for the opposite animation: each animated value sets
 * currentOffset and moves the parallax views at half speed, the header height and the content, and
 * the frame whose value equals secondFloorOffset marks the layout as on the second floor.
 */
package com.obnevio.home.view;

import android.animation.ValueAnimator;

class ToSecondFloorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final HomeRefreshLayout refreshLayout;

    ToSecondFloorUpdateListener(final HomeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        refreshLayout.currentOffset = value;
        // Parallax views move at half the speed of the content
        refreshLayout.parallaxView.setTranslationY(refreshLayout.currentOffset / 2.0F);
        refreshLayout.secondParallaxView.setTranslationY(refreshLayout.currentOffset / 2.0F);
        // The header gets the absolute offset, so travel in the negative direction still yields a
        // positive height.
        refreshLayout.floorHeader.setHeight(Math.abs(refreshLayout.currentOffset), refreshLayout.refreshHeight, refreshLayout.secondFloorOffset);
        refreshLayout.contentView.setTranslationY(refreshLayout.currentOffset);
        if (value == refreshLayout.secondFloorOffset) {
            refreshLayout.isAnimating = false;
            refreshLayout.isOnSecondFloor = true;
            refreshLayout.floorHeader.setToSecondFloor();
        }
    }
}
