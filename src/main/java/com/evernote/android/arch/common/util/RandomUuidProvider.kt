/*
 * Supplies a new random version-4 UUID from java.util.UUID on each call.
 */
package com.evernote.android.arch.common.util

import java.util.UUID

object RandomUuidProvider: UuidProvider {
    override fun randomUuid(): UUID {
        return UUID.randomUUID()
    }
}
