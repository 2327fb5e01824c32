/*
 * RxJava error-mapping function that logs the failure with the note GUID through
 * NotificationUtil.log and replaces it with an empty string, so the stream continues.
 */
package com.evernote.util;

class MissingAccountHandler implements io.reactivex.functions.Function
{
    final String noteGuid;

    MissingAccountHandler(String noteGuid)
    {
        this.noteGuid = noteGuid;
    }

    public Object apply(Object obj)
        throws Exception
    {
        Throwable throwable = (Throwable)obj;
        NotificationUtil.log.error( "couldn't find account for note guid " + noteGuid, throwable);
        return "";
    }
}
