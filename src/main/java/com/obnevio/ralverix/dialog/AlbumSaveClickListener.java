/*
 * Routes a click on an export dialog button by its stored action code: every valid code dismisses
 * the dialog first, and codes 1 and 2 then notify the dialog's listener and log an analytics
 * event.
 */
package com.obnevio.ralverix.dialog;

import android.view.View;

import com.evernote.client.analytics.AnalyticsTracker;
import com.obnevio.ralverix.video.RalveRixVideoDialog;

/**
 * Shared by the export dialog's buttons: action 0 only dismisses, 1 saves a picture, 2 saves a
 * video. The dialog must be an RalveRixVideoDialog.
 */
public final class AlbumSaveClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Stored as Object and cast on each click, so a wrong dialog type surfaces only when a button
     * is pressed.
     */
    public final Object dialog;

    public AlbumSaveClickListener(int i, Object obj) {
        this.action = i;
        this.dialog = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    // Any code other than 0, 1 or 2 ends here, and throwing null raises a
                    // NullPointerException.
                    throw null;
                }
                ((RalveRixVideoDialog) this.dialog).dismiss();
                ((RalveRixVideoDialog) this.dialog).getListener().onVideoSaveChosen();
                // The picture and video branches log the same event except for the last label.
                AnalyticsTracker.trackEvent("yx_pen", "notes_page", "save_to_album", "video");
                return;
            }
            ((RalveRixVideoDialog) this.dialog).dismiss();
            ((RalveRixVideoDialog) this.dialog).getListener().onImageSaveChosen();
            AnalyticsTracker.trackEvent("yx_pen", "notes_page", "save_to_album", "pic");
            return;
        }
        ((RalveRixVideoDialog) this.dialog).dismiss();
    }
}
