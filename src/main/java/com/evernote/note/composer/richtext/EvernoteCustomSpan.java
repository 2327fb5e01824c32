/*
 * Declares the parcelable span contract, whose getSpanType returns one of the numeric IDs below,
 * 1000 to 1008, so callers can tell span kinds apart by number.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcelable;

public interface EvernoteCustomSpan extends Parcelable {

    int DECRYPTED_SPAN_ID     = 1001;
    int ENCRYPTED_SPAN_ID     = 1000;
    int READ_ONLY_SPAN_ID     = 1002;
    int IMAGE_SPAN_ID         = 1003;
    int RELATIVE_SPAN_ID      = 1004;
    int UNSUPPORTED_SPAN_ID   = 1005;
    int BLOCKQUOTE_SPAN_ID    = 1006;
    int ABSOLUTE_SPAN_ID      = 1007;
    int ALIGNMENT_SPAN_ID     = 1008;

    /**
     * @return the span ID
     */
    int getSpanType();
}
