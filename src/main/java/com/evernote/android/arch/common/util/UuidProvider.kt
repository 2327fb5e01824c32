/*
 * An abstraction for getting random UUIDs; RandomUuidProvider implements it.
 */
package com.evernote.android.arch.common.util

import java.util.UUID

interface UuidProvider {
    fun randomUuid(): UUID
}
