/*
 * Responds to a tap on a message row by updating that message in memory, redrawing the row and
 * unread count, and then storing the agree label through WebSocketDb. The database write runs
 * last, and only its success resets the counters a second time.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.obnevio.websocket.service.WebSocketService;

class MessageClickListener implements View.OnClickListener {
    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter;
    final int position;
    final com.obnevio.websocket.bean.WebSocketReceiveBean bean;

    MessageClickListener(ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter, int position, com.obnevio.websocket.bean.WebSocketReceiveBean bean) {
        this.adapter = adapter;
        this.position = position;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        WebSocketService.resetCounters();
        // The message is read fresh from the fragment's list at this position, while the database
        // call below uses the id of the bean captured when the listener was built.
        com.obnevio.websocket.bean.WebSocketReceiveBean bean1 = adapter.listFragment.messages.get(position);
        com.obnevio.websocket.bean.WebSocketReceiveBean.Data data = bean1.getData();
        String agreeLabel;
        // A message still counted as unread gets the label "2"; any other message keeps its
        // current agree value, and that same label is what markAgreed stores.
        if (bean1.shouldCountAsUnread()) {
            agreeLabel = "2";
        } else {
            agreeLabel = data.getAgree();
        }
        data.setAgree(agreeLabel);
        data.setRead(true);
        // The row and unread count change before the write, so they stay updated even if onError
        // is called.
        adapter.notifyItemChanged(position);
        ProfileMyMessageListFragment.ProfileMyMessagesAdapter.refreshUnreadCount(adapter);
        com.obnevio.websocket.db.WebSocketDb.INSTANCE.markAgreed(bean.getId(), agreeLabel, new com.obnevio.websocket.db.WebSocketDb.ResultCallback() {
            @Override
            public void onSuccess() {
                com.obnevio.websocket.service.WebSocketService.resetCounters();
            }

            @Override
            public void onError() {
            }
        });
    }
}
