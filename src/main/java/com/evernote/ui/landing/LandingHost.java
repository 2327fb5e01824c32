/*
 * Contract that a landing activity implements so its auth fragments can request login, logout and
 * password reset. Through it the fragments can also show or hide the shared progress dialog,
 * switch fragments by tag, track the current fragment, and read bootstrap data, device emails and
 * the Google API client.
 */
package com.evernote.ui.landing;

import com.evernote.client.EvernoteSession;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Methods to allow the presenter fragments to communicate with the presenter
 * activities
 */
public interface LandingHost {

    void resetPasswordAction(String email, String userName);

    void loginAction(EvernoteSession.LoginCredentials credentials);

    void logoutAction();

    void hideGenericProgressDialog();

    void showGenericProgressDialog();

    boolean showFragment(String tag);

    String getLoginTag();

    String getRegistrationTag();

    BaseAuthFragment getCurrentFragment();

    void setCurrentFragment(BaseAuthFragment frag);

    void exitActivityOnSuccessfulLogin();

    boolean showErrorIfNoNetwork(int stringResId);

    GoogleApiClient getGoogleApiClient();

    void getBootstrapInfo();

    String getDeviceEmailList();

    boolean hasValidBootstrapInfo();

    boolean launchResetPasswordWebActivity(String username, String email, int requestCode);
}
