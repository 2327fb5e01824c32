/*
 * Handles a failed public link toggle. It logs the error, sets the rotation's repeat count to 0 so
 * the animation stops after the current cycle, re-enables the icon and action text, and shows a
 * connection toast.
 */
package com.evernote.sharing;

import android.view.animation.RotateAnimation;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

class PublicLinkErrorHandler implements io.reactivex.functions.Consumer
{
    final NewSharingFragment fragment;
    final RotateAnimation animation;

    PublicLinkErrorHandler(NewSharingFragment fragment, RotateAnimation animation)
    {
        this.fragment = fragment;
        this.animation = animation;
    }

    public void accept(Object error) throws Exception
    {
        NewSharingFragment.Companion.getLOG().error("togglePublicLink: error()", (Throwable) error);
        this.animation.setRepeatCount(0);
        this.fragment.publicLinkIcon.setEnabled(true);
        this.fragment.publicLinkActionText.setEnabled(true);
        ToastUtils.show(R.string.offline_check_your_connection);
    }
}
