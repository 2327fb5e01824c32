/*
 * Singleton Rx error consumer that logs a recoveryNoteWithSnapShot failure at debug level on
 * CeNoteFragment's logger. The Throwable's message is appended, and prints as null when absent.
 */
package com.evernote.ui.note;

import logging2.Logger2;

public final class RecoveryErrorConsumer implements io.reactivex.functions.Consumer {
    public static final RecoveryErrorConsumer INSTANCE;

    @Override
    public final void accept(Object obj) {
        Throwable error = (Throwable)obj;
        Logger2 logger2 = CeNoteFragment.LOG17;
        String s = new StringBuilder("###### recoveryNoteWithSnapShot error = ").append(error.getMessage()).toString();
        logger2.debug(s, null);
    }

    static  {
        INSTANCE = new RecoveryErrorConsumer();
    }

    private RecoveryErrorConsumer() {

    }
}
