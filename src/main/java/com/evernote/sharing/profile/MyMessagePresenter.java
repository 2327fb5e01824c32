/*
 * Connects the message list fragment to the web-socket message database and to note opening.
 * loadMessages reads all stored messages asynchronously and hands the list to the fragment's
 * showMessages. sendMessage builds a note link from the given ids and opens it through a
 * MessageThreadAdapter.ItemOpener that is given a main-thread handler.
 */
package com.evernote.sharing.profile;

import android.os.Handler;
import android.os.Looper;

import com.evernote.client.Account2;
import com.evernote.messaging.MessageThreadAdapter;
import com.evernote.publicinterface.EvernoteLinks;
import com.evernote.task.util.TaskUtil;
import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDb;

import java.util.ArrayList;

public class MyMessagePresenter {
    ProfileMyMessageListFragment fragment;

    MyMessagePresenter(ProfileMyMessageListFragment fragment) {
        this.fragment = fragment;
    }

    void loadMessages() {
        WebSocketDb.INSTANCE.loadAll(new WebSocketDb.ReceiveListCallback() {
            @Override
            public void onLoaded(ArrayList<WebSocketReceiveBean> arrayList) {
                MyMessagePresenter.this.fragment.showMessages(arrayList);
            }
        });
    }

    public void sendMessage(Account2 account, String targetGuid, String shardId, String attachGuid) {
        Handler handler = new Handler(Looper.getMainLooper());
        String formatted = TaskUtil.format(shardId);
        MessageThreadAdapter.ItemOpener sharedItemSender = new MessageThreadAdapter.ItemOpener(account, this.fragment, handler, true);
        // The user id comes from the fragment's account, not from the account argument, and the
        // shard id is passed both raw and as formatted by TaskUtil.
        EvernoteLinks.NoteLinkInfo noteLinkInfo = new EvernoteLinks.NoteLinkInfo(targetGuid, shardId, formatted, fragment.getAccount().getUserId());
        noteLinkInfo.resolvedUrl = attachGuid;
        sharedItemSender.openNote(noteLinkInfo, 0L);
    }
}
