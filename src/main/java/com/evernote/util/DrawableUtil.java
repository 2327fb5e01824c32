package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evernote.widget.BridgeNotification;
import com.evernote.widget.WidgetSettingsManager;
import com.evernote.widget.WidgetUtils;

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

    /**
     * A widget or shortcut intent that needs a signed-in account while none is signed in: the app
     * is started from its launcher entry instead (the sign-in screen), and true is returned so the
     * caller does not open the intent's own screen.
     */
    public static boolean redirectIfNeeded(Intent intent, android.app.Activity activity) {
        if (AccountUtils.accountManager().isLoggedIn()) {
            return false;
        }
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch == null) {
            return false;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(launch);
        return true;
    }

    /**
     * A widget's intent names its widget (WIDGET_ID) and may lack an account: the account the widget's settings show
     * is put into it, so the screen it opens (which reads the account from the intent) works in that account.
     */
    public static void prepareIntent(Intent intent, Context context) {
        if (intent == null) {
            return;
        }
        int widgetId = WidgetUtils.getAppWidgetId(intent);
        if (widgetId == -1 || AccountUtils.accountManager().getAccountFromIntent(intent) != null) {
            return;
        }
        BridgeNotification settings = WidgetSettingsManager.getSettings(context, widgetId);
        if (settings != null && settings.account != null) {
            AccountUtils.accountManager().putAccountInIntent(intent, settings.account);
        }
    }

    /** Settings that stand for a widget of a usable (active) account. */
    public static boolean isValidWidgetSettings(BridgeNotification settings) {
        return settings != null && settings.account != null && settings.account.isActive();
    }
}
