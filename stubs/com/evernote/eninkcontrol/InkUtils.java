// Stand-in for the ink control's InkUtils (com.evernote.eninkcontrol): whether the ink editor is on
// for an account, and the account's resource URIs that an ink note's attachments are known by (the
// app's own ProviderContract URIs: a note's resource by its hash, a resource by its guid).
package com.evernote.eninkcontrol;

import android.net.Uri;

import com.evernote.eninkcontrol.config.InkFeatureToggle;
import com.evernote.publicinterface.ProviderContract;

public final class InkUtils {

    private InkUtils() {
    }

    /** The ink toggle is kept for the whole app, so every account gets the same answer. */
    public static boolean isEnabledFor(Object account) {
        return InkFeatureToggle.isEnabled();
    }

    /** {@code user/<id>/(notes|linkednotes)/<note guid>/resources/<hash hex>}. */
    public static Uri resourceUri(int userId, boolean linked, String noteGuid, String hashHex) {
        return ProviderContract.ResourceUriBuilder.build(userId, linked, noteGuid, hashHex);
    }

    /** {@code user/<id>/(resources|linkedresources)/<resource guid>}. */
    public static Uri resourceFileUri(int userId, boolean linked, String resourceGuid) {
        return ProviderContract.ResourceUriBuilder.build(userId, linked, resourceGuid);
    }
}
