package com.evernote;

/**
 * A share of a note that failed, told to the app as a broadcast (see DisplayUtils.getErrorMessage):
 * name is the action, extras carry the note guid and the reason.
 */
public class ShareError extends RequestParams2 {

    public static final String ACTION = "com.obnevio.action.SHARE_ERROR";
    public static final String EXTRA_NOTE_GUID = "note_guid";
    public static final String EXTRA_MESSAGE = "message";

    public ShareError(String noteGuid, String message) {
        name = ACTION;
        extras.put(EXTRA_NOTE_GUID, noteGuid);
        extras.put(EXTRA_MESSAGE, message);
    }

    public String getNoteGuid() {
        return (String) extras.get(EXTRA_NOTE_GUID);
    }

    public String getMessage() {
        return (String) extras.get(EXTRA_MESSAGE);
    }
}
