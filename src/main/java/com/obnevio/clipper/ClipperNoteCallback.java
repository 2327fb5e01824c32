package com.obnevio.clipper;

import android.view.View;
import android.widget.TextView;

import com.evernote.clipper.ClipDraftThread;
import com.obnevio.R;

/**
 * Keeps the activity and the clipped text (the URL). When the clip's note is saved, the result line
 * takes the clip button's place for a moment, then the idle state comes back.
 */
public final class ClipperNoteCallback implements ClipDraftThread.ClipNoteCallback {
    public final ClipperNoteActivity activity;
    public final String text;

    public ClipperNoteCallback(ClipperNoteActivity clipperNoteActivity, String str) {
        this.activity = clipperNoteActivity;
        this.text = str;
    }

    @Override
    public void onFinishManualNote(String guid, boolean isSuccess) {
        // Runs on the clip thread's handler; a closed screen has nothing left to show.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        TextView result = activity.findViewById(R.id.clipper_result);
        result.setText(isSuccess && guid != null ? R.string.clipper_save_success : R.string.clipper_url_error);
        result.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.btn_clipper).setVisibility(View.GONE);
        result.postDelayed(new ClipperDispatchRunnable(activity, 0), 2000);
    }
}
