package com.evernote.widget;

import android.content.Intent;

/**
 * Helpers for the screens a widget opens.
 */
public final class WidgetUtils {

    /** The extra under which the widget's own intents (list rows, buttons, updates) name the widget. */
    public static final String EXTRA_WIDGET_ID = "WIDGET_ID";

    private WidgetUtils() {
    }

    /**
     * The id of the widget that sent the intent (its WIDGET_ID extra), or -1 when there is none; the launcher's
     * configure intent carries the id under AppWidgetManager.EXTRA_APPWIDGET_ID instead, which callers read next.
     */
    public static int getAppWidgetId(Intent intent) {
        if (intent == null) {
            return -1;
        }
        return intent.getIntExtra(EXTRA_WIDGET_ID, -1);
    }
}
