package com.evernote.ui.landing;

import android.content.Intent;

/**
 * Takes the result of a password reset request. Returns true when it handled the result.
 */
public interface ResetPasswordResultHandler {

    boolean handleResetPasswordResult(Intent intent);
}
