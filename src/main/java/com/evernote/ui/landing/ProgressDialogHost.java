package com.evernote.ui.landing;

/**
 * What the auth fragments read from the landing screen besides LandingHost: the bootstrap error kept from a failed
 * bootstrap request (to show once a fragment is ready), the comma-separated emails of accounts used before, and the
 * request of the registration URLs (a GET_REGISTRATION_URLS job of EvernoteService).
 */
public interface ProgressDialogHost {

    String getBootstrapError();

    String getUsedEmailList();

    void requestRegistrationUrls();
}
