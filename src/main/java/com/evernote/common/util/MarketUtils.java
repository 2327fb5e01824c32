package com.evernote.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opens the app store on the pages of this app, and reads what is installed.
 */
public class MarketUtils {

    /**
     * The store this build is published to: Google Play.
     */
    public static final int DEFAULT_MARKET = 0;

    public static int marketType = DEFAULT_MARKET;

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /**
     * Apps with a store page. The widget ships inside this app, so both are this app's page.
     */
    public enum MarketStore {
        EVERNOTE,
        EVERNOTE_WIDGET;

        public String getPackageName(Context context) {
            return context.getPackageName();
        }
    }

    private static Intent marketIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Intent detailsIntent(String packageName) {
        return marketIntent(Uri.parse("market://details?id=" + packageName));
    }

    private static boolean canHandle(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Opens the store page of the app; with no store app, its web page.
     */
    public static void openInMarket(Context context, MarketStore app) {
        String packageName = app.getPackageName(context);
        try {
            context.startActivity(detailsIntent(packageName));
        } catch (ActivityNotFoundException e) {
            context.startActivity(marketIntent(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Opens the store page of this app, to update it.
     */
    public static void openMarket(Context context) {
        openInMarket(context, MarketStore.EVERNOTE);
    }

    public static void openMarketPage(Context context) {
        openMarket(context);
    }

    /**
     * The intent that opens the app's store page to rate it, or null when no store app can.
     */
    public static Intent getRateAppIntent(Context context, MarketStore app) {
        Intent intent = detailsIntent(app.getPackageName(context));
        return canHandle(context, intent) ? intent : null;
    }

    /**
     * The intent that searches the store, or null when no store app can.
     */
    public static Intent getSearchIntent(Context context, String query) {
        Intent intent = marketIntent(Uri.parse("market://search?q=" + Uri.encode(query)));
        return canHandle(context, intent) ? intent : null;
    }

    /**
     * The installed version code of the app, or -1 when it is not installed.
     */
    public static int getVersionCode(Context context, MarketStore app) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(app.getPackageName(context), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasPlayStore(Context context) {
        return isPackageInstalled(context, PLAY_STORE_PACKAGE);
    }
}
