package com.evernote.util;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * A user name or email address as typed into a sign-in form, made ready for a lookup: surrounding
 * blanks removed, and an email address (it holds an '@') lower-cased, as the service matches
 * addresses regardless of case.
 */
public final class EmailUtils {

    private EmailUtils() {
    }

    @Nullable
    public static String normalize(@Nullable String usernameOrEmail) {
        if (usernameOrEmail == null) {
            return null;
        }
        String trimmed = CredentialUtils.encode(usernameOrEmail.trim());
        return trimmed.indexOf('@') >= 0 ? trimmed.toLowerCase(Locale.ROOT) : trimmed;
    }
}
