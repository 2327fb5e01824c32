package com.evernote.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.clj.fastble.utils.GeneralUtils;

import logging2.Logger2;

/**
 * The list widgets' periodic refresh (WidgetProviderBase: when the first widget is added and the last removed):
 * while any list widget stands, an inexact alarm every half hour has EvernoteWidgetListService reload their rows,
 * so that the relative dates of the rows stay true; without widgets the alarm is cancelled.
 */
class ChatItem {

    static final String ACTION_SCHEDULED_UPDATE = "com.evernote.widget.ACTION_SCHEDULED_UPDATE";

    private static final Logger2 LOG = Logger2.forClass(ChatItem.class);

    private ChatItem() {
    }

    /** Sets or cancels the refresh alarm after the widgets changed; updateNow also reloads the rows at once. */
    static void scheduleUpdate(Context context, boolean updateNow) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        if (alarmManager == null || widgetManager == null) {
            LOG.warn("scheduleUpdate - no alarm or widget manager", null);
            return;
        }
        Intent intent = new Intent(context, EvernoteWidgetListProvider.class).setAction(ACTION_SCHEDULED_UPDATE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_UPDATE_CURRENT, false));
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, EvernoteWidgetListProvider.class));
        if (ids == null || ids.length == 0) {
            LOG.debug("scheduleUpdate - no list widgets, refresh cancelled", null);
            alarmManager.cancel(pendingIntent);
            return;
        }
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        if (updateNow) {
            requestUpdate();
        }
    }

    /** Has every list widget reload its rows. */
    static void requestUpdate() {
        EvernoteWidgetListService.dispatch(new Intent(Intent.ACTION_RUN)
                .putExtra("CAUSE_OF_UPDATE", ACTION_SCHEDULED_UPDATE)
                .putExtra("EXTRA_NOTIFY_DATA_CHANGED", true));
    }
}
