/*
 * Passes the end of the press animation on to the presenter, which runs its completion callback
 * only while attached.
 */
package com.evernote.task.ui.presenter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter as AnimatorListenerAdapter2

internal class AnimationEndListener(private val presenter: TaskGuidePresenter) :
    AnimatorListenerAdapter2() {

    override fun onAnimationEnd(animation: Animator) {
        presenter.notifyComplete()
    }
}
