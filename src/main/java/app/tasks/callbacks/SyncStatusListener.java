/*
 * Callback reporting sync state as three flags on each change.
 */
package app.tasks.callbacks;

public interface SyncStatusListener {

	void onSyncStatusChanged(boolean isSyncing, boolean hasSyncChange, boolean hasPendingChange);
}
