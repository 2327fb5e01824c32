package com.evernote.shared.engine.notes.lock.status

/**
 * The lock check a note screen repeats while it is open: an editor verifies that it still holds
 * the note's lock, a viewer asks who holds it.
 */
enum class LockStatusType {
    VERIFY,
    STATUS,
}
