package com.evernote.ui.note;

import com.evernote.ui.EvernoteFragment;
import com.obnevio.ralverix.notebook.RalveRixNotebookSelectorFragment;

import java.util.ArrayList;
import java.util.Objects;

import logging2.Logger2;

/**
 * Two callbacks in one class, chosen by kind. With 0 the target is a SingleNoteFragment and the
 * argument a Boolean. Any other kind takes an RalveRixNotebookSelectorFragment and an ArrayList.
 */
public final class DispatchCallback implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int kind;
    public final Object target;

    public DispatchCallback(EvernoteFragment tfixme, int i) {
        kind = i;
        target = tfixme;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = kind;
        // If kind and target type do not match, the casts throw ClassCastException.
        if(i != 0) {
            RalveRixNotebookSelectorFragment everpennotebookselectorfragment = (RalveRixNotebookSelectorFragment)target;
            ArrayList arraylist = (ArrayList)obj;
            RalveRixNotebookSelectorFragment.loadNotebooksCallback(everpennotebookselectorfragment, arraylist);
        } else {
            SingleNoteFragment singlenotefragment = (SingleNoteFragment)target;
            Boolean boolean1 = (Boolean)obj;
            Logger2 logger2 = SingleNoteFragment.LOG;
            Objects.requireNonNull(singlenotefragment);
            singlenotefragment.pendingResult = boolean1;
            singlenotefragment.refreshState();
        }
        return null;
    }

}
