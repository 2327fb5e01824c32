package com.evernote.ui.landing;

import android.content.Intent;

/**
 * Takes the result of a login request (the broadcast LOGIN_RESULT that LandingActivity's receiver hands on to the
 * current auth fragment). Returns true when it handled the result.
 */
public interface LoginResultHandler {

    boolean handleLoginResult(Intent intent);
}
