package com.evernote.ui.splash;

import android.graphics.Bitmap;

/**
 * The screen the splash image is shown on. SplashPresenter casts any callback to HomeActivity, so
 * only a HomeActivity may be passed.
 */
public interface SplashCallback {

    void showSplashImage(Bitmap bitmap);
}
