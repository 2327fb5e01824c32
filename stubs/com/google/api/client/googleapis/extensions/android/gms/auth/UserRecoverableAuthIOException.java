// Stand-in for google-api-client-android's recoverable auth failure (com.google.api.client.googleapis.extensions
// .android.gms.auth, not served; a sign-in service): an IOException that a user's consent could resolve.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {

    public UserRecoverableAuthIOException(String message) {
        super(message);
    }
}
