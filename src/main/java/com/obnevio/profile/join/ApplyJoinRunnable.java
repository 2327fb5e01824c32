/*
 * Apply-button action: it asks the activity's presenter to request permission for the guid, then
 * logs a tracking event tagged with the source; joinHelper must still be non-null when it runs.
 */
package com.obnevio.profile.join;

import com.evernote.client.tracker.Tracker;

/**
 * Apply按钮点击时的处理方法
 */
class ApplyJoinRunnable implements Runnable {
    final ApplyJoinActivity activity;
    final String guid;
    final String source;

    ApplyJoinRunnable(final ApplyJoinActivity activity, String guid, String source) {
        this.activity = activity;
        this.guid = guid;
        this.source = source;
    }

    @Override
    public void run() {
        activity.joinHelper.requestPermission(guid);
        Tracker.trackEvent("SHARING_NOTE", "Click_Apply_From", source, null);
    }
}
