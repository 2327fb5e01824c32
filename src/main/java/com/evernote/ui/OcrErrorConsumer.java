/*
 * Casts each received value to Throwable and logs it as an OCR image error through
 * NewNoteFragment's logger.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;

class OcrErrorConsumer implements Consumer {
    OcrErrorConsumer(NewNoteFragment newNoteFragment) {
    }

    public void accept(Object o) throws Exception {
        Throwable e = (Throwable) o;
        NewNoteFragment.LOG.error("error adding ocr image", e);
    }
}
