/*
 * Adapts BetterFragmentActivity.releaseDragPermissions to a one-argument function bound to one
 * activity; it casts the argument to Boolean and returns the static method's result.
 */
package com.evernote.ui;

import app.functional.UnaryFunction;

public final class ReleaseDragPermissionsCallback implements UnaryFunction {
    public final BetterFragmentActivity activity;

    public ReleaseDragPermissionsCallback(BetterFragmentActivity betterFragmentActivity) {
        this.activity = betterFragmentActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        return BetterFragmentActivity.releaseDragPermissions(this.activity, (Boolean) obj);
    }
}
