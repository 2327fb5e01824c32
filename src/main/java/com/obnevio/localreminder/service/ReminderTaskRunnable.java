package com.obnevio.localreminder.service;

import android.content.ContextWrapper;

import com.obnevio.localreminder.model.TaskLocalReminderWrapper;



/**
 * Runs the job selected by kind (only kind 0 has one). The types of target and context must match
 * the kind, or the casts fail.
 */
public final class ReminderTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object context;

    public ReminderTaskRunnable(Object target, ContextWrapper context, int kind) {
        this.kind = kind;
        this.target = target;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // kind 0: target is a TaskLocalReminderWrapper and context is the action service.
                TaskLocalReminderActionService.Companion.convertFromNotification((TaskLocalReminderWrapper) target, (TaskLocalReminderActionService) this.context);
                return;
        }
    }
}
