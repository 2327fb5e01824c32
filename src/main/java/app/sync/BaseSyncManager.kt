/*
 * Empty open base class that WebSocketSyncManager extends; it adds no members.
 */
package app.sync

open class BaseSyncManager {
}
