/*
 * Sets up a fresh checklist note in the editor. It gives the note a dated to-do title, fills the
 * body with a single empty to-do item, focuses the editor and opens the keyboard. Nothing runs
 * unless the fragment is attached and its rich-text views exist. The title and body work happens
 * only when a draft is present.
 */
package com.evernote.ui;

import com.evernote.util.KeyboardUtils;
import android.view.View;
import android.widget.EditText;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.note.widget.NoteDetailTitleView;
import com.obnevio.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

class ShowChecklistRunnable implements Runnable {

    final NewNoteFragment fragment;

    ShowChecklistRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Returning early avoids touching the activity and views once the fragment is detached.
        if (!fragment.isAttachedToActivity()) {
            return;
        }
        if (fragment.richTextHelper.views == null) {
            NewNoteFragment.LOG.error("show() views not initialized, bailing", null);
            return;
        }
        // The toolbar is made visible even when there is no draft.
        fragment.richTextHelper.setToolbarVisible(true);

        if (fragment.draft != null) {
            NoteDetailTitleView titleView = fragment.titleView;
            titleView.setNoteTitle(String.format(
                    ((EvernoteFragmentActivity) fragment.mActivity).getString(R.string.todo_for_date),
                    DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(
                            System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)))));
            // The body is one empty to-do element inside a div, converted into the composer's
            // rich-text form.
            final String xhml = RichTextComposer.toRichText("<div><en-todo/></div>");
            NewNoteFragment.LOG.debug("startNewChecklist(): setRichText", null);
            fragment.composer.setRichText(xhml, null, fragment.draft.getDraftNote(), null);
            fragment.composer.requestEditorFocus();

            // Focus is looked up after requestEditorFocus, so the keyboard goes to the view that
            // actually took focus. If the focused view is not an EditText, no keyboard is shown.
            View focusView = fragment.composer.findFocus();
            if (focusView != null && focusView instanceof EditText) {
                // Keyboard failures are logged and swallowed, so the checklist is still set up.
                try {
                    KeyboardUtils.showKeyboardDelayed((EditText) focusView, 50);
                } catch (Exception e) {
                    NewNoteFragment.LOG.error("Failed to show the keyboard", e);
                }
            }
        }
    }
}
