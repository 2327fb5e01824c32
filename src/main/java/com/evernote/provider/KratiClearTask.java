/*
 * Runnable that logs and then removes the thumbnail database belonging to the owning helper's
 * account, chosen by that account's user id.
 */
package com.evernote.provider;

class KratiClearTask implements Runnable {
    final AccountDbHelper owner;

    KratiClearTask(AccountDbHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AccountDbHelper.LOG.debug("clearing krati", null);
        ResourceProvider.removeThumbnailDb(this.owner.account.getUserId());
    }
}
