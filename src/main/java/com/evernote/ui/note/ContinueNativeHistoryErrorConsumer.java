/*
 * Stateless Rx error consumer, shared through its single INSTANCE, that logs the received
 * Throwable as an error under continueNativeHistoryAfterPay on CeNoteFragment's logger.
 */
package com.evernote.ui.note;

public final class ContinueNativeHistoryErrorConsumer implements io.reactivex.functions.Consumer {
    public static final ContinueNativeHistoryErrorConsumer INSTANCE;

    @Override
    public final void accept(Object obj) {
        Throwable error = (Throwable)obj;
        CeNoteFragment.LOG17.error("continueNativeHistoryAfterPay", error);
    }

    private ContinueNativeHistoryErrorConsumer() {}

    static {
        INSTANCE = new ContinueNativeHistoryErrorConsumer();
    }
}
