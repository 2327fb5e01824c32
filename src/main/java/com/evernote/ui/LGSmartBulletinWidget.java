package com.evernote.ui;

import android.appwidget.AppWidgetProvider;

/**
 * The widget component for LG's Smart Bulletin home panel. The application disables this
 * component on every device not made by LG, so it only exists as a component there.
 */
public class LGSmartBulletinWidget extends AppWidgetProvider {
}
