package splash;

import android.graphics.Bitmap;

/**
 * The screen SplashPresenter shows the splash image on.
 */
public interface SplashView {

    /** True for a bundled image (shown centred inside), false for one downloaded from the server. */
    void setCenterInside(boolean centerInside);

    void showSplashBitmap(Bitmap bitmap);
}
