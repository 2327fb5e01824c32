/*
 * Paywall result handler for launching a task from a note. A passed check only records a tracking
 * event. A failed check opens the task detail screen, with a fresh random task id and the note's
 * extras, but only when the fragment still has a context.
 */
package com.evernote.ui.note;

import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.task.paywall.PayWallChecker;
import com.evernote.task.ui.activity.TaskDetailActivity;
import com.obnevio.task.calendar.helper.TaskCalendarLauncher;
import com.obnevio.task.calendar.helper.TaskExtKt;


public final class TaskLaunchPaywallCallback implements PayWallChecker.PayWallCallback {

    public final CeNoteFragment fragment;

    public TaskLaunchPaywallCallback(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(boolean passed) {
        CeNoteFragment fragment = this.fragment;
        if (passed) {
            Tracker.trackEvent("task", "paywall", "related_note_show", null);
        } else {
            Context context = fragment.getContext();
            TaskCalendarLauncher launcher = TaskCalendarLauncher.INSTANCE;
            if (context != null) {
                Throwable failure = null;
                // Any Throwable from building or starting the intent is caught and logged as a UI
                // error with its message, so a failed launch does not propagate to the paywall
                // caller.
                try {
                    Intent intent = new Intent(context, TaskDetailActivity.class);
                    intent.putExtra("extra_redirect_from", 5);
                    intent.putExtra("extra_task_guid", Evernote.randomUuid());
                    // The fragment adds its note-specific extras to the intent before it is
                    // started.
                    CeNoteFragment.putNoteExtras(fragment, intent);
                    context.startActivity(intent);
                } catch (Throwable t) {
                    failure = t;
                }
                if (failure != null) {
                    TaskExtKt.logUiError("launchTaskFromNote onFailure for " + failure.getMessage(), null);
                }
            }
        }
    }
}
