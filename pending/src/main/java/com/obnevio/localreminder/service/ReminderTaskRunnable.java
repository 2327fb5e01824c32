package com.obnevio.localreminder.service;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.obnevio.localreminder.model.TaskLocalReminderWrapper;

import io.sentry.android.core.performance.e_2;

import java.util.Objects;

/**
 * One Runnable type for two jobs, selected by kind. The types of target and context must match the
 * kind, or the casts fail.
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
                TaskLocalReminderActionService.convertFromNotification((TaskLocalReminderWrapper) target, (TaskLocalReminderActionService) this.context);
                return;
            default:
                e_2 performance = (e_2) target;
                Application application = (Application) this.context;
                io.sentry.util.a_2 sentryHelper = e_2.p;
                Objects.requireNonNull(performance);
                // The call is posted to the main looper, so it runs later on the main thread
                // whatever thread called run().
                new Handler(Looper.getMainLooper()).post(() -> e_2.a(performance, application));
                return;
        }
    }
}
