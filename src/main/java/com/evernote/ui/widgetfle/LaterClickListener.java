/*
 * Handles the last intro page's later button by finishing the fragment's hosting activity, then
 * sending a widget FLE later-button analytics event.
 */
package com.evernote.ui.widgetfle;

import android.view.View;

import com.evernote.client.analytics.AnalyticsTracker;

class LaterClickListener implements View.OnClickListener {

    final WidgetFleFragment fragment;

    LaterClickListener(WidgetFleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mActivity.finish();
        AnalyticsTracker.trackEvent("widget", "FLE", "widget_fle_later_button", 0);
    }
}
