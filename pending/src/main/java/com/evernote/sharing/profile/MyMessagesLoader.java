/*
 * Fetches the message list through the message API and hands the loaded list to the fragment's
 * updateMessages.
 */
package com.evernote.sharing.profile;

import app.sharing.message.remote.api.MessageApi;
import app.sharing.message.remote.api.MessageListCallback;
import com.obnevio.websocket.bean.WebSocketReceiveBean;

import java.util.ArrayList;

public class MyMessagesLoader {
    ProfileMyMessageListFragment fragment;

    MyMessagesLoader(ProfileMyMessageListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns at once, and the fragment is updated only when the fetch callback delivers a result.
     */
    void loadMessages() {
        MessageApi.fetchMessages(new MessageListCallback() {
            @Override
            public void onMessagesLoaded(ArrayList<WebSocketReceiveBean> result) {
                fragment.updateMessages(result);
            }
        });
    }
}
