/*
 * Receives log text through LogDataListener and writes each message to the EverRecCard info log
 * via GalleryUtils, behind a fixed label.
 */
package com.obnevio.everreccard.manager;

import app.bluetooth.LogDataListener;
import com.evernote.ui.gallery.GalleryUtils;

public final class EverRecCardLogListener implements LogDataListener {
    public static final EverRecCardLogListener INSTANCE = new EverRecCardLogListener();

    private EverRecCardLogListener() {
    }

    @Override
    public final void onLogData(String str) {
        // The message is appended as is, so a null message is logged as the text "null".
        GalleryUtils.logEverRecCardInfo("Manager \u6536\u5230LogDataListener\u56de\u8c03 - " + str);
    }
}
