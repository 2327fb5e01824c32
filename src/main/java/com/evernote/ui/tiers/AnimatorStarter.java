/*
 * Runnable wrapper that starts the AnimatorSet it was given whenever it is run, so the start can
 * be posted for later.
 */
package com.evernote.ui.tiers;

import android.animation.AnimatorSet;

class AnimatorStarter implements Runnable
{
    final AnimatorSet animatorSet;
    AnimatorStarter(TierExplanationFragment fragment, AnimatorSet animatorSet) {
        this.animatorSet = animatorSet;
    }

    @Override
    public void run() {
        animatorSet.start();
    }
}
