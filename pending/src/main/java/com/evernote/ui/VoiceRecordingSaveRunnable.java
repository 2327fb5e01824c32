/*
 * Saves a voice recording that has been added to the editor, using the note context and attachment
 * held by the recording task. It finishes through the task's callback only when shouldFinish is
 * set.
 */
package com.evernote.ui;

class VoiceRecordingSaveRunnable implements Runnable {

    final NewNoteFragment.VoiceRecordingTask task;

    VoiceRecordingSaveRunnable(NewNoteFragment.VoiceRecordingTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        NewNoteFragment.LOG.debug("Voice recording added to editor, saving now .. ", null);
        task.fragment.saveVoiceNote(false, task.noteContext, task.attachment);
        if (task.shouldFinish) {
            task.callback.finish();
        }
    }
}
