/*
 * Stateless completion action, shared through INSTANCE, that clears the SyncLogBuffer singleton
 * and then logs that copying from the real-time note has completed.
 */
package com.evernote.ui;

import com.obnevio.everscan.sync.SyncLogBuffer;

import io.reactivex.functions.Action;
import logging2.Logger2;

public final class RealTimeNoteCopyTask implements Action {
    public static final RealTimeNoteCopyTask INSTANCE = new RealTimeNoteCopyTask();

    private RealTimeNoteCopyTask() {
    }

    @Override
    public final void run() {
        Logger2 logger = NewNoteFragment.LOG;
        SyncLogBuffer.getInstance().clearBuffer();
        Logger2.logDebug("realTimeNote copyFromRealTimeNote: complete");
    }
}
