/*
 * Finishes a public link toggle when its rotation animation ends. It flips the icon between its
 * disabled and enabled levels, refreshes the fragment, reports the result in a snackbar or a
 * toast, and re-enables the icon and action text. copyLink decides whether a newly enabled link's
 * URL is copied to the clipboard. The start and repeat callbacks only log.
 */
package com.evernote.sharing;

import android.view.animation.Animation;

import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.SnackbarUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

class PublicLinkAnimationListener implements Animation.AnimationListener
{
    final NewSharingFragment fragment;
    final boolean copyLink;

    PublicLinkAnimationListener(NewSharingFragment fragment, boolean copyLink)
    {
        this.fragment = fragment;
        this.copyLink = copyLink;
    }

    public void onAnimationEnd(Animation animation)
    {
        NewSharingFragment.Companion.getLOG().debug("onPublicLinkToggleSuccess.onAnimationEnd()", null);
        // Drawable level 1 means the public link is enabled, 0 that it is disabled.
        this.fragment.publicLinkIcon.setImageLevel((this.fragment.publicLinkIcon.getDrawable().getLevel() + 1) % 2);
        this.fragment.updatePublicLinkState();
        // The level is read after the flip, so 1 here means the link was just enabled.
        if (this.fragment.publicLinkIcon.getDrawable().getLevel() == 1) {
            if (this.copyLink) {
                if (DisplayUtils.copyToClipboard(this.fragment.mActivity, this.fragment.getSharingPresenter().getPublicLinkUrl())) {
                    SnackbarUtil.showViewSnackbar(this.fragment.publicLinkIcon, R.string.link_created_and_copied_to_clipboard, 0);
                } else {
                    ToastUtils.show(R.string.operation_failed);
                }
            }
        } else {
            SnackbarUtil.showViewSnackbar(this.fragment.publicLinkIcon, R.string.public_link_disabled, 0);
        }

        // The controls are re-enabled after the animation ends, whichever way the toggle went.
        this.fragment.publicLinkIcon.setEnabled(true);
        this.fragment.publicLinkActionText.setEnabled(true);
    }

    public void onAnimationRepeat(Animation animation)
    {
        NewSharingFragment.Companion.getLOG().debug("onPublicLinkToggleSuccess.onAnimationRepeat()", null);
    }

    public void onAnimationStart(Animation animation)
    {
        NewSharingFragment.Companion.getLOG().debug("onPublicLinkToggleSuccess.onAnimationStart()", null);
    }
}
