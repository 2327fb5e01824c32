/*
 * Supplies a new random UUID on each call.
 */
package app.util6

import java.util.UUID

object RandomUuidSource : UuidSource {
    override fun generate(): UUID {
        return UUID.randomUUID()
    }
}
