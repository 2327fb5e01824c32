/*
 * Shows or hides the divider under one list row, using the delegate's count and hasItem. Positions
 * outside 0 to count-1 leave the view unchanged, and the last row, or a row followed by one that
 * hasItem accepts, hides its divider.
 */
package com.evernote.widget;

import android.view.View;
import android.widget.RemoteViews;

import com.obnevio.R;

public class ListDividerHelper {
    private EvernoteWidgetListFactory.ViewFactoryDelegate items;

    public ListDividerHelper(EvernoteWidgetListFactory.ViewFactoryDelegate items) {
        this.items = items;
    }

    public void updateDivider(int position, RemoteViews remoteViews) {
        if(items != null) {
            if(position >= 0 && position < items.getCount()) {
                if(position == items.getCount() - 1 || items.hasItem(position + 1)) {
                    remoteViews.setViewVisibility(R.id.widget_list_divider, View.GONE);
                } else {
                    remoteViews.setViewVisibility(R.id.widget_list_divider, View.VISIBLE);
                }
            }
        }
    }
}
