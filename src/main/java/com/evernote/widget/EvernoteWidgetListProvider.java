package com.evernote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.clj.fastble.utils.GeneralUtils;
import com.obnevio.R;

/**
 * The list widget (its settings: Widget4x2SettingsActivity, BridgeNotification): its frame holds the note list of
 * R.id.widget_list, whose rows EvernoteWidgetListViewsService serves (EvernoteWidgetListFactory). A tap on a row
 * comes back here with the row's intent (EXTRA_ORIGINAL_INTENT, the note to open), which is started; so does the
 * periodic refresh alarm (ChatItem.scheduleUpdate).
 */
public class EvernoteWidgetListProvider extends WidgetProviderBase {

    static final String ACTION_LIST_ITEM_CLICK = "com.evernote.widget.ACTION_LIST_ITEM_CLICK";
    static final String EXTRA_ORIGINAL_INTENT = "EXTRA_ORIGINAL_INTENT";
    private static final String EXTRA_CLICK_TOKEN = "EXTRA_CLICK_TOKEN";
    private static final String ACTION_CLICK_TOKEN = "com.evernote.widget.ACTION_CLICK_TOKEN";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            BridgeNotification settings = WidgetSettingsManager.getSettings(context, appWidgetId);
            if (settings == null) {
                // A widget not set up yet shows the default list of the active account.
                settings = new BridgeNotification(context, appWidgetId, 3, 13);
            }
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_list_layout);
            updateWidgetViews(context, views, settings);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            WidgetSettingsManager.deleteSettings(context, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_LIST_ITEM_CLICK.equals(intent.getAction())) {
            PendingIntent token = intent.getParcelableExtra(EXTRA_CLICK_TOKEN);
            if (token == null || !token.equals(clickToken(context))) {
                LOG.warn("list item click not from this widget's template", null);
                return;
            }
            Intent original = intent.getParcelableExtra(EXTRA_ORIGINAL_INTENT);
            if (original == null) {
                LOG.warn("list item click without the note's intent", null);
                return;
            }
            original.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(original);
            return;
        }
        if (ChatItem.ACTION_SCHEDULED_UPDATE.equals(intent.getAction())) {
            ChatItem.requestUpdate();
            return;
        }
        super.onReceive(context, intent);
    }

    /**
     * Sets the widget's list on the frame: the adapter service with the widget id and the list (type and key) the
     * settings name, the template that brings row taps back here, and the background of the bar style (theme 1 is
     * dark).
     */
    public static void updateWidgetViews(Context context, RemoteViews views, BridgeNotification settings) {
        Intent adapterIntent = new Intent(context, EvernoteWidgetListViewsService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, settings.widgetId)
                .putExtra("WIDGET_NOTE_LIST_TYPE", settings.listType)
                .putExtra("WIDGET_NOTE_LIST_KEY", settings.filterByGuid);
        // The host keeps one factory per distinct intent; extras don't count, so the data carries them.
        adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_list, adapterIntent);

        Intent clickIntent = new Intent(context, EvernoteWidgetListProvider.class).setAction(ACTION_LIST_ITEM_CLICK)
                .putExtra(EXTRA_CLICK_TOKEN, clickToken(context));
        // Mutable: the host fills each row's intent in.
        PendingIntent template = PendingIntent.getBroadcast(context, settings.widgetId, clickIntent,
                GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_UPDATE_CURRENT, true));
        views.setPendingIntentTemplate(R.id.widget_list, template);

        int background = context.getResources().getColor(
                settings.theme == 1 ? R.color.yxcommon_day_212121 : R.color.yxcommon_day_ffffff);
        views.setInt(R.id.widget_list, "setBackgroundColor", background);
    }

    private static PendingIntent clickToken(Context context) {
        Intent tokenIntent = new Intent(context, EvernoteWidgetListProvider.class).setAction(ACTION_CLICK_TOKEN);
        return PendingIntent.getBroadcast(context, 0, tokenIntent, PendingIntent.FLAG_IMMUTABLE);
    }
}
