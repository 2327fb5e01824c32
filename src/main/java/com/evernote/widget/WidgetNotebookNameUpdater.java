package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import logging2.Logger2;

/**
 * Responsible for scrolling through instances of mWidgets and updating if the notebook names have changed.
 */

public final class WidgetNotebookNameUpdater {
    protected static final Logger2 log = Logger2.forClass(WidgetNotebookNameUpdater.class);


    private WidgetNotebookNameUpdater(){};

    /**
     * Renames the filter notebook and the save-in notebook in the stored settings of every widget
     * instance of widgetClass that references notebookGuid. An empty guid or name aborts before
     * any lookup.
     */
    public static void notifyNotebookNameChanged(@Nullable Context context,
                                                  @Nullable String notebookGuid,
                                                  @Nullable String newNotebookName,
                                                  @Nullable Class widgetClass) {
        if (TextUtils.isEmpty(notebookGuid) || TextUtils.isEmpty(newNotebookName)) {
            log.warn("notebookNameChanged - notebookGuid and/or newNotebookName extras are empty; aborting!", null);
            return;
        }

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, widgetClass));
        // No instances of this widget class means there is nothing to update.
        if (appWidgetIds == null) {
            return;
        }

        /**
         * Get all widget settings for the given widgetClass that might need to
         * have their notebook name updated.
         */
        for (int appWidgetId : appWidgetIds) {
            BridgeNotification settings = WidgetSettingsManager.getSettings(context, appWidgetId);
            if (settings == null) {
                continue;
            }
            // Set by either match, so a widget matching on both fields is saved and redrawn once.
            boolean changed = false;

            /**
             * If the given notebook's GUID matches up with the current widget
             * notebook GUID, update the current widget notebook name.
             */
            if (notebookGuid.equals(settings.filterByGuid)) {
                log.error("notebookNameChanged - match on mWidgetFilterByKey", null);
                changed = true;
                settings.filterByName = newNotebookName;
            }

            // Do the same for the default "save in" notebook.
            if (notebookGuid.equals(settings.saveInGuid)) {
                log.error("notebookNameChanged - match on mWidgetSaveInNotebook", null);
                changed = true;
                settings.saveInName = newNotebookName;
            }

            /**
             * If either of these are a match for this Widget class, save out the
             * new settings and update the widget.
             */
            if (changed) {
                WidgetSettingsManager.saveSettings(context, settings);

                // Settings are already saved at this point. Another widget class keeps the new
                // name but is not redrawn here.
                if (EvernoteWidgetProvider.class.equals(widgetClass)) {
                    EvernoteWidgetProvider.updateWidgets(context, AppWidgetManager.getInstance(context), new int[] {appWidgetId});
                }
                else {
                    log.warn("notebookNameChanged - unhandled class passed to notebookNameChanged: "+
                            widgetClass.getSimpleName(), null);
                }
            }

        }
    }
}
