/*
 * Receives one ShareHostActivity.ShareResult through onResult when a share outcome is ready.
 */
package com.evernote.note.composer;

public interface ResultCallback {
    void onResult(ShareHostActivity.ShareResult result);
}
