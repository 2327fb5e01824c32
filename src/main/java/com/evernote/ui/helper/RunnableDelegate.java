/*
 * Adapts the held queue to Runnable: each run calls its scheduleNext method.
 */
package com.evernote.ui.helper;

class RunnableDelegate implements Runnable {
    final NotebookUploadQueue target;
    RunnableDelegate(NotebookUploadQueue target) { this.target = target; }
    @Override
    public void run() { target.scheduleNext(); }
}
