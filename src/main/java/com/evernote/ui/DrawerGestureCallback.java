/*
 * Extends the drawer's drag listener so that the drawer settles after a gesture: it always settles
 * on touch release, and on gesture end only if it is not already animating.
 */
package com.evernote.ui;

import android.view.MotionEvent;

class DrawerGestureCallback extends DrawerAbstractActivity.DragGestureListener {
    final DrawerAbstractActivity.DrawerController drawer;

    DrawerGestureCallback(DrawerAbstractActivity.DrawerController drawerController, int i) {
        // DragGestureListener is an inner class, so its constructor is called on the controller's
        // outer activity instance.
        drawerController.outer.super(i);
        this.drawer = drawerController;
    }

    @Override
    public void onGestureEnd() {
        super.onGestureEnd();
        if (!this.drawer.isAnimating()) {
            this.drawer.settle();
        }
    }

    @Override
    public void onTouchRelease(MotionEvent motionEvent, boolean z) {
        super.onTouchRelease(motionEvent, z);
        this.drawer.settle();
    }
}
