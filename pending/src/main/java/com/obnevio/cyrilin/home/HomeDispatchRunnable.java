/*
 * Runnable that forwards run() to one of two static posted-work handlers, picked by the kind fixed
 * at construction; target must match the type that branch casts to, or run throws
 * ClassCastException.
 */
package com.obnevio.cyrilin.home;

import com.obnevio.ralverix.view.RalveRixFavoriteItemTouchHelperCallback;

public final class HomeDispatchRunnable implements Runnable {

    public final Object target;
    public final int kind;

    public HomeDispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }


    @Override
    public final void run() {
        switch (kind) {
            case 0:
                FreshGuyTipHandler.runPosted((FreshGuyTipHandler) this.target);
                return;
            // Any kind other than 0 lands here.
            default:
                RalveRixFavoriteItemTouchHelperCallback.runPosted((RalveRixFavoriteItemTouchHelperCallback) this.target);
                return;
        }
    }
}
