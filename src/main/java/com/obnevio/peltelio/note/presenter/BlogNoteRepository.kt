package com.obnevio.peltelio.note.presenter

/**
 * The service's record of notes published as blog notes: whether a note is published, and taking it off.
 */
interface BlogNoteRepository {

    /** Asks the service whether the note is published as a blog note; callback hears the answer. */
    fun checkBlogExists(noteGuid: String, callback: (Boolean) -> String?)

    /**
     * Takes the note off the blog, with the sign-in of the account of accountId (the current account when no
     * account has it); onSuccess, or onFailure with the service's message, hears how it went.
     */
    fun unpublish(accountId: String?, noteGuid: String, onSuccess: () -> String, onFailure: (String?) -> String?)
}
