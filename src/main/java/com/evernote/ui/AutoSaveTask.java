/*
 * Deferred task that calls clearNoteValues on the activity, passing the forceSave flag fixed at
 * construction.
 */
package com.evernote.ui;

class AutoSaveTask implements Runnable {

    final AutoSavingNoteActivity activity;

    final boolean forceSave;

    AutoSaveTask(AutoSavingNoteActivity activity, boolean forceSave) {
        this.activity = activity;
        this.forceSave = forceSave;
    }

    @Override
    public void run() {
        activity.clearNoteValues(forceSave);
    }
}
