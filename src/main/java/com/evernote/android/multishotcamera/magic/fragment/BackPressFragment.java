package com.evernote.android.multishotcamera.magic.fragment;

/**
 * A fragment that may consume the back key before the camera activity handles it.
 */
public interface BackPressFragment {

    /**
     * @return true if the fragment handled the back press
     */
    boolean onBackPressed();
}
