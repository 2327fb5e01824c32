/*
 * Controls a TextView banner that says the note was created in another app. setState records the
 * note's content class, and showIfCreatedElsewhere uses it to show or hide the banner. Showing
 * does nothing until setTextView has supplied a view. Hiding goes through one Runnable bound to a
 * main-looper Handler.
 */
package com.evernote.ui.note;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import broadcast.ContentClass;
import com.obnevio.R;

import java.util.Objects;

public class NoteBannerController {
    protected TextView textView;

    private final Runnable hideRunnable;
    private final Handler handler;
    private ContentClass state;

    public NoteBannerController() {
        handler = new Handler(Looper.getMainLooper());
        state = ContentClass.EMPTY;
        hideRunnable = new Runnable(){
            @Override
            public final void run() {
                textView.setVisibility(View.GONE);
            }
        };

    }

    public void hideImmediately() {
        // Removes any queued run of hideRunnable from the handler, then hides the view at once on
        // the calling thread.
        handler.removeCallbacks(hideRunnable);
        hideRunnable.run();
    }

    public void setTextView(TextView textview) {
        textView = textview;
    }

    public void setState(@NonNull ContentClass contentclass) {
        state = contentclass;
    }

    public boolean showIfCreatedElsewhere(boolean flag) {
        if(textView == null) {
            return false;
        }
        // The banner shows only when flag is true and the state is neither blank, WEB_CLIP nor
        // POST_WEB_CLIP. Every other case hides the view and returns false; for example, a
        // WEB_CLIP state with flag true does.
        if(flag && !state.isBlank()) {
            ContentClass contentclass = state;
            boolean flag1;
            if(contentclass.equals(ContentClass.WEB_CLIP) || contentclass.equals(ContentClass.POST_WEB_CLIP))
                flag1 = true;
            else
                flag1 = false;
            if(!flag1) {
                TextView textview = textView;
                Objects.requireNonNull(state);
                textview.setText(R.string.note_created_in_other_app);
                textView.setVisibility(View.VISIBLE);
                return true;
            }
        }
        textView.setVisibility(View.GONE);
        return false;
    }
}
