/*
 * Passes each popup menu item click to EventDetailActivity's static handler along with the held
 * activity, then returns true so the menu treats every click as handled.
 */
package com.obnevio.task.calendar;

import android.view.MenuItem;
import android.widget.PopupMenu;

public final class EventDetailMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final EventDetailActivity activity;

    public EventDetailMenuItemListener(EventDetailActivity eventDetailActivity) {
        this.activity = eventDetailActivity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        EventDetailActivity.handleMenuItemClick(activity, menuItem);
        return true;
    }
}
