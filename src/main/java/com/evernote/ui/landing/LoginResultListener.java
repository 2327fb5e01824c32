package com.evernote.ui.landing;

import android.content.Intent;

/**
 * Takes the results of a registration and of the registration-URL request. Each returns true when it handled the
 * result.
 */
public interface LoginResultListener {

    boolean handleRegistrationResult(Intent intent);

    boolean handleRegistrationUrlsResult(Intent intent);
}
