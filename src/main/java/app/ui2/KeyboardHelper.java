/*
 * Hides or shows the soft keyboard through the input method service. Each request first submits
 * its KeyboardState to a shared debouncer and then calls the manager. Any exception is logged and
 * swallowed, so callers never see a failure.
 */
package app.ui2;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import logging2.Logger2;
import throttle.Debouncer;

public class KeyboardHelper  {

    protected static final Logger2 logger = Logger2.forTag(KeyboardHelper.class.getSimpleName());

    /**
     * One debouncer, built with 500L, is shared by both methods. The state is submitted before the
     * manager call, so it is recorded even if that call then throws.
     */
    protected static final Debouncer<KeyboardState> stateThrottle = new Debouncer<KeyboardState>(500L) {};

    public static void hideKeyboard(@NonNull Context context, @NonNull View editText) {
        // The token is read before the try, so a failure there is not caught by it.
        IBinder editTextToken = editText.getWindowToken();
        try {
            logger.debug("hideKeyboardWithToken()",null);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            stateThrottle.submit(KeyboardState.HIDDEN_KEYBOARD);
            imm.hideSoftInputFromWindow(editTextToken, 0);
        } catch (Exception e) {
            logger.error("hideKeyboardWithToken(): Failed."+e,null);
        }
    }

    @SuppressWarnings("unused")
    public static void showKeyboard(@NonNull Context context, View editText) {
        try {
            // A null view skips the focus request but is still passed to showSoftInput. A view
            // that already has focus is left as is.
            if (editText != null) {
                if (!editText.hasFocus())
                    editText.requestFocus();
            }
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            stateThrottle.submit(KeyboardState.SHOWN_KEYBOARD);
            imm.showSoftInput(editText, 0);
        } catch (Exception e) {
            logger.error("showKeyboard(): Failed."+e,null);
        }
    }

    public enum KeyboardState { NONE, SHOWN_KEYBOARD, HIDDEN_KEYBOARD }
}
