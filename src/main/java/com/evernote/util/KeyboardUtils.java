package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard. It remembers when the app itself last asked for the keyboard
 * to go away, so that a keyboard that closes without such a request can be told apart as hidden
 * by the system.
 */
public final class KeyboardUtils {

    /** How long after an app's own hide request a closing keyboard counts as closed by the app. */
    private static final long OWN_HIDE_WINDOW_MS = 500L;

    private static volatile long lastHideRequest;

    private KeyboardUtils() {
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Hides the keyboard of the activity's focused view, or of its window when nothing has focus. */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        hideKeyboard(activity, target.getWindowToken(), 0);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        hideKeyboard(view.getContext(), view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        hideKeyboard(context, view.getWindowToken(), 0);
    }

    /** Hides the keyboard shown for the window with this token; flags as for InputMethodManager.hideSoftInputFromWindow. */
    public static boolean hideKeyboard(Context context, IBinder windowToken, int flags) {
        if (context == null || windowToken == null) {
            return false;
        }
        InputMethodManager imm = imm(context);
        if (imm == null) {
            return false;
        }
        lastHideRequest = SystemClock.elapsedRealtime();
        return imm.hideSoftInputFromWindow(windowToken, flags);
    }

    /** Hides the keyboard of the focused view; with clearFocus the view also gives up its focus. */
    public static void hideCurrentFocusKeyboard(Activity activity, boolean clearFocus) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            hideKeyboard(activity);
            return;
        }
        hideKeyboard(activity, focus.getWindowToken(), 0);
        if (clearFocus) {
            focus.clearFocus();
        }
    }

    /** Gives the view focus and opens the keyboard for it. */
    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = imm(context);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Like showKeyboard, after the delay in ms, so that the view can be laid out and attached first. */
    public static void showKeyboardDelayed(final View view, long delayMs) {
        if (view == null) {
            return;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(view.getContext(), view);
            }
        }, delayMs);
    }

    /** Lets the activity's window shrink above the keyboard instead of being covered by it. */
    public static void setAdjustResize(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** True when the keyboard went away although the app did not ask for that just before. */
    public static boolean isKeyboardHiddenBySystem() {
        return SystemClock.elapsedRealtime() - lastHideRequest > OWN_HIDE_WINDOW_MS;
    }

    /**
     * True while an app's own hide request is under way: restoring a selection then would open
     * the keyboard again.
     */
    public static boolean shouldSkipSelectionRestore() {
        return SystemClock.elapsedRealtime() - lastHideRequest <= OWN_HIDE_WINDOW_MS;
    }

    /** The id of the user's default input method, e.g. "com.example.ime/.Service". */
    public static String getDefaultInputMethod(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
    }
}
