package com.evernote.ui.splash;

/**
 * Empty marker type. SplashPresenter casts any callback to HomeActivity, so only a HomeActivity
 * may be passed.
 */
public interface SplashCallback {
}
