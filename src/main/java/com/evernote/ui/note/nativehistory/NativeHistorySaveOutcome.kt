/*
 * Names the kinds of failure a history restore can end with.
 */
package com.evernote.ui.note.nativehistory

enum class NativeHistorySaveOutcome {
    SAVE_LOCAL,
    SYNC,
    CONFLICT,
    GENERATE,
    REPEAT,
    WRITE,
    IMPORT
}
