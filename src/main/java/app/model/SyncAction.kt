/*
 * Sync operations, each tied to a fixed integer code held in type.
 */
package app.model

enum class SyncAction(val type: Int) {
    INCREMENT(0),
    UPDATE(1),
    DELETE(2)
}
