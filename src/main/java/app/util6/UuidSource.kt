package app.util6

import java.util.UUID

/**
 * A source of UUIDs, so that callers can be given a fixed one instead of a random one.
 */
interface UuidSource {
    fun generate(): UUID
}
