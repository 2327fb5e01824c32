/*
 * Shared AppWidgetProvider behaviour for the app's widgets. Deleting widgets records one removal
 * event for each deleted id whose saved settings yield a widget type. Adding the first instance
 * and removing the last both call ChatItem.scheduleUpdate(context, false), and adding the first
 * instance also records that the user has added a widget.
 */
package com.evernote.widget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.evernote.AppPrefs;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.WidgetTracker;

import logging2.Logger2;

abstract class WidgetProviderBase extends AppWidgetProvider {
    protected static final Logger2 LOG = Logger2.forTag(WidgetProviderBase.class.getSimpleName());

    WidgetProviderBase() {
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        for (int appWidgetId : appWidgetIds) {
            // Settings are read per id at deletion time. Ids whose type cannot be resolved are
            // skipped without an event.
            BridgeNotification bridgeNotification = WidgetSettingsManager.getSettings(context, appWidgetId);
            String type = WidgetTracker.getWidgetType(bridgeNotification);
            if (type != null) {
                LOG.debug("widget-analytics onDeleted() - widget(s) has been deleted of type: "
                        + type, null);
                Tracker.trackEvent("widget", "remove_widget", type);
            }
        }
    }

    @Override
    public void onDisabled(Context context)
    {
        ChatItem.scheduleUpdate(context, false);
    }

    @Override
    public void onEnabled(Context context)
    {
        ChatItem.scheduleUpdate(context, false);

        // The preference is written only when it is not already true, so repeated enables leave it
        // unchanged.
        if (!(boolean) AppPrefs.widgetFleUserHasAddedWidget.getValue()) {
            AppPrefs.widgetFleUserHasAddedWidget.setValue(true);
        }
    }
}
