/*
 * Copies two boolean tracking flags of a BobLandingFragment into a Bundle and back, keyed by the
 * field names. The helper's bundler map stays empty because both fields go through its boolean
 * calls.
 */
package com.evernote.ui.landing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class BobLandingFragment$$StateSaver<T extends BobLandingFragment> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.landing.BobLandingFragment$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        // Keys must match the strings written in save, or restore reads keys that were never
        // stored.
        target.mTrackedEmailType = HELPER.getBoolean(state, "mTrackedEmailType");
        target.mTrackedEmailEdit = HELPER.getBoolean(state, "mTrackedEmailEdit");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putBoolean(state, "mTrackedEmailType", target.mTrackedEmailType);
        HELPER.putBoolean(state, "mTrackedEmailEdit", target.mTrackedEmailEdit);
    }
}
