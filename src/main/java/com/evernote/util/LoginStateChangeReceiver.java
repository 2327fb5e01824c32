/*
 * Receives logout and login-result broadcasts and forwards them to LoginStateListener callbacks
 * kept in one static list. On logout, the current foreground activity, if there is one, is first
 * sent to MainActivity with a from-logout extra, and then listeners are told.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnevio.main.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collection;

public class LoginStateChangeReceiver extends BroadcastReceiver {
    /**
     * Shared by all receiver instances and guarded by the class monitor. Entries are held strongly
     * until removeListener, and a listener added twice is called twice.
     */
    private static final Collection<LoginStateListener> listeners = new ArrayList();

    public interface LoginStateListener {
        void onLoginResult(int status);

        void onLogout();
    }

    public static synchronized void addListener(LoginStateListener loginStateListener) {
        // The method is already static synchronized on this class, so this block re-enters the
        // same monitor and adds no further exclusion.
        synchronized (LoginStateChangeReceiver.class) {
            listeners.add(loginStateListener);
        }
    }

    public static synchronized void removeListener(LoginStateListener loginStateListener) {
        synchronized (LoginStateChangeReceiver.class) {
            listeners.remove(loginStateListener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals("com.obnevio.action.LOGOUT_DONE.V2")) {
            Activity activity = AccountUtils.visibility().getCurrentActivity();
            if (activity != null) {
                Intent intent2 = new Intent();
                intent2.setFlags(67108864);
                intent2.setClass(activity, MainActivity.class);
                intent2.putExtra("OPENED_FROM_LOGOUT", true);
                activity.startActivity(intent2);
            }
            synchronized (LoginStateChangeReceiver.class) {
                // Iterating over a copy lets a callback add or remove listeners on this thread
                // without a ConcurrentModificationException.
                for (LoginStateListener loginStateListener : new ArrayList<>(listeners)) {
                    loginStateListener.onLogout();
                }
            }
        } else if (action.equals("com.obnevio.action.LOGIN_RESULT") && intent.hasExtra("status")) {
            // A login result without a status extra is ignored, so the default 0 here is never
            // used.
            int status = intent.getIntExtra("status", 0);
            synchronized (LoginStateChangeReceiver.class) {
                for (LoginStateListener loginStateListener2 : new ArrayList<>(listeners)) {
                    loginStateListener2.onLoginResult(status);
                }
            }
        }
    }
}
