package com.evernote.ui.note;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * Saves and restores SingleNoteFragment's @State field mSetUsingFirstReminder; the savers of its
 * subclasses call this one first.
 */
public class SingleNoteFragment$$StateSaver<T extends SingleNoteFragment> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.note.SingleNoteFragment$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        target.mSetUsingFirstReminder = HELPER.getBoolean(state, "mSetUsingFirstReminder");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putBoolean(state, "mSetUsingFirstReminder", target.mSetUsingFirstReminder);
    }
}
