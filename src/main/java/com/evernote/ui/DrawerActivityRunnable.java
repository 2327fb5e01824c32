/*
 * Wraps DrawerAbstractActivity.runDeferredAction for the captured activity so that it can be
 * passed on as a Runnable.
 */
package com.evernote.ui;

class DrawerActivityRunnable implements Runnable {
    final DrawerAbstractActivity activity;

    DrawerActivityRunnable(DrawerAbstractActivity drawerAbstractActivity) {
        this.activity = drawerAbstractActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        DrawerAbstractActivity.runDeferredAction(this.activity);
    }
}
