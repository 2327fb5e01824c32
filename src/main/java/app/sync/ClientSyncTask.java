/*
 * A Runnable that asks the owning manager's account sync manager to update sharing info for one
 * note guid, using the linked and business flags captured at construction.
 */
package app.sync;

class ClientSyncTask implements Runnable {
    final NoteLockManager.ActiveNoteLockManager owner;
    final String guid;
    final boolean linked;
    final boolean business;

    ClientSyncTask(NoteLockManager.ActiveNoteLockManager owner, String guid, boolean linked, boolean business) {
        this.owner = owner;
        this.guid = guid;
        this.linked = linked;
        this.business = business;
    }

    @Override
    public void run() {
        try{
            owner.account.getSyncManager().updateSharingInfo(
                    guid, linked, business
            );
        } catch (Throwable e){
            // Catching Throwable keeps any failure from escaping run() into the thread that
            // executes the task; the error is only logged.
            NoteLockManager.log.error(e, null);
        }
    }
}
