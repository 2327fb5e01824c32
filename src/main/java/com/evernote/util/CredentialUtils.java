package com.evernote.util;

import androidx.annotation.Nullable;

import java.text.Normalizer;

/**
 * Sign-in credentials as the user store compares them: Unicode text in composed form (NFC), so a
 * name or password typed with combining accents on one keyboard matches the one set on another.
 */
public final class CredentialUtils {

    private CredentialUtils() {
    }

    /** The credential in NFC form; null stays null. */
    @Nullable
    public static String encode(@Nullable String credential) {
        if (credential == null) {
            return null;
        }
        return Normalizer.isNormalized(credential, Normalizer.Form.NFC)
                ? credential
                : Normalizer.normalize(credential, Normalizer.Form.NFC);
    }
}
