/*
 * Callback for a message API request that reloads the message list through the loader whether the
 * request succeeds or fails.
 */
package com.evernote.sharing.profile;

import app.sharing.message.remote.api.MessageApiCallback;

class MessagesReloadCallback implements MessageApiCallback {
    final MyMessagesLoader loader;

    MessagesReloadCallback(MyMessagesLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onSuccess() {
        loader.loadMessages();
    }

    @Override
    public void onFailure() {
        loader.loadMessages();
    }
}
