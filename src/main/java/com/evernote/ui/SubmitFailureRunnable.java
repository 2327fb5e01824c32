/*
 * Posted to the UI thread when NotebookSubmitTask fails. Unless the factory's fragment is set and
 * detached, it reports the end of the submit with the factory's creatingNew value and then clears
 * the busy state.
 */
package com.evernote.ui;

class SubmitFailureRunnable implements Runnable {

    SubmitFailureRunnable(NotebookSubmitTask task) {
        this.task = task;
    }

    final NotebookSubmitTask task;

    @Override
    public void run() {
        if (task.clickListener.factory.fragment != null && !task.clickListener.factory.fragment.isAttachedToActivity()) {
            return;
        }
        task.clickListener.listener.onSubmitFinished(task.clickListener.factory.creatingNew);
        task.clickListener.listener.setBusy(false);
    }
}
