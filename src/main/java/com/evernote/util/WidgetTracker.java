package com.evernote.util;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.widget.BridgeNotification;
import com.evernote.widget.EvernoteMIUI2x2WidgetProvider;
import com.evernote.widget.EvernoteMIUI4x2WidgetProvider;
import com.evernote.widget.EvernoteWidgetProvider;

import logging2.Logger2;

/**
 * Reports the home-screen widgets to analytics: which widgets are placed, the launches and new
 * notes that come from them (intents with the "WIDGET_TYPE" extra) and their customizations.
 * As a receiver it gets ACTION_WIDGET_PINNED, the callback of a widget pin request.
 */
public class WidgetTracker extends BroadcastReceiver {

    private static final Logger2 LOG = Logger2.forClass(WidgetTracker.class);

    public static final String ACTION_WIDGET_PINNED = "com.obnevio.action.ACTION_WIDGET_PINNED";

    private static final String EXTRA_WIDGET_TYPE = "WIDGET_TYPE";

    private static final Class<?>[] PROVIDERS = {
            EvernoteWidgetProvider.class, EvernoteMIUI2x2WidgetProvider.class, EvernoteMIUI4x2WidgetProvider.class};

    /** Number of widgets found placed by the last trackWidgets, -1 before it has run. */
    public static volatile int trackingState = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_WIDGET_PINNED.equals(intent.getAction())) {
            LOG.debug("widget-analytics widget pinned", null);
            Tracker.trackEvent("widget", "pin_widget", "success");
        }
    }

    /** Counts the placed widgets of each provider and reports each kind that has any. */
    public static void trackWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        int total = 0;
        for (Class<?> provider : PROVIDERS) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            int count = ids == null ? 0 : ids.length;
            if (count > 0) {
                Tracker.trackEvent("widget", "widget_count", provider.getSimpleName(), (long) count);
            }
            total += count;
        }
        trackingState = total;
        LOG.debug("widget-analytics " + total + " widget(s) placed", null);
    }

    /** The app was launched; counted as a widget launch when the intent came from a widget. */
    public static void trackLaunch(Intent intent) {
        String type = widgetTypeOf(intent);
        if (type != null) {
            Tracker.trackEvent("widget", "launch_app", type);
        }
    }

    /** A widget's new-note button was used. */
    public static void trackWidgetIntent(Intent intent) {
        String type = widgetTypeOf(intent);
        if (type != null) {
            Tracker.trackEvent("widget", "new_note_action", type);
        }
    }

    /** A note was created from a widget. */
    public static void track(Intent intent) {
        String type = widgetTypeOf(intent);
        if (type != null) {
            Tracker.trackEvent("widget", "note_created", type);
        }
    }

    /**
     * The widget kind of the settings' widget (its provider's class name), or null when the
     * settings or the widget are unknown.
     */
    public static String getWidgetType(BridgeNotification settings) {
        if (settings == null) {
            return null;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(Evernote.getAppContext());
        AppWidgetProviderInfo info = manager == null ? null : manager.getAppWidgetInfo(settings.widgetId);
        if (info == null || info.provider == null) {
            return null;
        }
        String className = info.provider.getClassName();
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /** Reports each action bar slot whose icon was changed from the saved one. */
    public static void trackActionBarCustomized(boolean fromSettings, int[] savedIcons, int[] newIcons) {
        for (int i = 0; i < savedIcons.length && i < newIcons.length; i++) {
            if (savedIcons[i] != newIcons[i]) {
                Tracker.trackEvent("widget", fromSettings ? "customize_action_bar" : "action_bar_set",
                        "slot_" + i + "_icon_" + newIcons[i]);
            }
        }
    }

    public static void trackViewOptionChanged(int viewOption) {
        LOG.debug("widget-analytics view option changed to " + viewOption, null);
        Tracker.trackEvent("widget", "customize_list", "change_view_option_" + viewOption);
    }

    private static String widgetTypeOf(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_WIDGET_TYPE);
    }
}
