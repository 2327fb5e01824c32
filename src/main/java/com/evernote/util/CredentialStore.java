/*
 * Declares what a credential store must offer: cookies, primary, secondary, refresh, upload and
 * sync tokens, the server host, the user id and indexed string values, plus login state and
 * storing or clearing credentials. Every method except clearStoredCredentials, getLocalToken and
 * getSyncToken declares FileNotFoundException, so callers must handle storage that cannot be read
 * or written.
 */
package com.evernote.util;

import android.content.Context;

import com.evernote.client.Account2;

import java.io.FileNotFoundException;

public interface CredentialStore {

    void clearStoredCredentials(Context context);

    String getCookie(boolean flag) throws FileNotFoundException;

    String getLocalToken();

    String getPrimaryToken(boolean flag) throws FileNotFoundException;

    String getRefreshToken() throws FileNotFoundException;

    String getSecondaryToken(int index, boolean flag) throws FileNotFoundException;

    String getServerHost(Context context) throws FileNotFoundException;

    String getStringPref(int index) throws FileNotFoundException;

    String getStringValue(int index) throws FileNotFoundException;

    String getStringValueOrDefault(int index, boolean flag) throws FileNotFoundException;

    String getSyncToken(Context context);

    String getToken() throws FileNotFoundException;

    String getTokenFor(String key, boolean flag) throws FileNotFoundException;

    String getUploadToken() throws FileNotFoundException;

    String getUserId() throws FileNotFoundException;

    boolean isLoggedIn() throws FileNotFoundException;

    void storeCredentials(boolean flag, Account2 account) throws FileNotFoundException;
}
