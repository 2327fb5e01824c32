/*
 * Forwards an activity result to one of two static handlers picked by kind: 0 goes to
 * AIMediaNoteFragment.onTemplateResult, and every other value goes to
 * EventDetailActivity.onReminderTypeResult. The result is cast to ActivityResult, so anything else
 * throws ClassCastException.
 */
package com.obnevio.peltelio.note;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.obnevio.task.calendar.EventDetailActivity;

public final class ActivityResultDispatcher implements ActivityResultCallback {
    public final int kind;
    public final Object target;

    public ActivityResultDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (kind) {
            case 0:
                AIMediaNoteFragment.onTemplateResult((AIMediaNoteFragment) target, (ActivityResult) result);
                break;
            default:
                EventDetailActivity.onReminderTypeResult((EventDetailActivity) target, (ActivityResult) result);
        }
    }
}
