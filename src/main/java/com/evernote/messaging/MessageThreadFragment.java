package com.evernote.messaging;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evernote.client.MessageSyncService;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.R;

import java.util.ArrayList;

import logging2.Logger2;

/**
 * A chat screen: the chat's title (its topic, else its participants) over a {@link MessageThreadChatFragment}
 * opened with the screen's extras (ExtraThreadId and the others the chat reads). The chat page reaches back through
 * {@link MessageThreadFragmentInterface}. {@link #duplicateTopic} tells that another chat already has this chat's
 * topic, which the rename dialog mentions.
 */
public class MessageThreadFragment extends EvernoteFragment {
    protected static final Logger2 LOG = Logger2.forClass(MessageThreadFragment.class);

    /** What the chat page asks of the screen holding it. */
    public interface MessageThreadFragmentInterface {
        /** The chat got its server thread id (a new chat was created, or another chat is shown). */
        void onMessageStoreNewThread(long threadId);

        /** The chat's topic or participants changed: the title shows them again. */
        void onRefreshJobTitle(MessageThreadChatFragment chatFragment);

        /** The user asked for everything: a message sync fetches the chats. */
        void onDoFetchAll();

        /** The title a home screen shortcut to this chat starts with: its topic, or null. */
        String onGetShortcutTitle();

        /** The view showing the title. */
        TextView getTitleView();
    }

    /** True when another chat has the same topic as this one. */
    boolean duplicateTopic;

    private MessageThreadChatFragment chatFragment;
    private ThreadUserInfoView titleView;

    private final MessageThreadFragmentInterface callbacks = new MessageThreadFragmentInterface() {
        @Override
        public void onMessageStoreNewThread(long threadId) {
            Bundle args = chatFragment != null ? chatFragment.getArguments() : null;
            if (args != null) {
                args.putLong("ExtraThreadId", threadId);
            }
            checkDuplicateTopic(threadId);
        }

        @Override
        public void onRefreshJobTitle(MessageThreadChatFragment chat) {
            if (titleView == null || chat == null) {
                return;
            }
            if (!TextUtils.isEmpty(chat.topicText)) {
                titleView.setText(chat.topicText);
            } else {
                titleView.setMessageContacts(new ArrayList<>(chat.participants));
            }
            checkDuplicateTopic(chat.threadIdValue);
        }

        @Override
        public void onDoFetchAll() {
            MessageSyncService.startAction(getAccount(), "com.evernote.client.MessageStoreSyncService.SYNC_ACTION", null);
        }

        @Override
        public String onGetShortcutTitle() {
            return chatFragment != null ? chatFragment.topicText : null;
        }

        @Override
        public TextView getTitleView() {
            return titleView;
        }
    };

    public MessageThreadFragmentInterface getMessageThreadFragmentInterface() {
        return callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.message_thread_screen, container, false);
        titleView = (ThreadUserInfoView) root.findViewById(R.id.threadUserInfo);
        Fragment existing = getChildFragmentManager().findFragmentById(R.id.message_thread_container);
        if (existing instanceof MessageThreadChatFragment) {
            chatFragment = (MessageThreadChatFragment) existing;
        } else {
            Intent intent = getActivity() != null ? getActivity().getIntent() : null;
            showChat(intent != null ? intent.getExtras() : null);
        }
        chatFragment.setFragmentCallbacks(callbacks);
        return root;
    }

    /** A new intent naming another chat shows that chat in place of the current one. */
    @Override
    public boolean setPendingIntent(Intent intent) {
        boolean handled = super.setPendingIntent(intent);
        if (intent != null && intent.hasExtra("ExtraThreadId") && isAdded()) {
            Bundle current = chatFragment != null ? chatFragment.getArguments() : null;
            long shown = current != null ? current.getLong("ExtraThreadId", -1L) : -1L;
            if (shown != intent.getLongExtra("ExtraThreadId", -1L)) {
                showChat(intent.getExtras());
            }
        }
        return handled;
    }

    private void showChat(Bundle extras) {
        chatFragment = new MessageThreadChatFragment();
        chatFragment.setArguments(extras != null ? new Bundle(extras) : new Bundle());
        chatFragment.setFragmentCallbacks(callbacks);
        duplicateTopic = false;
        getChildFragmentManager().beginTransaction().replace(R.id.message_thread_container, chatFragment).commitAllowingStateLoss();
    }

    /** Looks, off the main thread, whether another chat has this chat's name. */
    private void checkDuplicateTopic(final long threadId) {
        if (threadId < 0 || getAccount() == null) {
            duplicateTopic = false;
            return;
        }
        new Thread("MessageThreadFragment.duplicateTopic") {
            @Override
            public void run() {
                try (Cursor cursor = getAccount().getDatabaseHelper().getReadableDatabase().rawQuery(
                        "SELECT 1 FROM message_threads o WHERE o.message_thread_id != ? AND o.name IS NOT NULL AND o.name != ''"
                                + " AND o.name = (SELECT t.name FROM message_threads t WHERE t.message_thread_id = ?) LIMIT 1",
                        new String[]{Long.toString(threadId), Long.toString(threadId)})) {
                    duplicateTopic = cursor.moveToFirst();
                } catch (Exception e) {
                    LOG.error("checkDuplicateTopic failed", e);
                }
            }
        }.start();
    }

    @Override
    protected String getFragmentName() {
        return "MessageThreadFragment";
    }
}
