/*
 * Decides whether the device counts as a tablet from screen metrics and layout size, with Google
 * TV always counting. isTablet rejects a screen whose longest pixel side is short for its density
 * or whose diagonal is under 6.5 inches, then requires a large or xlarge layout. All checks except
 * isGoogleTv read the application context from Evernote.getAppContext.
 */
package com.evernote.util;

import logging2.Logger2;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.evernote.Evernote;

public class TabletUtils {

    protected final static Logger2 LOG = Logger2.forClass(TabletUtils.class);

    /**
     * Divides pixels by dots per inch on each axis: 1200x1920 at 224 dpi gives about 5.4 and 8.6
     * inches, a diagonal near 10.1. NaN is returned if the calculation throws.
     */
    protected static double getScreenDiagonalInches(DisplayMetrics metrics) {
        double screenDiagonalInches = Double.NaN;
        try {
            float yInches = metrics.heightPixels / metrics.ydpi;
            float xInches = metrics.widthPixels / metrics.xdpi;
            screenDiagonalInches = Math.sqrt(Math.pow(yInches, 2) + Math.pow(xInches, 2));
        } catch (Exception ex) {
            LOG.error("isTablet() - error calculating physical size", ex);
        }
        return screenDiagonalInches;
    }

    public static boolean isLargeScreenLayout() {
        // True only for the large bucket; xlarge screens return false here.
        return (Evernote.getAppContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isGoogleTv(Context context) {
        boolean isGoogleTV = context.getPackageManager().hasSystemFeature("com.google.android.tv");
        if (isGoogleTV) {
            LOG.debug("isGoogleTV() - It's a Google TV!", null);
        }
        return isGoogleTV;
    }

    public static boolean isTablet() {

        Context context = Evernote.getAppContext();
        final int layoutSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int density = metrics.densityDpi;
        boolean result = false;

        /*
         * A Google TV counts as a tablet. Otherwise the pixel count, density, physical size and layout size all have
         * to qualify.
         */
        if (isGoogleTv(context)) {
            return true;
        }

        // 1280x800 at xhigh density stops at the 1600 check; at mdpi it passes, measures about 9.4
        // inches and, with an xlarge layout, is a tablet. A NaN diagonal compares false with 6.5
        // and passes.
        final int dimension = Math.max(metrics.heightPixels, metrics.widthPixels);
        if (dimension < 800) {
            // not a tablet
        } else if (dimension < 1200 && metrics.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
            // not a tablet
        } else if (dimension < 1600 && metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
            // not a tablet
        } else if (getScreenDiagonalInches(metrics) < 6.5) {
            // screen is physically too small, not a tablet
        } else if (layoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE
                || layoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // large or xlarge layout with enough pixels and physical size: a tablet
            result = true;
        }
        return result;
    }
}
