/*
 * Lets sharing code reach the host activity and hide the progress indicator.
 */
package com.evernote.sharing.profile;

import android.app.Activity;

public interface ProfileSharingView {
    Activity getHostActivity();

    void hideProgress();
}
