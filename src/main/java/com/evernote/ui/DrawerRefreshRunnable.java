/*
 * Wraps DrawerAbstractActivity.refreshDrawer for one activity in a Runnable.
 */
package com.evernote.ui;

class DrawerRefreshRunnable implements Runnable {

    final DrawerAbstractActivity activity;

    DrawerRefreshRunnable(DrawerAbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DrawerAbstractActivity.refreshDrawer(activity);
    }
}
