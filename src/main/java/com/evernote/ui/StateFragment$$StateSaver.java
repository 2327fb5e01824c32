package com.evernote.ui;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * Saves and restores mPosition under "Position". Restore goes through setPosition, so a live
 * pager also moves to that page.
 */
public class StateFragment$$StateSaver<T extends StateFragment> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.StateFragment$$StateSaver", BUNDLERS);


    @Override
    public void restore(T target, Bundle bundle) {

        target.setPosition(HELPER.getInt(bundle, "Position"));
    }

    @Override
    public void save(T target, Bundle bundle) {

        HELPER.putInt(bundle, "Position", target.getPosition());
    }
}
