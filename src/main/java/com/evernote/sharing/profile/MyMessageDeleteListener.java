/*
 * Handles a tap on a stored message's delete control. It resets the web-socket service counters,
 * then asks the message database to delete the captured message by id. The adapter, position and
 * message are handed to a MessageActionCallbackImpl for the follow-up.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDb;
import com.obnevio.websocket.service.WebSocketService;

import java.util.Objects;

import logging2.Logger2;

class MyMessageDeleteListener implements View.OnClickListener {
    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter;
    final WebSocketReceiveBean bean;
    final int position;

    MyMessageDeleteListener(ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter, WebSocketReceiveBean bean, int i) {
        this.adapter = adapter;
        this.bean = bean;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        Logger2.logDebug("ProfileMyMessageListFragment container");
        ProfileMyMessageListFragment.ProfileMyMessagesAdapter profileMyMessagesAdapter = this.adapter;
        WebSocketReceiveBean webSocketReceiveBean = this.bean;
        int i2 = this.position;
        // If no adapter was captured, this throws NullPointerException before the counters are
        // reset or anything is deleted.
        Objects.requireNonNull(profileMyMessagesAdapter);
        WebSocketService.resetCounters();
        WebSocketDb.INSTANCE.deleteById(webSocketReceiveBean.getId(), new MessageActionCallbackImpl(profileMyMessagesAdapter, i2, webSocketReceiveBean));
    }
}
