package com.evernote.ui;

/**
 * Refreshes the views of the activity once its notebook refresh has finished.
 */
class AutoSaveRunnable implements Runnable {

    final AutoSavingNoteActivity activity;

    AutoSaveRunnable(AutoSavingNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshViews();
    }
}
