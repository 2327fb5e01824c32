package com.evernote.messaging;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.util.Linkify;

import androidx.fragment.app.Fragment;

import com.evernote.client.Account2;
import com.evernote.publicinterface.EvernoteLinks;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.ReferralTrackingReceiver;
import com.obnevio.R;

import java.util.Map;

import logging2.Logger2;
import messaging.MessageThreadChangeType;

/**
 * Messaging helpers of one account: opening the notes and notebooks shared in chats, the texts a chat shows
 * (participant names, message bodies, thread changes) and how its messages are grouped under time stamps.
 * {@link #shouldMessageAfterLogin} serves the landing's messaging onboarding.
 */
public final class MessagingHelper {
    protected static final Logger2 LOG = Logger2.forClass(MessagingHelper.class);

    /** Messages further apart than this start a new group, under a time stamp of their own. */
    private static final long GROUP_GAP_MS = 15 * DateUtils.MINUTE_IN_MILLIS;

    private final Account2 account;

    public MessagingHelper(Account2 account) {
        this.account = account;
    }

    /**
     * True when the app came from a message invitation: the stored install referral names a message
     * ("message") or a message thread ("tid"). The landing then waits for the message sync before it
     * leaves, so that it can open the invited thread.
     */
    public static boolean shouldMessageAfterLogin(Context context) {
        Map<String, String> params = ReferralTrackingReceiver.getReferralParams(context);
        if (params == null) {
            return false;
        }
        return !TextUtils.isEmpty(params.get("tid")) || !TextUtils.isEmpty(params.get("message"));
    }

