/*
 * Runs as an RxJava Action that removes a note's public link through the presenter's share
 * utilities. On success it clears the presenter's link and records an analytics event; on failure
 * it only logs.
 */
package com.evernote.sharing;

import com.evernote.client.tracker.Tracker;

import io.reactivex.functions.Action;

class UnshareLinkAction implements Action {

    final NoteSharePresenter presenter;

    UnshareLinkAction(NoteSharePresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void run() throws Exception {
        NoteSharePresenter p = presenter;
        if (p.getShareUtils().stopSharingNote(p.mAttachGuid, p.mAttachLNBGuid)) {
            p.logger.debug("togglePublicLink: unshared note link", null);
            // Reached only when stopSharingNote returns true, so a failed unshare leaves the
            // presenter's link as it was.
            p.setPublicLink(null);
            Tracker.trackEvent("sharing", "share_note", "unshare_public_url");
        } else {
            p.logger.info("togglePublicLink: unshared note link returned false", null);
        }
    }
}
