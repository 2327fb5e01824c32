package com.obnevio.discoveryinxiang.common.callback;

/**
 * Told how an export of reading notes into a notebook goes: the notebook to save into is ready
 * (the export then runs in the background), a note went up, the whole export ended or failed.
 */
public interface ExportCallback {

    /** A note of the export was saved; guid is its note's guid. */
    void onExportProgress(String guid);

    /** The export stopped; error is the text to show, or null for the general message. */
    void onExportFailed(String error);

    /** Every note of the export was saved. */
    void onExportSucceeded();

    /** Runs the export into the notebook whose guid is given, off the main thread. */
    void exportInBackground(String extra);
}
