/*
 * Receives a count from the websocket database and shows it as the work-chat drawer group's
 * subtitle. A count of zero or less shows no subtitle.
 */
package com.evernote.ui;

import com.evernote.util.StringUtils2;
import com.obnevio.websocket.db.WebSocketDb;

class DrawerBadgeCountListener implements WebSocketDb.CountCallback {

    final HomeDrawerFragment fragment;

    DrawerBadgeCountListener(HomeDrawerFragment homedrawerfragment) {
        fragment = homedrawerfragment;
    }

    @Override
    public void onCount(int i) {
        if (fragment.workChatGroup == null)
            return;
        String before = fragment.workChatGroup.subtitle;
        String after = i>0? String.valueOf(i):null;
        // The list is redrawn only when the subtitle text changes: a count going from 3 to 3 does
        // nothing, while 3 to 0 clears the subtitle and redraws.
        if(!StringUtils2.isEqual(before,after)){
            if (i > 0)
                fragment.workChatGroup.subtitle = String.valueOf(i);
            else
                fragment.workChatGroup.subtitle = null;
            fragment.listView.invalidateViews();
        }
    }
}
