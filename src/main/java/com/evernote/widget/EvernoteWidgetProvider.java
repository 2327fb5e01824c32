package com.evernote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.clj.fastble.utils.GeneralUtils;
import com.evernote.ui.WidgetNewNoteReroutingActivity;
import com.evernote.util.AccountUtils;
import com.obnevio.R;

/**
 * The action bar widget: a row of up to five icons, each starting the new-note action of its ActionBarIconType
 * (through WidgetNewNoteReroutingActivity, into the widget's save-in notebook), and a settings button that opens
 * Widget4x2SettingsActivity for the widget, where the icons are chosen (WidgetActionsSettingsActivity).
 */
public class EvernoteWidgetProvider extends WidgetProviderBase {

    /** The widget type stored in this widget's settings (the list widget is 3). */
    static final int WIDGET_TYPE = 1;
    /** The WIDGET_TYPE extra of this widget's intents, which WidgetTracker reports (as getWidgetType names it). */
    static final String WIDGET_TYPE_NAME = EvernoteWidgetProvider.class.getSimpleName();

    /** The icons of a widget whose slots were never chosen. */
    private static final WidgetActionsSettingsActivity.ActionBarIconType[] DEFAULT_ICONS = {
            WidgetActionsSettingsActivity.ActionBarIconType.TEXT_NOTE,
            WidgetActionsSettingsActivity.ActionBarIconType.CAMERA,
            WidgetActionsSettingsActivity.ActionBarIconType.AUDIO,
            WidgetActionsSettingsActivity.ActionBarIconType.OCR,
            WidgetActionsSettingsActivity.ActionBarIconType.ATTACHMENT};

    private static final int[] ICON_VIEW_IDS = {
            R.id.widget_action_icon_1, R.id.widget_action_icon_2, R.id.widget_action_icon_3,
            R.id.widget_action_icon_4, R.id.widget_action_icon_5};

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            WidgetSettingsManager.deleteSettings(context, appWidgetId);
        }
    }

    /** Redraws the given action bar widgets from their stored settings (a new widget's are stored first). */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (appWidgetIds == null) {
            return;
        }
        for (int appWidgetId : appWidgetIds) {
            BridgeNotification settings = WidgetSettingsManager.getSettings(context, appWidgetId);
            if (settings == null) {
                settings = new BridgeNotification(context, appWidgetId, WIDGET_TYPE, 0);
                WidgetSettingsManager.saveSettings(context, settings);
            }
            appWidgetManager.updateAppWidget(appWidgetId, buildViews(context, settings));
        }
    }

    private static RemoteViews buildViews(Context context, BridgeNotification settings) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_action_bar_layout);
        WidgetActionsSettingsActivity.ActionBarIconType[] icons = iconsOf(settings);
        for (int slot = 0; slot < ICON_VIEW_IDS.length; slot++) {
            WidgetActionsSettingsActivity.ActionBarIconType type = icons[slot];
            if (type == null) {
                views.setViewVisibility(ICON_VIEW_IDS[slot], View.GONE);
                continue;
            }
            views.setViewVisibility(ICON_VIEW_IDS[slot], View.VISIBLE);
            views.setImageViewResource(ICON_VIEW_IDS[slot], type.mDrawableId);
            views.setContentDescription(ICON_VIEW_IDS[slot], context.getText(type.mNameResId));
            views.setOnClickPendingIntent(ICON_VIEW_IDS[slot], PendingIntent.getActivity(context,
                    settings.widgetId * (ICON_VIEW_IDS.length + 1) + slot, actionIntent(context, settings, type),
                    GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_UPDATE_CURRENT, false)));
        }
        Intent settingsIntent = new Intent(context, Widget4x2SettingsActivity.class)
                .putExtra(WidgetUtils.EXTRA_WIDGET_ID, settings.widgetId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.widget_action_settings, PendingIntent.getActivity(context,
                settings.widgetId * (ICON_VIEW_IDS.length + 1) + ICON_VIEW_IDS.length, settingsIntent,
                GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_UPDATE_CURRENT, false)));
        return views;
    }

    /** The icon of each slot: the stored ones, or the default row while none was ever chosen. */
    private static WidgetActionsSettingsActivity.ActionBarIconType[] iconsOf(BridgeNotification settings) {
        WidgetActionsSettingsActivity.ActionBarIconType[] icons =
                new WidgetActionsSettingsActivity.ActionBarIconType[ICON_VIEW_IDS.length];
        boolean anyChosen = false;
        for (int slot = 0; slot < icons.length && slot < settings.actionIcons.length; slot++) {
            icons[slot] = WidgetActionsSettingsActivity.ActionBarIconType.getActionBarIconType(settings.actionIcons[slot]);
            anyChosen |= icons[slot] != null;
        }
        return anyChosen ? icons : DEFAULT_ICONS.clone();
    }

    /** The intent of one icon: its action, the widget (for tracking), the save-in notebook and the widget's account. */
    private static Intent actionIntent(Context context, BridgeNotification settings,
                                       WidgetActionsSettingsActivity.ActionBarIconType type) {
        Intent intent = new Intent(context, WidgetNewNoteReroutingActivity.class)
                .setAction(type.getAction().getIntentAction())
                .putExtra("WIDGET_TYPE", WIDGET_TYPE_NAME)
                .putExtra(WidgetUtils.EXTRA_WIDGET_ID, settings.widgetId);
        if (!TextUtils.isEmpty(settings.saveInGuid)) {
            intent.putExtra("NOTEBOOK_GUID", settings.saveInGuid);
        }
        if (settings.account != null) {
            AccountUtils.accountManager().putAccountInIntent(intent, settings.account);
        }
        return intent;
    }
}
