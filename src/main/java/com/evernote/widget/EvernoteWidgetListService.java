package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.evernote.android.service.EvernoteJobIntentService;
import com.obnevio.R;

import logging3.Timber;

/**
 * Runs the list widgets' updates off the widget host's binder thread (job id in ServiceIdMap). Work
 * intents carry "CAUSE_OF_UPDATE", "WIDGET_ID" (none: every list widget), and the flags
 * "EXTRA_BUTTON_UPDATE" (redraw the widget's frame through the provider that owns it) and
 * "EXTRA_NOTIFY_DATA_CHANGED" (the list's factory reloads its rows). The factories keep each widget's
 * last load state in a TransientInfo.
 */
public class EvernoteWidgetListService extends EvernoteJobIntentService {

    /** A widget's last list load: failed, or found no notes. Guarded by its own lock. */
    public static class TransientInfo {
        public boolean error;
        public boolean empty;
    }

    private static final SparseArray<TransientInfo> TRANSIENT_INFOS = new SparseArray<>();

    public static TransientInfo getTransientInfo(int widgetId) {
        synchronized (TRANSIENT_INFOS) {
            TransientInfo info = TRANSIENT_INFOS.get(widgetId);
            if (info == null) {
                info = new TransientInfo();
                TRANSIENT_INFOS.put(widgetId, info);
            }
            return info;
        }
    }

    public static void dispatch(Intent intent) {
        EvernoteJobIntentService.JobEnqueuer.enqueue(EvernoteWidgetListService.class, intent);
    }

    /** The app left the foreground: the list widgets reload, so they show what was changed in it. */
    public static void onAppBackgrounded() {
        dispatch(new Intent(Intent.ACTION_RUN)
                .putExtra("CAUSE_OF_UPDATE", "ACTION_APP_BACKGROUNDED")
                .putExtra("EXTRA_NOTIFY_DATA_CHANGED", true));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        int widgetId = intent.getIntExtra("WIDGET_ID", AppWidgetManager.INVALID_APPWIDGET_ID);
        String cause = intent.getStringExtra("CAUSE_OF_UPDATE");
        Timber.log(3, null, null, "widget list update " + cause + " for " + widgetId);
        int[] widgetIds = widgetId != AppWidgetManager.INVALID_APPWIDGET_ID
                ? new int[]{widgetId}
                : manager.getAppWidgetIds(new ComponentName(this, "com.evernote.widget.EvernoteWidgetListProvider"));
        if (intent.getBooleanExtra("EXTRA_BUTTON_UPDATE", false)) {
            for (int id : widgetIds) {
                AppWidgetProviderInfo info = manager.getAppWidgetInfo(id);
                if (info != null) {
                    sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                            .setComponent(info.provider)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
                }
            }
        }
        if (intent.getBooleanExtra("EXTRA_NOTIFY_DATA_CHANGED", false)) {
            manager.notifyAppWidgetViewDataChanged(widgetIds, R.id.widget_list);
        }
    }
}
