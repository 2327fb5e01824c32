/*
 * Shows or hides a text view that says the note was made in another app. The result depends on the
 * stored note source and on a flag passed by the caller. Call setTextView before updateVisibility
 * or hide.
 */
package com.evernote.ui.note;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.publicinterface.sources.NoteSource;
import com.obnevio.R;

public class NoteSourceBanner {
    /**
     * Bound to the main looper, so queued callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected TextView textView;
    private NoteSource source = NoteSource.NONE;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Sets the view to 8, View.GONE.
            NoteSourceBanner.this.textView.setVisibility(8);
        }
    };

    public void hide() {
        // Drops any queued hide before hiding straight away, so a late run of the hide task does
        // not repeat it.
        this.handler.removeCallbacks(this.hideRunnable);
        this.hideRunnable.run();
    }

    public void setTextView(TextView view) {
        this.textView = view;
    }

    public void setSource(@NonNull NoteSource newSource) {
        this.source = newSource;
    }

    public boolean updateVisibility(boolean createdInEvernote) {
        // Returns false with no view yet, and changes nothing.
        if (this.textView == null) {
            return false;
        }
        // For example, with the flag true and the source EMAIL the banner is hidden and false is
        // returned.
        boolean wasReadOnly = createdInEvernote && !this.source.isEvernote()
                && !(this.source.equals(NoteSource.WEB_CLIPPER) || this.source.equals(NoteSource.EMAIL));
        if (wasReadOnly) {
            TextView textView = this.textView;
            textView.setText(R.string.note_created_in_other_app);
            // Sets the view to 0, View.VISIBLE.
            this.textView.setVisibility(0);
            return true;
        }
        this.textView.setVisibility(8);
        return false;
    }
}
