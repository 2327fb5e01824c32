/*
 * Reloads the message list after a database operation, whether it succeeded or failed, so the
 * fragment shows what is stored either way.
 */
package com.evernote.sharing.profile;

import com.obnevio.websocket.db.WebSocketDb;

class MyMessageRefreshCallback implements WebSocketDb.ResultCallback {
    final MyMessagePresenter presenter;

    MyMessageRefreshCallback(MyMessagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess() {
        this.presenter.loadMessages();
    }

    @Override
    public void onError() {
        this.presenter.loadMessages();
    }
}
