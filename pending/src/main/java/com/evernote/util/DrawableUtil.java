package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evernote.widget.BridgeNotification;
import com.evernote.widget.WidgetSettingsManager;

/**
 * Helpers of the home-screen widgets and the screens they open.
 */
public class DrawableUtil {

    /**
     * Reads the stored widget settings into WidgetSettingsManager's cache; called on the startup
     * background thread so the widgets' first reads do not go to disk.
     */
    public static void preload(Context context) {
        WidgetSettingsManager.getAllSettings(context);
    }

    public static Drawable getAppIcon(Context context) {
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }

    /** The notebook a widget's intent saves into: its linked notebook, else its notebook. */
    public static String getNotebookGuid(Intent intent) {
        String guid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
        return TextUtils.isEmpty(guid) ? intent.getStringExtra("NOTEBOOK_GUID") : guid;
    }

    /** Settings that stand for a widget of a usable (active) account. */
    public static boolean isValidWidgetSettings(BridgeNotification settings) {
        return settings != null && settings.account != null && settings.account.isActive();
    }
}
