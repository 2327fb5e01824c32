package app.sync;

/**
 * Holds the call's arguments so invokeInternal can run later, wherever this Runnable is executed,
 * with exactly these values.
 */
class ForwardSyncTask implements Runnable {
    final NoteLockManager.ActiveNoteLockManager owner;
    final int requestId;
    final String guid;
    final boolean linked;
    final boolean business;
    final NoteLockManager.LockCallback callback;

    ForwardSyncTask(NoteLockManager.ActiveNoteLockManager owner, int requestId, String guid, boolean linked, boolean business, NoteLockManager.LockCallback callback) {
        this.owner = owner;
        this.requestId = requestId;
        this.guid = guid;
        this.linked = linked;
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void run() {
        owner.invokeInternal(requestId, guid, linked, business, callback);
    }
}
