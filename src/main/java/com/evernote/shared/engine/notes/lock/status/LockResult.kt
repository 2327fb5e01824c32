package com.evernote.shared.engine.notes.lock.status

/** Whether a note lock call to the server succeeded. */
enum class LockResult {
    SUCCESS,
    FAILURE,
}
