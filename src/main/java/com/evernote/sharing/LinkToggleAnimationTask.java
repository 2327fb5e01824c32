/*
 * Action that ends a public link toggle. It hands the running rotation a
 * PublicLinkAnimationListener with copyLink set to true, which flips the icon state and can copy
 * the link when the animation ends.
 */
package com.evernote.sharing;

import android.view.animation.RotateAnimation;

class LinkToggleAnimationTask implements io.reactivex.functions.Action
{
    final NewSharingFragment fragment;
    final RotateAnimation animation;

    LinkToggleAnimationTask(NewSharingFragment fragment, RotateAnimation animation)
    {
        this.fragment = fragment;
        this.animation = animation;
    }

    public void run() throws Exception
    {
        // Let the running rotation finish, then apply the toggled link state.
        this.animation.setAnimationListener(new PublicLinkAnimationListener(this.fragment, true));
        this.animation.setRepeatCount(0);
    }
}
