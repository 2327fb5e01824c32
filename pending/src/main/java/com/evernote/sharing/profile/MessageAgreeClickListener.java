/*
 * Handles a tap that agrees to a received message. It sets the local entry at the row's position
 * to agree value "2" and read, and redraws that row. It then sends the same agree value to the
 * server and asks the web socket service to refresh messages once the call succeeds.
 */
package com.evernote.sharing.profile;

import android.view.View;

import app.sharing.message.remote.api.MessageApi;
import app.sharing.message.remote.api.MessageApiCallback;
import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.service.WebSocketService;

class MessageAgreeClickListener implements View.OnClickListener {

    final WebSocketReceiveBean message;
    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter listAdapter;
    final int position;

    MessageAgreeClickListener(ProfileMyMessageListFragment.ProfileMyMessagesAdapter listAdapter, int position, WebSocketReceiveBean message) {
        this.listAdapter = listAdapter;
        this.position = position;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        WebSocketService.refreshMessages();
        // The entry is looked up by position in the fragment's list, so the position must still
        // point at the same message as the captured one.
        listAdapter.fragment.messages.get(position).getData().setAgree("2");
        listAdapter.fragment.messages.get(position).getData().setRead(true);
        listAdapter.notifyItemChanged(position);
        MessageApi.updateAgree(message.getId(), "2", new MessageApiCallback() {
            @Override public void onSuccess() {
                WebSocketService.refreshMessages();
            }

            @Override public void onFailure() {

            }
        });
    }
}
