/*
 * Refreshes the editor state of the fragment held by a find-in-note control when run.
 */
package com.evernote.ui.note;

class OuterCallRunnable implements Runnable {
    final CeNoteFragment.FindInNoteControl owner;

    OuterCallRunnable(CeNoteFragment.FindInNoteControl findInNoteControl) {
        this.owner = findInNoteControl;
    }

    @Override
    public void run() {
        this.owner.fragment.refreshEditorState();
    }
}
