package device;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.evernote.ui.helper.DisplayUtils;

/**
 * The device's screen as the camera screens and popups lay themselves out by it.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /** A tablet: the smallest screen side is 600 dp or more (DisplayUtils.isTablet). */
    public static boolean isTablet(@NonNull Context context) {
        return DisplayUtils.isTablet(context);
    }

    public static boolean isPortrait(@NonNull Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** True while the screen is held horizontally (landscape). */
    public static boolean isHorizontal() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * @param real true for the whole display, system bars included; false for the area the app
     *             gets
     * @return the size in pixels
     */
    @NonNull
    public static Size getScreenSize(@NonNull Context context, boolean real) {
        DisplayMetrics metrics;
        if (real) {
            metrics = new DisplayMetrics();
            defaultDisplay(context).getRealMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    /** The display's rotation from its natural orientation, in degrees (0, 90, 180 or 270). */
    public static int getDisplayRotation(@NonNull Context context) {
        return defaultDisplay(context).getRotation() * 90;
    }

    private static Display defaultDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
}
