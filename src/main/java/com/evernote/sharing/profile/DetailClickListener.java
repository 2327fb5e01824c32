/*
 * Handles a click on a message row's detail control by resetting the WebSocketService counters and
 * then asking WebSocketDb to mark the bound message read. A MessageActionCallbackImpl built from
 * the captured adapter, position and bean receives the result of that database call.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.obnevio.websocket.db.WebSocketDb;
import com.obnevio.websocket.service.WebSocketService;
import logging2.Logger2;

class DetailClickListener implements View.OnClickListener {
    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter;
    final com.obnevio.websocket.bean.WebSocketReceiveBean bean;
    final int position;

    DetailClickListener(ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter, com.obnevio.websocket.bean.WebSocketReceiveBean bean, int position) {
        this.adapter = adapter;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Logger2.logDebug("ProfileMyMessageListFragment tvViewDetail");
        ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter1 = adapter;
        com.obnevio.websocket.bean.WebSocketReceiveBean bean1 = bean;
        int position1 = position;
        // The reset runs before markRead and does not depend on its outcome, so the counters are
        // cleared even when the database call later fails.
        WebSocketService.resetCounters();
        WebSocketDb.INSTANCE.markRead(bean1.getId(), new MessageActionCallbackImpl(adapter1, position1, bean1));
    }
}
