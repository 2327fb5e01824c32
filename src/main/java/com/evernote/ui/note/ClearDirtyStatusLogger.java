/*
 * A single shared, stateless consumer that logs at debug level the Boolean it receives, labelled
 * as the clearCEDirtyStatus result, through CeNoteFragment's logger; it has no other effect.
 */
package com.evernote.ui.note;

import io.reactivex.functions.Consumer;

public final class ClearDirtyStatusLogger implements Consumer {

    public static final ClearDirtyStatusLogger INSTANCE = new ClearDirtyStatusLogger();

    private ClearDirtyStatusLogger() {
    }

    @Override
    public final void accept(Object obj) {
        StringBuilder sb = new StringBuilder();
        sb.append("【CeNoteFragment】 clearCEDirtyStatus : clearCEDirtyStatus = ");
        sb.append((Boolean) obj);
        String message = sb.toString();
        CeNoteFragment.LOGGER.debug(message, (Throwable) null);
    }
}
