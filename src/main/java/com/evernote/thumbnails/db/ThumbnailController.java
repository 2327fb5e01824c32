package com.evernote.thumbnails.db;

/** Failures of the thumbnail store that are expected and not worth a report. */
public class ThumbnailController {

    /** The account's thumbnail store can't be had (its directory could not be made). */
    public static class ThumbnailDbException extends Exception {
        public ThumbnailDbException(String message) {
            super(message);
        }
    }
}
