package com.evernote.validation

import draft.DraftStatus

/**
 * The outcome of checking a note before it is saved: [error] is VALID when the note may be saved,
 * else why the save was not made (the note is empty, or nothing changed since the last save).
 */
class NoteValidationResult(val error: ValidationError) {

    /** The outcome as a number (0 VALID, 1 ERROR_EMPTY_NOTE, 2 ERROR_NOTE_NOT_CHANGED). */
    val resultCode: Int
        get() = error.ordinal

    enum class ValidationError {
        VALID,
        ERROR_EMPTY_NOTE,
        ERROR_NOTE_NOT_CHANGED
    }
}

/**
 * The validation outcome that a save's status reports (the save callbacks read it as such): state 3, the note
 * is empty; state 2, nothing changed since the last save; any other state, the note was valid to save.
 */
val DraftStatus.error: NoteValidationResult.ValidationError
    get() = when (state) {
        3 -> NoteValidationResult.ValidationError.ERROR_EMPTY_NOTE
        2 -> NoteValidationResult.ValidationError.ERROR_NOTE_NOT_CHANGED
        else -> NoteValidationResult.ValidationError.VALID
    }
