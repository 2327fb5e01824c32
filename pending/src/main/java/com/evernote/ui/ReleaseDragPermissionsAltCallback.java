/*
 * Adapts BetterFragmentActivity.releaseDragPermissionsAlt to a one-argument function; the int
 * constructor argument is not kept, and both casts throw on other types.
 */
package com.evernote.ui;

import app.functional.UnaryFunction;

public final class ReleaseDragPermissionsAltCallback implements UnaryFunction {
    public final Object activity;

    public ReleaseDragPermissionsAltCallback(Object obj, int i) {
        this.activity = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        return BetterFragmentActivity.releaseDragPermissionsAlt((BetterFragmentActivity) this.activity, (Boolean) obj);
    }
}
