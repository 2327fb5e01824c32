/*
 * Keeps an auth token and a refresh token on a lazily created, unlocked singleton, along with an
 * initialized flag. The flag is static, so setInitialized through any instance changes what every
 * instance reports, while the tokens belong to each instance and start null.
 */
package com.evernote.client;

import logging2.Logger2;

public class SessionState {
    protected static SessionState instance = null;
    protected static boolean initialized = false;

    static {
        Logger2.forTag(SessionState.class.getSimpleName());
    }

    protected String authToken;
    protected String refreshToken;

    public static SessionState getInstance() {
        if (instance == null) {
            instance = new SessionState();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setInitialized(boolean initialized) {
        SessionState.initialized = initialized;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
