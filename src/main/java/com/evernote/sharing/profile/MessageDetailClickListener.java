/*
 * Handles a tap on a message row's view-detail control. Like the container listener, it logs a
 * debug line and opens the same message detail through the list adapter, using the message and
 * position captured at construction.
 */
package com.evernote.sharing.profile;

import android.view.View;

import logging2.Logger2;
import com.obnevio.websocket.bean.WebSocketReceiveBean;

class MessageDetailClickListener implements View.OnClickListener {

    final WebSocketReceiveBean message;
    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter listAdapter;
    final int position;

    MessageDetailClickListener(ProfileMyMessageListFragment.ProfileMyMessagesAdapter listAdapter, WebSocketReceiveBean message, int position) {
        this.listAdapter = listAdapter;
        this.message = message;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Logger2.logDebug("ProfileMyMessageListFragment tvViewDetail");
        listAdapter.showMessageDetail(message, position);
    }
}