    /**
     * Opens a note shared in a chat through the app's note view link, as a tap on its link would. May be called off
     * the main thread: the screen is started on the handler. False when the note can't be named or the fragment is
     * gone.
     */
    public boolean openNote(final Fragment fragment, Handler handler, EvernoteLinks.NoteLinkInfo noteRef, final long threadId,
                            final boolean reloadOnOpen) {
        if (noteRef == null || noteRef.guid == null || fragment == null || fragment.getActivity() == null) {
            return false;
        }
        int userId = noteRef.userId != 0 ? noteRef.userId : account.getUserId();
        String shardId = noteRef.shardId != null ? noteRef.shardId : account.getAccountInfo().getShardId();
        final Uri uri = EvernoteLinks.buildNoteViewUri(noteRef.guid, null, Integer.toString(userId), shardId);
        return handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = fragment.getActivity();
                if (context == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri, context, URIBrokerActivity.class)
                        .putExtra("EXTRA_LAUNCHED_FROM_EVERNOTE", true)
                        .putExtra("ExtraThreadId", threadId);
                start(fragment, intent, reloadOnOpen);
            }
        });
    }

    /**
     * Opens a notebook shared in a chat: the note list of the notebook once the user joined it (a remote_notebooks
     * row holds it), else the chat it was shared in, where it can be joined. Reads the database: call it off the
     * main thread; the screen is started on the handler.
     */
    public boolean openNotebook(final Fragment fragment, Handler handler, NotebookInfo notebook, final long threadId) {
        if (notebook == null || notebook.getGuid() == null || fragment == null || fragment.getActivity() == null) {
            return false;
        }
        String linkedGuid = null;
        String shareName = null;
        try (Cursor cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT guid, share_name FROM remote_notebooks WHERE notebook_guid=? LIMIT 1",
                new String[]{notebook.getGuid()})) {
            if (cursor.moveToFirst()) {
                linkedGuid = cursor.getString(0);
                shareName = cursor.getString(1);
            }
        } catch (java.io.IOException e) {
            LOG.error("openNotebook: no database", e);
            return false;
        }
        final String joinedGuid = linkedGuid;
        final String name = shareName;
        return handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = fragment.getActivity();
                if (context == null) {
                    return;
                }
                Intent intent;
                if (joinedGuid != null) {
                    intent = new Intent(context, DrawerNoteListActivity.class)
                            .putExtra("NAME", name)
                            .putExtra("KEY", joinedGuid)
                            .putExtra("FILTER_BY", 2)
                            .putExtra("LINKED_NB", joinedGuid)
                            .putExtra("FRAGMENT_ID", 2100);
                } else {
                    intent = new Intent(context, MessageThreadActivity.class);
                }
                start(fragment, intent.putExtra("ExtraThreadId", threadId), false);
            }
        });
    }

    private static void start(Fragment fragment, Intent intent, boolean reloadOnOpen) {
        if (reloadOnOpen) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (fragment.isAdded()) {
            fragment.startActivity(intent);
        }
    }

    /** The name a participant is shown with: the contact's name, else its address, else "Unknown". */
    public String getParticipantName(Context context, MessagingRecipient recipient) {
        if (recipient != null && recipient.contact != null) {
            if (!TextUtils.isEmpty(recipient.contact.getName())) {
                return recipient.contact.getName();
            }
            if (!TextUtils.isEmpty(recipient.contact.getId())) {
                return recipient.contact.getId();
            }
        }
        return context.getString(R.string.chat_participant_unknown);
    }

    /** A message's text as shown in its bubble: plain text with its line breaks, web links and addresses linked. */
    public Spanned formatMessageBody(String body) {
        Spannable text = new SpannableString(body == null ? "" : body);
        Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        return text;
    }

    /** Whether the next item goes under a time stamp of its own: it was sent on another day or long after the last. */
    public boolean startsNewGroup(MessageItem last, MessageItem next) {
        long gap = next.getTimestamp() - last.getTimestamp();
        return gap > GROUP_GAP_MS || gap < 0 || !sameDay(last.getTimestamp(), next.getTimestamp());
    }

    private static boolean sameDay(long a, long b) {
        java.util.Calendar ca = java.util.Calendar.getInstance();
        ca.setTimeInMillis(a);
        java.util.Calendar cb = java.util.Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(java.util.Calendar.YEAR) == cb.get(java.util.Calendar.YEAR)
                && ca.get(java.util.Calendar.DAY_OF_YEAR) == cb.get(java.util.Calendar.DAY_OF_YEAR);
    }

    /** A deleted reshare message takes its pending reshare with it: its recipients are not sent the content again. */
    public void onReshareMessageDeleted(long threadId) {
        account.getMessageUtil().resetSendState(threadId);
    }

    /** The line a rename shows: who named the chat what, or removed its name. */
    public CharSequence getThreadRenamedText(Context context, String threadName, boolean userFromMe, String userName,
                                             String newName, boolean boldNames) {
        String name = newName != null ? newName : threadName;
        String who = name(userName, boldNames);
        String text;
        if (TextUtils.isEmpty(name)) {
            text = userFromMe ? context.getString(R.string.chat_change_you_removed_name)
                    : context.getString(R.string.chat_change_user_removed_name, who);
        } else {
            text = userFromMe ? context.getString(R.string.chat_change_you_renamed, name(name, boldNames))
                    : context.getString(R.string.chat_change_user_renamed, who, name(name, boldNames));
        }
        return boldNames ? Html.fromHtml(text) : text;
    }

    /**
     * The line a participant change shows: who added whom. {@code identityMatches} says the added participant is the
     * user; {@code userFromMe} that the user made the change.
     */
    public CharSequence getThreadChangeText(Context context, MessageThreadChangeType changeType, boolean identityMatches,
                                            boolean userFromMe, String userName, String identityName, boolean boldNames) {
        if (changeType == MessageThreadChangeType.MESSAGE_THREAD_RENAMED) {
            return getThreadRenamedText(context, null, userFromMe, userName, identityName, boldNames);
        }
        String text;
        if (userFromMe && identityMatches) {
            text = context.getString(R.string.chat_change_you_joined);
        } else if (userFromMe) {
            text = context.getString(R.string.chat_change_you_added_user, name(identityName, boldNames));
        } else if (identityMatches) {
            text = context.getString(R.string.chat_change_user_added_you, name(userName, boldNames));
        } else {
            text = context.getString(R.string.chat_change_user_added_user, name(userName, boldNames), name(identityName, boldNames));
        }
        return boldNames ? Html.fromHtml(text) : text;
    }

    /** A name for a change line; with boldNames as HTML, escaped and in bold. */
    private static String name(String name, boolean bold) {
        String value = name == null ? "" : name;
        return bold ? "<b>" + TextUtils.htmlEncode(value) + "</b>" : value;
    }
}
