/*
 * Singleton button handler that records one tracking event for the cancel choice through
 * Tracker.trackEvent. It does not dismiss the dialog itself.
 */
package com.obnevio.everscan.audiolist;

import android.content.DialogInterface;

import com.evernote.client.tracker.Tracker;

public final class AudioListCancelTrackListener implements DialogInterface.OnClickListener {
    public static final AudioListCancelTrackListener INSTANCE = new AudioListCancelTrackListener();

    private AudioListCancelTrackListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Static read only; the value is not used.
        int value = AudioListAdapter.ChildHolder.staticInt;
        // There is no dismiss call here. When this handler is attached to an AlertDialog button,
        // the dialog closes on its own after this method returns.
        Tracker.trackEvent("EverSCAN", "audio_list_pro", "large", "cancel");
    }
}
