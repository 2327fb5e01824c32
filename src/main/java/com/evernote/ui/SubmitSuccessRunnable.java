/*
 * Posted when the listener confirms a name conflict. It passes true because that path only runs
 * for new notebooks.
 */
package com.evernote.ui;

class SubmitSuccessRunnable implements Runnable {

    final NotebookSubmitTask task;

    SubmitSuccessRunnable(NotebookSubmitTask c) {
        this.task = c;
    }

    @Override
    public void run() {
        this.task.clickListener.listener.onSubmitFinished(true);
    }
}
