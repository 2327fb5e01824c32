/*
 * RxJava error consumer that logs a failed copy from a real-time note at debug level. The error is
 * recorded in the log and not thrown again.
 */
package com.evernote.ui;

import logging2.Logger2;

public final class CopyNoteErrorConsumer implements io.reactivex.functions.Consumer
{
    public static final CopyNoteErrorConsumer INSTANCE = new CopyNoteErrorConsumer();

    @Override
    public final void accept(Object obj)
    {
        Throwable error = (Throwable)obj;
        Logger2 logger = NewNoteFragment.LOG;
        // The message is the fixed prefix followed by the Throwable's toString().
        logger.debug(new StringBuilder("realTimeNote copyFromRealTimeNote: error = ").append(error).toString(), null);
    }

    private CopyNoteErrorConsumer()
    {
    }
}
