package com.evernote.ui;

import logging.Logger;

/**
 * Stateless, shared handler for errors when copying from a real-time note. It only logs at debug
 * level.
 */
public final class CopyNoteErrorConsumer implements js.f_2
{
    public static final CopyNoteErrorConsumer INSTANCE = new CopyNoteErrorConsumer();

    @Override
    public final void accept(Object obj)
    {
        Throwable error = (Throwable)obj;
        Logger logger = NewNoteFragment.LOG;
        Logger.logDebug(androidx.constraintlayout.motion.widget.b_2.c(error, android.support.v4.media.d_2.f("realTimeNote copyFromRealTimeNote: error = ")));
    }

    private CopyNoteErrorConsumer()
    {
    }
}
