package com.evernote.android.multishotcamera.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Sizes of the system bars, dp conversion, colour blending, and a hook for a view's first
 * measure.
 */
public final class ViewUtil {

    /** Told once the view has a size. */
    public interface MeasureMeantCallback {
        void onMeasured(View view, int width, int height);
    }

    private ViewUtil() {
    }

    public static int dpToPixels(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** The navigation bar height in pixels, for portrait or for landscape; 0 when the platform does not tell. */
    public static int getNavBarHeight(Context context, boolean portrait) {
        Resources res = context.getResources();
        int id = res.getIdentifier(portrait ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** ratio of color1 mixed with the rest of color2, channel by channel: 1 gives color1, 0 gives color2. */
    public static int blendColors(int color1, int color2, float ratio) {
        float inverse = 1f - ratio;
        int a = Math.round(Color.alpha(color1) * ratio + Color.alpha(color2) * inverse);
        int r = Math.round(Color.red(color1) * ratio + Color.red(color2) * inverse);
        int g = Math.round(Color.green(color1) * ratio + Color.green(color2) * inverse);
        int b = Math.round(Color.blue(color1) * ratio + Color.blue(color2) * inverse);
        return Color.argb(a, r, g, b);
    }

    /**
     * Calls back with the view's size: at once when it has been measured already, else after its
     * first layout pass.
     */
    public static void waitForFirstMeasureMent(final View view, final MeasureMeantCallback callback) {
        if (view.getWidth() > 0 || view.getHeight() > 0) {
            callback.onMeasured(view, view.getWidth(), view.getHeight());
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() <= 0 && view.getHeight() <= 0) {
                    return;
                }
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onMeasured(view, view.getWidth(), view.getHeight());
            }
        });
    }
}
