/*
 * Drawer touch handler that runs the base handling first, then asks the DrawerDelegate to update
 * its state. It does this on each touch event, and at touch end only when the delegate is not
 * locked.
 */
package com.evernote.ui;

import android.view.MotionEvent;

class DrawerTouchListener extends DrawerAbstractActivity.DrawerTouchHandler {

    final DrawerAbstractActivity.DrawerDelegate drawerDelegate;

    DrawerTouchListener(DrawerAbstractActivity.DrawerDelegate delegate, int i) {
        // The superclass is an inner class, so it is constructed with delegate.outer as its
        // enclosing instance and is given the int argument.
        delegate.outer.super(i);
        drawerDelegate = delegate;
    }

    @Override
    public void onTouchEnd() {
        super.onTouchEnd();
        if (!drawerDelegate.isLocked()) {
            drawerDelegate.updateState();
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event, boolean handled) {
        super.onTouchEvent(event, handled);
        drawerDelegate.updateState();
    }
}
