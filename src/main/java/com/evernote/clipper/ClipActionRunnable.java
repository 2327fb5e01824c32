/*
 * Runnable that performs one of two deferred actions, chosen by kind. Kind 0 finishes a
 * ClipActivity held in target, first relaunching the app when argument is Boolean.TRUE. Any other
 * kind passes argument as a String to a Sentry PersistingScopeObserver held in target. Target and
 * argument are cast only when run executes, so a wrong pair fails there with a ClassCastException.
 */
package com.evernote.clipper;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.ui.BetterFragmentActivity;

import java.util.Objects;

public final class ClipActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ClipActionRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                BetterFragmentActivity activity = (ClipActivity) target;
                Boolean relaunch = (Boolean) argument;
                // A null target throws here, before any relaunch is started.
                Objects.requireNonNull(activity);
                // A null or FALSE argument skips the relaunch; using equals avoids unboxing a null
                // Boolean.
                if (Boolean.TRUE.equals(relaunch)) {
                    // Restart the app through its launcher intent
                    Context context = Evernote.getAppContext();
                    context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
                }
                activity.finish();
                return;
            }
            default:
                // persists the scope's transaction name (PersistingScopeObserver's setTransaction lambda)
                ((io.sentry.cache.PersistingScopeObserver) target).setTransaction((String) argument);
                return;
        }
    }
}
