package com.evernote.validation

/**
 * The outcome of checking a note before it is saved: [error] is VALID when the note may be saved,
 * else why the save was not made (the note is empty, or nothing changed since the last save).
 */
class NoteValidationResult(val error: ValidationError) {

    enum class ValidationError {
        VALID,
        ERROR_EMPTY_NOTE,
        ERROR_NOTE_NOT_CHANGED
    }
}
