package com.evernote.shared.engine.notes.lock.status

/**
 * The note lock calls to the server, with the operation code the lock manager uses for each.
 */
enum class LockOperation(val code: Int) {
    VERIFY_LOCK(1),
    GET_LOCK_STATUS(2),
    ACQUIRE_LOCK(3),
    RELEASE_LOCK(4),
}
