package com.evernote.ui;

/**
 * Refreshes the views of the activity held by the save callback.
 */
class AutoSaveRunnable implements Runnable {

    final AutoSavingNoteActivity$SaveCallback task;

    AutoSaveRunnable(AutoSavingNoteActivity$SaveCallback task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.refreshViews();
    }
}
