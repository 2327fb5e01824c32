/*
 * Base for widget renderers. It holds the application context, the widget settings and a
 * RemoteViews cache keyed by integer for subclasses to fill. Validity checks are delegated to
 * DrawableUtil, and a dark theme means the settings are non-null with theme 1.
 */
package com.evernote.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.evernote.util.DrawableUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class WidgetRenderer {

    protected BridgeNotification settings;
    protected final Map<Integer, RemoteViews> remoteViewsCache = new HashMap();
    protected final Context appContext;

    public WidgetRenderer(Context context, BridgeNotification widgetSettings) {
        appContext = context;
        settings = widgetSettings;
    }

    public boolean hasValidSettings(){
        return DrawableUtil.isValidWidgetSettings(settings);
    }

    protected boolean isDarkTheme(){
        return (settings != null) && (settings.theme == 1);
    }
}
