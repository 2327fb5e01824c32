package com.evernote.messages;

/**
 * Closes WorkChatLoadingActivity once both the message sync and the minimum display time are over.
 * Run on its own thread, as dismissing records the card states in the preferences.
 */
class DismissWorkChatLoadingTask implements Runnable {

    private final WorkChatLoadingActivity activity;

    DismissWorkChatLoadingTask(WorkChatLoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissDialog();
    }
}
