package com.evernote.sharing.profile;

import android.app.Activity;

/**
 * Host which operates with a progress indicator.
 */
public interface ActivityProgressHost {

    void hideProgress();
    /**
     * The activity this host belongs to.
     */
    Activity getActivity();
}
