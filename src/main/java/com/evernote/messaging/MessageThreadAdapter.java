/*
 * Feeds a list view with one messaging thread by flattening a list of message groups into rows.
 * Each group gives a date and time header row followed by its items. Items are drawn as outgoing
 * or incoming chat bubbles, thread rename or membership change notices, or inbound and outbound
 * reshare cards. Participants sit in reliable and unreliable lookup tables that binding reads for
 * sender names and avatars. Queued pending messages are appended to the groups and show sending,
 * failed or permanently failed states, whose listeners reset or delete them on background threads
 * and then ask the chat fragment to refresh. Binding also raises a read marker that is batched on
 * the main looper and written on a worker thread, and attachment taps go through an ItemOpener
 * that drops repeat requests for an item still opening.
 */
package com.evernote.messaging;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.android.plurals.PluralFormatter;
import app.enums.RecipientType;
import com.evernote.client.Account2;
import com.evernote.client.MessageSyncService;
import com.evernote.client.PendingMessage;
import com.evernote.publicinterface.EvernoteLinks;
import app.component.ComponentResolver;
import logging2.Logger2;
import messagestore.Message2;
import messagestore.MessageAttachment;
import messaging.AttachmentType;
import messagestore.MessageThreadChange;
import messaging.MessageThreadChangeType;
import messagestore.MessageThreadInfo;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.dialog.TooltipPopup;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.DisplayUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.TimeUtils;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;

import app.ext.ContextExtKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The row types are fixed at seven by getViewTypeCount, and the list recycles a row only into a
 * row of the same type. That is what lets each bind path cast a recycled view's tag to its own
 * holder class.
 */
public class MessageThreadAdapter extends BaseAdapter {

    protected static final Logger2 LOG = Logger2.forTag(MessageThreadAdapter.class.getSimpleName());
    /**
     * True unless the app is in offline mode; it only gates the debug line logged when the
     * attachment tooltip is skipped.
     */
    private final static boolean DEBUG = !Evernote.isOfflineMode();

    /**
     * View references for an outbound reshare card (row type 6), kept in the row's tag so a
     * recycled card is rebound without new lookups.
     */
    private static class OutboundReshareHolder {
        View deleteButton;  // visible on perm failed
        /**
         * Shown only while the reshare is pending; resendClickListener hides it through
         * RESEND_TAG_KEY.
         */
        TextView resendIcon;
        View statusBackground;
        TextView statusText;
    }

    /**
     * View references for an inbound reshare card (row type 5).
     */
    private static class ReshareHolder {
        protected TextView topText;

        protected View noteIcon;
        protected TextView noteText;

        /**
         * Made visible only when the card lists both notes and notebooks.
         */
        protected View spaceIfBothVisible;

        protected View notebookIcon;
        protected TextView notebookText;

    }

    /**
     * Views shared by both bubble layouts; statusText stays null for incoming bubbles.
     */
    private static class MessageHolder {
        protected View bubble;
        protected TextView statusText;
        protected TextView messageText;
        protected TextView timestamp;
        protected ViewGroup attachmentsContainer;
    }

    /**
     * Outgoing bubble holder; its resend button turns into a delete button when sending has failed
     * permanently.
     */
    private static class OutgoingMessageHolder extends MessageHolder {
        protected View resendButton;
        protected TextView resendIconView;
    }

    /**
     * Incoming bubble holder, with the avatar, sender name, block icon and the pair of views
     * swapped when a blocked contact's message is collapsed.
     */
    private static class IncomingMessageHolder extends MessageHolder {
        protected AvatarImageView photo;
        protected TextView senderName;
        protected TextView blockIcon;
        protected View messageAndAttachment;
        protected View blockedMessage;
    }

    /**
     * Resource ids used as keys for View.setTag(int, Object). One view can then carry the status
     * text, status background, resend icon and message at once, and the shared click listeners
     * read them back.
     */
    protected static int STATUS_TAG_KEY = R.id.tag_status;
    protected static int STATUS_BG_TAG_KEY = R.id.tag_status_bg;
    protected static int RESEND_TAG_KEY = R.id.tag_resend_icon;
    protected static int MESSAGE_TAG_KEY = R.id.tag_message;

    private LayoutInflater inflater;
    /**
     * Shared with the attachment listener, so note and notebook opens are deduplicated in one set.
     */
    protected ItemOpener itemOpener;
    protected MessageThreadChatFragment chatFragment;
    /**
     * Source of the messaging helper, contact cache, stats tracker and user id used throughout
     * binding.
     */
    protected final Account2 account;
    protected Context context;

    /**
     * Id of the thread being shown, passed with every note or notebook open; stays 0 until thread
     * info with a message thread arrives.
     */
    protected long threadId;

    /**
     * Highest message or change id known to be read. It only moves upward, and the posted read
     * task reads it at the moment it sends.
     */
    protected long lastReadMessageId;

    /**
     * Non-null while a read-status update is posted but has not run yet; further markMessageRead
     * calls then only raise lastReadMessageId.
     */
    protected Runnable markReadTask;
    protected MessageThreadInfo threadInfo;
    /**
     * Groups in display order. The adapter holds its own copy of the list, but the groups inside
     * it are the caller's objects.
     */
    private List<MessageGroup> messageGroups;
    /**
     * Display names parallel to items: names.get(i) is used for items.get(i) when that contact has
     * no name of its own.
     */
    private List<String> names;

    // Used to track message bubbles which have been expanded, in order to override the blocking
    // of a contact.
    protected Set<Long> expandedMessageIds = new HashSet<Long>();

    /**
     * Compared with sender ids to tell outgoing bubbles (type 0) from incoming ones (type 1), and
     * to word changes made by this user.
     */
    private final int ownUserId;
    /**
     * Reliable participants keyed by user id.
     */
    private Map<Integer, MessagingRecipient> itemsByIntId = new HashMap<>();
    /**
     * Reliable participants keyed by identity id, used for identity change rows.
     */
    private LongSparseArray<MessagingRecipient> itemsByLongId = new LongSparseArray<>();
    /**
     * Reliable participants in the caller's order; its indexes line up with names.
     */
    private List<MessagingRecipient> items = new ArrayList<>();
    /**
     * Unreliable participants keyed by user id. Those with user id 0 are left out, so a lookup by
     * 0 never matches here.
     */
    private SparseArray<MessagingRecipient> itemsByCode = new SparseArray<>();
    /**
     * Unreliable participants keyed by identity id, including those whose user id is 0.
     */
    private LongSparseArray<MessagingRecipient> itemsByRemoteId = new LongSparseArray<>();

    private PluralFormatter pluralsFormatter;
    /**
     * Main-looper handler that batches read updates; it is also handed to ItemOpener.
     */
    private Handler handler;

    /**
     * Theme colours resolved once; the status line is reset to the primary colour on every bind.
     */
    private int primaryTextColor;
    private int errorTextColor;

    /**
     * Top paddings for change rows, chosen by applyTopPadding from the type of the row above.
     */
    private static int TOP_PADDING_WRT_MSG;
    private static int TOP_PADDING_DEFAULT;
    private static int TOP_PADDING_WRT_TIME_PILL;

    /**
     * Pixel sizes read once in the constructor, so binding does not query resources for each row.
     */
    private final int noAvatarMargin;
    private final int bubbleArrowOffset;
    private final int differentContactsMargin;
    private final int attachmentPadding;
    private final int firstTimestampPaddingTop;
    private final int otherTimestampPaddingTop;

    static {
        // Loaded from the application context once per class load, so these paddings are the same
        // for every adapter instance.
        Context context = Evernote.getAppContext();
        TOP_PADDING_DEFAULT = context.getResources().getDimensionPixelOffset(R.dimen.mtc_top_padding_default);
        TOP_PADDING_WRT_MSG = context.getResources().getDimensionPixelOffset(R.dimen.mtc_top_padding_wrt_msg);
        TOP_PADDING_WRT_TIME_PILL = context.getResources().getDimensionPixelOffset(R.dimen.mtc_top_padding_wrt_time_pill);
    }

    /**
     * Builds the initial state in a fixed order: thread metadata first, then a copy of the message
     * groups with each pending message appended, then the participant tables, names and cached
     * sizes.
     */
    public MessageThreadAdapter(
            MessageThreadChatFragment chatFragment, Context context,
            MessageThreadInfo thread, List<MessageGroup> newMessages, List<PendingMessage> pendingMessages,
            List<MessagingRecipient> participants, List<String> names, boolean reloadOnOpen,
            Collection<MessagingRecipient> unreliableParticipants) {

        this.chatFragment = chatFragment;
        // The fragment must already hold an account, because it is read here and used for the user
        // id further down.
        this.account = chatFragment.getAccount();
        this.context = context;

        // Plural formatter taken from the component registered on the context; it fills the note
        // and notebook counts on reshare cards.
        pluralsFormatter = ComponentResolver.INSTANCE.getFromContext(context, PluralFormatterProvider.class)
                .getFormatter();

        handler = new Handler(Looper.getMainLooper());
        Resources resources = context.getResources();
        // Colours for the outgoing status line: normal text, and the error colour used when
        // sending failed permanently.
        this.primaryTextColor = ContextExtKt.getThemeColor(this.context, com.obnevio.R.attr.typePrimary);
        this.errorTextColor = ContextExtKt.getThemeColor(this.context, com.obnevio.R.attr.msgError);

        //metadata
        this.threadInfo = thread;
        // Without thread info, threadId and lastReadMessageId stay 0, and markMessageRead does
        // nothing because threadInfo is null.
        if (thread != null) {
            this.lastReadMessageId = threadInfo.getLastReadMessageId();
            if (thread.isSetMessageThread()) {
                this.threadId = thread.getMessageThread().getId();
            }
        }

        // Inflater for every row layout, attachment view and tooltip built by this adapter.
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Messages
        this.messageGroups = (newMessages == null) ? new ArrayList<MessageGroup>() : new ArrayList<MessageGroup>(newMessages);
        // Pending messages go after the loaded groups; each joins the last group or opens a new
        // one, as addPendingMessage decides. Joining an existing group adds to that group object
        // itself, since only the list was copied.
        if (pendingMessages != null) {
            for (PendingMessage msg : pendingMessages) {
                addPendingMessage(msg);
            }
        }

        // Participants
        if (participants != null) {
            // A later participant with the same user or identity id replaces the earlier one in
            // the maps, though both stay in items.
            for (MessagingRecipient itemInfo : participants) {
                itemsByIntId.put(itemInfo.userId, itemInfo);
                itemsByLongId.put(itemInfo.identityId, itemInfo);
                items.add(itemInfo);
            }
        }

        // Unreliable participants
        if (unreliableParticipants != null) {
            for (MessagingRecipient itemInfo : unreliableParticipants) {
                // Skipping user id 0 keeps this table in line with findItemById, which returns
                // null for 0 before looking here.
                if( itemInfo.userId != 0 )
                    itemsByCode.put(itemInfo.userId, itemInfo);
                itemsByRemoteId.put(itemInfo.identityId, itemInfo);
            }
        }

        // Names
        this.names = names;

        // UserID
        ownUserId = account.getUserId();

        // Cache values
        noAvatarMargin = (int) resources.getDimension(R.dimen.no_avatar_margin);
        bubbleArrowOffset = (int) resources.getDimension(R.dimen.bubble_arrow_offset);
        differentContactsMargin = (int) resources.getDimension(R.dimen.different_contacts_margin);
        attachmentPadding = (int) resources.getDimension(R.dimen.message_attachment_padding);
        firstTimestampPaddingTop = (int) resources.getDimension(R.dimen.message_first_timestamp_padding_top);
        otherTimestampPaddingTop = (int) resources.getDimension(R.dimen.message_other_timestamp_padding_top);

        // ItemOpener opens notes and notebooks on the chat fragment's host fragment and posts back
        // through the main-looper handler.
        this.itemOpener = new ItemOpener(account, chatFragment.getHostFragment(), handler, reloadOnOpen);
    }

    /**
     * Sets a change row's top padding from the row above. A bubble (type 0 or 1) gives
     * TOP_PADDING_WRT_MSG, a timestamp header (type 2) gives TOP_PADDING_WRT_TIME_PILL, and any
     * other type gives TOP_PADDING_DEFAULT. At position 0 there is no row above, so it counts as
     * an incoming bubble and the first row gets TOP_PADDING_WRT_MSG.
     */
    private void applyTopPadding(int position, View view) {

        int typeOfPreviousItem = position > 0 ? getItemViewType(position - 1) : 1;
        if ( (typeOfPreviousItem == 1) || (typeOfPreviousItem == 0) ) { // previous item was message bubble
            view.setPadding(view.getPaddingLeft(), TOP_PADDING_WRT_MSG, view.getPaddingRight(), view.getPaddingBottom());
        } else if (typeOfPreviousItem == 2) { // previous item was timestamp
            view.setPadding(view.getPaddingLeft(), TOP_PADDING_WRT_TIME_PILL, view.getPaddingRight(), view.getPaddingBottom());
        } else {
            view.setPadding(view.getPaddingLeft(), TOP_PADDING_DEFAULT, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * Search both the reliable and unreliable participant maps to find a participant from a user id
     */
    private MessagingRecipient findItemById(int id) {
        // User id 0 means no user. Reliable participants are checked before unreliable ones, so a
        // reliable entry wins when both exist.
        if (id == 0) {
            return null;
        } else {
            MessagingRecipient itemInfo = itemsByIntId.get(id);
            return itemInfo == null ? itemsByCode.get(id) : itemInfo;
        }
    }

    /**
     * The helper does the naming; callers may pass null when findItemById finds nobody.
     */
    private String getSenderName(MessagingRecipient senderItem) {
        return account.getMessagingHelper().getParticipantName(
                this.context, senderItem);
    }

    /**
     * Binds a message bubble view for the given position
     */
    private View createBubbleView(final int position, View view, ViewGroup parent, boolean isSend) {
        // A bubble position always holds a MessageItem, because getItemViewType returns 0 or 1
        // only for items that carry a message.
        MessageItem itemInfo = (MessageItem) getItem(position);
        Message2 message = itemInfo.getMessage();
        PendingMessage pendingMessage = null;
        // A pending message is also a Message2. Keeping it separately lets the code below pick
        // sending states and click handling for queued messages.
        if (message instanceof PendingMessage) {
            pendingMessage = (PendingMessage) message;
            message = pendingMessage;
        }
        boolean bubbleInMiddle = false;
        MessageHolder messageHolder;
        // A view and holder are inflated only when the list has nothing to recycle. Otherwise the
        // holder in the tag is reused, and every field below is reset because a recycled bubble
        // still shows the previous message's state.
        if (view == null) {
            // Inflate the selected message bubble layout
            if (isSend) {
                view = inflater.inflate(R.layout.message_bubble_send, parent, false);
                OutgoingMessageHolder holder = new OutgoingMessageHolder();
                holder.resendButton = view.findViewById(R.id.resend_button);
                holder.resendIconView = (TextView) holder.resendButton.findViewById(R.id.resend_icon);
                holder.statusText = (TextView)view.findViewById(R.id.status);
                messageHolder = holder;
            } else {
                view = inflater.inflate(R.layout.message_bubble_receive, parent, false);
                IncomingMessageHolder holder = new IncomingMessageHolder();
                holder.senderName = (TextView)view.findViewById(R.id.sender_name);
                holder.photo = (AvatarImageView)view.findViewById(R.id.photo);
                holder.messageAndAttachment = view.findViewById(R.id.message_and_attachment);
                holder.blockedMessage = view.findViewById(R.id.blocked_message);
                holder.blockIcon = (TextView)view.findViewById(R.id.block_icon);
                messageHolder = holder;
                messageHolder.statusText = null;

                view.setTag(messageHolder);
            }
            messageHolder.messageText = (TextView)view.findViewById(R.id.message);
            messageHolder.timestamp = (TextView)view.findViewById(R.id.timestamp);
            messageHolder.attachmentsContainer = (ViewGroup)view.findViewById(R.id.attachments_container);
            messageHolder.bubble = view.findViewById(R.id.bubble);

            view.setTag(messageHolder);
        } else {
            messageHolder = (MessageHolder)view.getTag();
        }

        // sameSender hides the name and block icon on all but the first bubble of a run.
        // bubbleInMiddle picks the "above" background and hides the avatar when the next bubble is
        // from the same sender, so the avatar sits on the last bubble of the run.
        boolean sameSender = MessageGroup.isSameSenderAsPrevious(messageGroups, position);
        bubbleInMiddle = MessageGroup.isFollowedBySameSender(messageGroups, position);

        // Handle incoming vs outgoing messages
        boolean resend = false;
        // Outgoing bubble: the status line and resend button are cleared first, then filled from
        // the pending message's state.
        if (isSend) {
            OutgoingMessageHolder holder = (OutgoingMessageHolder)messageHolder;
            holder.statusText.setTextColor(this.primaryTextColor);
            String status = null;
            // Resetting the button's listener and tags stops a recycled bubble from resending or
            // deleting the message it showed before.
            holder.resendButton.setVisibility(View.INVISIBLE);
            holder.resendButton.setOnClickListener(null);
            holder.resendButton.setTag(STATUS_TAG_KEY, null);    // TextView
            holder.resendButton.setTag(MESSAGE_TAG_KEY, null);
            holder.bubble.setBackgroundResource( bubbleInMiddle ? R.drawable.bg_chat_send_above : R.drawable.bg_chat_send );

            // States are checked in order: permanently failed (delete button, error colour), then
            // pending retry (resend button), then a send attempt count of zero or more
            // ("sending"). A message that is not pending shows no status at all.
            if (pendingMessage != null) {
                // The same button now deletes; deleteClickListener reads the message from
                // MESSAGE_TAG_KEY.
                if (pendingMessage.isPermFailed()) {
                    status = context.getString(R.string.sending_perm_failed);
                    holder.statusText.setTextColor(this.errorTextColor);
                    holder.resendButton.setVisibility(View.VISIBLE);
                    holder.resendButton.setTag(MESSAGE_TAG_KEY, pendingMessage);
                    holder.resendButton.setOnClickListener(deleteClickListener);
                    holder.resendIconView.setText(R.string.puck_x);
                } else if (pendingMessage.isPending()) {
                    status = context.getString(R.string.sending_failed);
                    holder.resendButton.setVisibility(View.VISIBLE);
                    // The status TextView is put in the tag so resendClickListener can switch its
                    // text to "sending" at once.
                    holder.resendButton.setTag(STATUS_TAG_KEY, holder.statusText);    // TextView
                    holder.resendButton.setTag(MESSAGE_TAG_KEY, pendingMessage);
                    holder.resendButton.setOnClickListener(resendClickListener);
                    holder.resendIconView.setText(R.string.puck_refresh);
                } else if (pendingMessage.sendAttemptCount >= 0) {
                    status = context.getString(R.string.sending);
                }
            }

            // resend becomes true whenever a status line is shown, and it keeps the timestamp
            // hidden on the last row so the two never appear together.
            if (status == null) {
                holder.statusText.setVisibility(View.GONE);
            } else {
                holder.statusText.setText(status);
                holder.statusText.setVisibility(View.VISIBLE);
                resend = true;
            }
        } else {
            final IncomingMessageHolder holder = (IncomingMessageHolder)messageHolder;
            String userName = null, photoUrl = null;
            // The sender is looked up among reliable participants first, then unreliable ones; it
            // stays null when neither table knows the id.
            MessagingRecipient sender = itemsByIntId.get(message.getSenderId());
            if (sender == null) {
                sender = itemsByCode.get(message.getSenderId());
            }
            if (sender != null) {
                int senderIndex = items.indexOf(sender);
                // The name falls back to the names list at the sender's index in items. A sender
                // known only as unreliable has index -1 and gets no name.
                userName = !TextUtils.isEmpty(sender.contact.getName())? sender.contact.getName() : (senderIndex >= 0 ? names.get(senderIndex) : null);
                photoUrl = sender.contact.getPhotoUrl();
            }
            holder.bubble.setBackgroundResource( bubbleInMiddle ? R.drawable.bg_chat_receive_above : R.drawable.bg_chat_receive );
            RelativeLayout.LayoutParams bubble_lp = (RelativeLayout.LayoutParams)holder.bubble.getLayoutParams();
            RelativeLayout.LayoutParams name_lp = (RelativeLayout.LayoutParams)holder.senderName.getLayoutParams();

            // set the sender name
            boolean contactIsBlocked = account.getContactCache().isBlocked(message.getSenderId());
            // The name and block icon appear only on the first bubble of a run from one sender;
            // the block icon then follows the contact cache's blocked flag for that sender id.
            if (sameSender) {
                //If we are showing multiple messages from a single user, don't show a name or block icon
                holder.blockIcon.setVisibility(View.GONE);
                holder.senderName.setVisibility(View.GONE);
            } else {
                // block icon depends on if contact is blocked
                holder.blockIcon.setVisibility(contactIsBlocked ? View.VISIBLE : View.GONE);
                holder.senderName.setVisibility(View.VISIBLE);
                holder.senderName.setText(userName);
            }

            // set the sender photo
            if (bubbleInMiddle) {
                // With the avatar hidden, the bubble is shifted by noAvatarMargin so it lines up
                // with the avatar-bearing bubble below it.
                holder.photo.setVisibility(View.GONE);
                holder.photo.setOnClickListener(detailsClickListener);
                bubble_lp.leftMargin = noAvatarMargin;
            } else {
                holder.photo.setVisibility(View.VISIBLE);
                // The avatar loads at the width set in its layout params; a missing photo URL is
                // passed as a null Uri.
                holder.photo.loadAvatar(photoUrl == null ? null : Uri.parse(photoUrl), holder.photo.getLayoutParams().width);
                holder.photo.setOnClickListener(detailsClickListener);
                bubble_lp.leftMargin = 0;
            }

            // The name gets bubbleArrowOffset alone when it is hidden, when the avatar is shown,
            // or when a block icon precedes it; otherwise noAvatarMargin is added to match the
            // shifted bubble. Example: a new sender's first bubble, followed by another of theirs
            // and with no block icon, gets bubbleArrowOffset + noAvatarMargin.
            if( sameSender || !bubbleInMiddle || (holder.blockIcon.getVisibility() == View.VISIBLE) )
                name_lp.leftMargin = bubbleArrowOffset;
            else
                name_lp.leftMargin = bubbleArrowOffset + noAvatarMargin;

            // Final copies for the listeners below, so they act on this bind's message and sender
            // rather than on whatever the holder shows later.
            final long messageId = message.getId();
            final MessagingRecipient participantCopy = sender;
            final Message2 senderMessageCopy = message;
            // Unblocking asks for confirmation, clears the block in the contact cache, starts the
            // sync action that sends blocked updates, and invalidates the list so every bubble
            // from that contact is rebound without the collapse.
            holder.blockIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // Ask the user if they want to unblock
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String contactName = participantCopy.contact.getName();
                    // The contact name is HTML-encoded before it goes into a string that is parsed
                    // as HTML, so markup in a name shows as plain text.
                    builder.setTitle(Html.fromHtml(context.getString(R.string.unblock_contact_confirm,
                            contactName == null ? null : TextUtils.htmlEncode(contactName))));
                    builder.setPositiveButton(R.string.unblock, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            account.getContactCache().setBlocked(senderMessageCopy.getSenderId(), false);
                            MessageSyncService.startAction(account,
                                    "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION", null);
                            notifyDataSetInvalidated();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });

            // collapse message - blocked or collapsed message has been clicked to view original
            boolean canCollapse = (itemsByIntId.size() > 1); // collapse if more than 1 particpant
            // Collapsing needs a blocked sender, more than one reliable participant and no earlier
            // expansion. Ids in expandedMessageIds stay expanded across rebinds and data updates,
            // because the set is never cleared.
            boolean collapsed = contactIsBlocked && canCollapse  && !expandedMessageIds.contains(messageId);
            // toggle message or blocked contact message
            holder.messageAndAttachment.setVisibility(collapsed ? View.GONE : View.VISIBLE);
            holder.blockedMessage.setVisibility(collapsed ? View.VISIBLE : View.GONE);

            if(collapsed){
                // if blocked message is clicked we replace it with the original contained message
                holder.blockedMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the expansion and swaps the two views directly, without
                        // rebinding the list.
                        expandedMessageIds.add(messageId);
                        holder.messageAndAttachment.setVisibility(View.VISIBLE);
                        holder.blockedMessage.setVisibility(View.GONE);
                    }
                });
            }
        }

        // Last position can show timestamp
        if (position == (getCount() - 1) && !resend) {
            // Only the last row shows the time of day, and only when no status line is shown.
            messageHolder.timestamp.setVisibility(View.VISIBLE);
            messageHolder.timestamp.setText(DateUtils.formatDateTime(context, message.getSentAt(), DateUtils.FORMAT_SHOW_TIME));
        } else {
            messageHolder.timestamp.setVisibility(View.GONE);
        }

        // Set top padding
        if( !sameSender && MessageGroup.getMessageItem(messageGroups, position - 1) != null ) {
            // Add top padding for different senders
            view.setPadding(
                    view.getPaddingLeft(),
                    differentContactsMargin,
                    view.getPaddingRight(),
                    view.getPaddingBottom());
        } else {
            // Same sender, or a row above that is not a message item (such as the group's header),
            // gets no extra top padding. A change of sender between two message items gets
            // differentContactsMargin.
            view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
        }

        // Handle click behavior
        if (pendingMessage != null && pendingMessage.isPermFailed()) {
            // Permanently failed messages get no tap action but keep the long-press copy; the tags
            // are what the listeners read.
            messageHolder.bubble.setTag(STATUS_TAG_KEY, messageHolder.statusText); // TextView
            messageHolder.bubble.setTag(MESSAGE_TAG_KEY, pendingMessage);
            messageHolder.bubble.setOnClickListener(null);
            messageHolder.bubble.setOnLongClickListener(messageLongClickListener);
        } else if (pendingMessage != null && pendingMessage.isPending()) {
            messageHolder.bubble.setTag(STATUS_TAG_KEY, messageHolder.statusText); // TextView
            messageHolder.bubble.setTag(MESSAGE_TAG_KEY, pendingMessage);
            // Tapping a pending bubble retries it, the same as the resend button.
            messageHolder.bubble.setOnClickListener(resendClickListener);
            messageHolder.bubble.setOnLongClickListener(messageLongClickListener);
        } else {
            // Sent messages carry the message itself, for messageClickListener and
            // messageLongClickListener.
            messageHolder.bubble.setTag(MESSAGE_TAG_KEY, message);
            messageHolder.bubble.setOnClickListener(messageClickListener);
            messageHolder.bubble.setOnLongClickListener(messageLongClickListener);
        }

        // handle UGC
        Spanned ugcBody = account.getMessagingHelper().formatMessageBody(message.getBody());
        // Existing attachment views are taken out of the container and reused in order. New ones
        // are inflated when there are more attachments than before, and spare old views are
        // dropped.
        ViewGroup attachmentsContainer = messageHolder.attachmentsContainer;
        List<MessageAttachment> attachments = message.getAttachments();
        boolean messageText = !TextUtils.isEmpty(ugcBody);
        if (null != attachmentsContainer) {
            if (null != attachments && !attachments.isEmpty()) {
                int i = 0;
                int childCount = attachmentsContainer.getChildCount();
                ArrayList<View> recycledViews = new ArrayList<View>();
                for (int j = 0; j < childCount; j++) {
                    View v = attachmentsContainer.getChildAt(j);
                    // Only attachment layouts hold an icon view; the spacer views added between
                    // attachments have none, so they are not kept.
                    if (v != null && v.findViewById(R.id.icon) != null) {
                        // check if its a message_attachment_layout, then add to list
                        recycledViews.add(v);
                    }
                }
                // Clearing the container also removes the old spacers, so spacers are rebuilt on
                // every bind.
                attachmentsContainer.removeAllViews();
                Iterator<View> recycledViewIter = recycledViews.iterator();
                for (MessageAttachment attachment : attachments) {
                    View attachmentView;
                    if (recycledViewIter.hasNext()) {
                        attachmentView = recycledViewIter.next();
                    } else {
                        attachmentView = inflater.inflate(R.layout.message_attachment_layout, attachmentsContainer, false);
                    }
                    // Every type other than NOTE gets the notebook icon.
                    int iconResId = R.string.puck_attachment_notebook;
                    int iconBgColorResId = R.color.message_attachment_bg;
                    int iconColorResId = R.color.message_attachment_type;

                    if (attachment.getType() == AttachmentType.NOTE) {
                        iconResId = R.string.puck_attachment_note;
                    }

                    int color = ContextCompat.getColor(context, iconBgColorResId);
                    int iconColor = ContextCompat.getColor(context, iconColorResId);

                    // The attachment is stored as the view's plain tag, which both attachment
                    // listeners read.
                    attachmentView.setTag(attachment);
                    attachmentView.setOnClickListener(attachmentClickListener);
                    attachmentView.setOnLongClickListener(attachmentLongClickListener);
                    attachmentView.setBackgroundColor(color);
                    TextView iconView = (TextView)attachmentView.findViewById(R.id.icon);
                    iconView.setText(context.getString(iconResId));
                    iconView.setTextColor(iconColor);

                    TextView titleTextView = (TextView)attachmentView.findViewById(R.id.title);
                    titleTextView.setText(attachment.getTitle());
                    titleTextView.setTextColor(iconColor);

                    String snippet = attachment.getSnippet();
                    TextView snippetTextView = (TextView)attachmentView.findViewById(R.id.snippet);
                    View snippetDivider = attachmentView.findViewById(R.id.snippet_divider);
                    if (!TextUtils.isEmpty(snippet)) {
                        snippetTextView.setVisibility(View.VISIBLE);
                        // Snippets are rendered as HTML, and the divider appears only when there
                        // is a snippet.
                        snippetTextView.setText(Html.fromHtml(snippet));
                        snippetDivider.setVisibility(View.VISIBLE);
                    } else {
                        snippetTextView.setVisibility(View.GONE);
                        snippetDivider.setVisibility(View.GONE);
                    }
                    // A spacer goes before each attachment that follows text or another
                    // attachment. This addView overload takes width and height, so the spacer is 1
                    // pixel wide and attachmentPadding tall. Example: body text with two
                    // attachments gives spacer, attachment, spacer, attachment.
                    if (i > 0 || messageText) {
                        View padding = new View(context);
                        attachmentsContainer.addView(padding, 1, attachmentPadding);
                    }
                    attachmentsContainer.addView(attachmentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                    // The tooltip is shown once, for an incoming attachment, and only if the user
                    // registered through messaging. The preference is written before the popup
                    // opens, so later binds never show it again.
                    if (!isSend) {
                        AttachmentType attachmentType = attachment.getType();

                        if (account.getStatsTracker().userRegisteredThroughMessaging.read()
                                && !AppPreferences.getBoolean("WORK_CHAT_ATTACHMENT_TOOLTIP_SHOWN", false)) {
                            AppPreferences.writeBoolean("WORK_CHAT_ATTACHMENT_TOOLTIP_SHOWN", true);

                            View popupView = inflater.inflate(R.layout.tool_tip_dialog, null);
                            TextView titleView  = (TextView) popupView.findViewById(R.id.title);
                            if (attachmentType == AttachmentType.NOTE) {
                                titleView.setText(R.string.note_attachment_tooltip_title);
                            } else {
                                titleView.setText(R.string.notebook_attachment_tooltip_title);
                            }
                            TooltipPopup popupWindow = new TooltipPopup(context, popupView);
                            popupWindow.showAsDropDown(attachmentView, 0, (int)-5f*4);
                        } else {
                            if (DEBUG) {
                                LOG.debug("User not registered through messaging or WORK_CHAT_ATTACHMENT_TOOLTIP already shown", null);
                            }
                        }
                    }


                    i++;
                }
            } else {
                attachmentsContainer.removeAllViews();
            }
        }

        // Handle UGC text
        messageHolder.messageText.setText(ugcBody);
        // Text spans the full bubble width when attachments are present, so it lines up with them;
        // otherwise it wraps its content.
        if (messageHolder.attachmentsContainer != null) {
            messageHolder.messageText.getLayoutParams().width = (messageHolder.attachmentsContainer.getChildCount() > 0) ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            messageHolder.messageText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Mark as seen
        if (pendingMessage == null) {
            // Binding a sent message raises the read marker to its id; pending messages are
            // skipped.
            markMessageRead(message.getId());
        }
        return view;
    }

    /**
     * Appends a queued message to the end of the thread. It joins the last group unless there is
     * no message yet or the messaging helper says it starts a new group; in that case a group
     * stamped with the new item's timestamp is added. Groups must be non-empty, since the last
     * group's last item is read. Each call notifies the list.
     */
    public void addPendingMessage(PendingMessage pendingMessage) {
        MessageItem msg = null;
        if (messageGroups.size() > 0) {
            // Get last group
            MessageGroup lastGroup = messageGroups.get(messageGroups.size() - 1);
            // Figure out wrapper for last message
            msg = lastGroup.items.get(lastGroup.items.size() - 1);
        }
        MessageItem newItem = new MessageItem(pendingMessage);
        MessageGroup group;
        if (msg == null || account.getMessagingHelper().startsNewGroup(msg, newItem)) {
            group = new MessageGroup(newItem.getTimestamp());
            messageGroups.add(group);
        } else {
            group = messageGroups.get(messageGroups.size() - 1);
        }
        group.items.add(newItem);

        // Trigger view update
        this.notifyDataSetChanged();
    }

    /**
     * Reads the message stored under MESSAGE_TAG_KEY, logging a warning when the tag holds none.
     */
    private View.OnClickListener messageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Object obj = view.getTag(MESSAGE_TAG_KEY);
            Message2 message = (obj instanceof Message2)? (Message2)obj : null;
            if (message == null) {
                LOG.warn("onClick() - Message in view tag was null", null);
                return;
            }

            long messageId = message.getId();
        }
    };

    /**
     * A long press copies the message body, formatted the same way as the bubble text, to the
     * clipboard as plain text. A toast reports success. An empty body, a missing clipboard manager
     * or a NullPointerException while copying all give the failure toast. The long click is
     * consumed whenever a message was found.
     */
    private View.OnLongClickListener messageLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            Object obj = view.getTag(MESSAGE_TAG_KEY);
            Message2 message = (obj instanceof Message2)? (Message2)obj : null;
            if (message == null) {
                LOG.warn("onLongClick() - Message in view tag was null", null);
                return false;
            }

            boolean success = false;
            String plainText = account.getMessagingHelper().formatMessageBody(message.getBody()).toString();
            if (!TextUtils.isEmpty(plainText)) {
                ClipboardManager clipboardManager = DisplayUtil.getClipboardManager(context);
                if( null != clipboardManager ) {
                    try {
                        clipboardManager.setText(plainText);
                        ToastUtils.show(R.string.clipboard_copy_success, 0, 0);
                        success = true;
                    } catch (NullPointerException error) {
                        // Treated as a failed copy below
                    }
                }
            }
            if( !success ) {
                // Inform user of failure.
                ToastUtils.show(R.string.operation_failed, 0, 0);
            }
            return true;
        }
    };

    /**
     * Notes go through ItemOpener.openNote, which drops repeat requests itself. Notebooks repeat
     * the same check here, add the guid to openingIds and open on an OpenNotebookThread. Other
     * attachment types are ignored.
     */
    private View.OnClickListener attachmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MessageAttachment attachment = (MessageAttachment)view.getTag();
            if (attachment == null) {
                LOG.warn("onClick() - Message in view tag was null", null);
                return;
            }

            if (attachment.getType() == AttachmentType.NOTE) {
                itemOpener.openNote(new EvernoteLinks.NoteLinkInfo(attachment.getGuid(), attachment.getShardId(), attachment.getNoteStoreUrl(), attachment.getUserId()), threadId);
            } else if (attachment.getType() == AttachmentType.NOTEBOOK) {
                EvernoteLinks.NoteLinkInfo notebookRef = new EvernoteLinks.NoteLinkInfo(attachment.getGuid(), attachment.getShardId(), attachment.getNoteStoreUrl(), attachment.getUserId());
                if (itemOpener.openingIds.contains(notebookRef.guid)) {
                    LOG.warn("viewNotebook: already attempting to open, ignore", null);
                } else {
                    LOG.info("viewNotebook: " + notebookRef.guid, null);
                    // The guid is added before the thread starts, so taps that arrive while it is
                    // still in openingIds are ignored.
                    itemOpener.openingIds.add(notebookRef.guid);
                    new OpenNotebookThread(itemOpener, notebookRef, threadId).start();
                }
            }
        }
    };

    /**
     * A long press on an attachment checks whether it is shared and, when it is, offers its permissions
     * (AttachmentPermissionTask), instead of copying text.
     */
    private View.OnLongClickListener attachmentLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            final MessageAttachment attachment = (MessageAttachment)v.getTag();
            if (attachment == null) {
                LOG.warn("onLongClick() - Message in view tag was null", null);
                return false;
            }
            new AttachmentPermissionTask(chatFragment, attachment, v).execute();
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };

    /**
     * Retries a pending message. The screen changes first: the status text becomes "sending", the
     * status background goes back to the accent green, and the resend icon is hidden, each only if
     * its tag is set. The message's stored send state is then reset on a background thread, and
     * the chat fragment refreshes whether or not that worked.
     */
    private View.OnClickListener resendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView statusText = (TextView) view.getTag(STATUS_TAG_KEY);
            if (statusText != null) {
                statusText.setText(R.string.sending);
            }
            View statusBg = (View) view.getTag(STATUS_BG_TAG_KEY);
            if (statusBg != null) {
                ViewUtil2.setRoundedCornersBackground(statusBg, ContextExtKt.getThemeColor(context, com.obnevio.R.attr.accentGreen), DisplayUtils.dpToPx(4.0f), false, false, true, true);
            }
            View resend = (View) view.getTag(RESEND_TAG_KEY);
            if (resend != null) {
                resend.setVisibility(View.GONE);
            }

            // Update send attempt count
            PendingMessage message = (PendingMessage)view.getTag(MESSAGE_TAG_KEY);
            // With no message in the tag there is nothing to reset, so the thread is only
            // refreshed.
            if (message == null) {
                chatFragment.refreshMessages(false);
            } else {
                // The id is copied out so the worker thread does not touch the view.
                final long messageId = message.id;
                new Thread() {
                    public void run() {
                        try {
                            // A negative id is logged and nothing is sent.
                            if (messageId >= 0) {
                                MessageSyncService.updateOutboundSendState(account, messageId, 0, RecipientType.NONE, true);
                            } else {
                                LOG.error("Error resetting send count on message - no message id", null);
                            }
                        } catch (Exception e) {
                            LOG.error("Error resetting send count on message", e);
                        } finally {
                            chatFragment.refreshMessages(false);
                        }
                    }
                }.start();
            }
        }
    };

    /**
     * Deletes a permanently failed message through MessageSyncService on a background thread,
     * refreshes the thread, and tells the messaging helper when the message was a reshare. The
     * error toast appears unless at least one row was deleted, which also covers a missing id and
     * any exception.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            PendingMessage message = (PendingMessage)view.getTag(MESSAGE_TAG_KEY);
            final long messageId = message != null ? message.id : -1;
            new Thread() {
                public void run() {
                    boolean error = true;
                    try {
                        // Delete message from database
                        if (messageId >= 0) {
                            int rowsDeleted = MessageSyncService.deleteThread(account, messageId);

                            chatFragment.refreshMessages(false);
                            if (rowsDeleted > 0) {
                                error = false;
                            }
                        } else {
                            LOG.error("Error delete message, no message id", null);
                        }
                        if (message.isReshareMessage()) {
                            account.getMessagingHelper().onReshareMessageDeleted(message.getMessageThreadId());
                        }
                    } catch (Exception e) {
                        LOG.error("Error delete message", e);
                    } finally {
                        if (error) {
                            ToastUtils.show(R.string.error_deleting_message, 0, 0);
                        }
                    }
                }
            }.start();
        }
    };

    private View.OnClickListener detailsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Avatar clicks are not handled.
            LOG.error("mDetailsClickListener/onClick - unhandled click!!!", null);
        }
    };

    /**
     * Raises the read marker and writes it out lazily. Ids at or below lastReadMessageId are
     * ignored, so the marker only moves forward. The first call posts one task to the main looper,
     * and calls made before it runs only raise lastReadMessageId. The task clears markReadTask and
     * starts a thread that sends whatever the marker holds by then. Example: binding rows with ids
     * 10, 11 and 12 in one pass posts a single task, which sends 12.
     */
    public void markMessageRead(final long messageId) {
        if (threadInfo == null) {
            return;
        }
        if(messageId <= lastReadMessageId) {
            return;
        }
        lastReadMessageId = messageId;
        if(markReadTask == null) {
            markReadTask = new Runnable() {
                @Override
                public void run() {
                    markReadTask = null;
                    new Thread() {
                        @Override
                        public void run() {
                            // Thread info is read when the thread runs, so an updateData call made
                            // after posting takes effect; nothing is sent unless the info has a
                            // message thread.
                            MessageThreadInfo info = threadInfo;
                            if (info == null || !info.isSetMessageThread()) {
                                return;
                            }
                            LOG.debug("Marked message id: " + lastReadMessageId + " as max", null);
                            MessageSyncService.updateReadStatus(
                                    account,
                                    info.getMessageThread().getId(),
                                    lastReadMessageId,
                                    3);
                        }
                    }.start();
                }
            };
            handler.post(markReadTask);
        }
    }

    // Replace thread info, messages and participants
    public void updateData(MessageThreadInfo newThreadInfo, List<MessageGroup> messageGroups,
                           List<PendingMessage> pendingMessages, List<MessagingRecipient> participants,
                           List<String> inNames, Collection<MessagingRecipient> unreliableParticipants) {

        //metadata
        this.threadInfo = newThreadInfo;
        // threadId keeps its old value when the new info has no message thread. lastReadMessageId
        // never moves back, so a stored value lower than the one already seen here is ignored.
        if (newThreadInfo != null) {
            if (newThreadInfo.isSetMessageThread()) {
                this.threadId = newThreadInfo.getMessageThread().getId();
            }
            if (newThreadInfo.getLastReadMessageId() >= this.lastReadMessageId) {
                this.lastReadMessageId = newThreadInfo.getLastReadMessageId();
            }
        }

        // Messages
        this.messageGroups = (messageGroups == null) ? new ArrayList<MessageGroup>() : new ArrayList<MessageGroup>(messageGroups);
        // Same rebuild as in the constructor: a copy of the new groups with pending messages
        // appended, each append notifying the list.
        if (pendingMessages != null) {
            for (PendingMessage msg : pendingMessages) {
                addPendingMessage(msg);
            }
        }

        // Participants
        itemsByIntId.clear();
        // The participant tables are cleared before refilling, so participants missing from the
        // new lists no longer resolve.
        items.clear();
        itemsByLongId.clear();
        if (participants != null) {
            for (MessagingRecipient itemInfo : participants) {
                itemsByIntId.put(itemInfo.userId, itemInfo);
                itemsByLongId.put(itemInfo.identityId, itemInfo);
                items.add(itemInfo);
            }
        }

        // Unreliable participants
        itemsByCode.clear();
        itemsByRemoteId.clear();
        if (unreliableParticipants != null) {
            for (MessagingRecipient itemInfo : unreliableParticipants) {
                if( itemInfo.userId != 0 )
                    itemsByCode.put(itemInfo.userId, itemInfo);
                itemsByRemoteId.put(itemInfo.identityId, itemInfo);
            }
        }

        // Names
        this.names = inNames;

        // One final notify covers the participant and name changes made after the pending messages
        // were appended.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count, headers included, comes from MessageGroup.getItemCount.
        return MessageGroup.getItemCount(messageGroups);
    }

    @Override
    public Object getItem(int position) {
        // Returns the MessageItem at a position, or, for a header row, its group's timestamp as a
        // Long. Headers are found by walking the groups, each taking items.size() + 1 rows.
        // Example: with groups of 2 and 3 items, position 3 skips the first group's 3 rows,
        // leaving 0 inside the second group, whose timestamp is returned.
        MessageItem item = MessageGroup.getMessageItem(this.messageGroups, position);
        if (item == null) {
            MessageGroup group = null;
            if (position >= 0) {
                for (MessageGroup candidate : this.messageGroups) {
                    // each group takes one timestamp row plus its items
                    int rows = candidate.items.size() + 1;
                    if (position >= rows) {
                        position -= rows;
                        continue;
                    }
                    group = candidate;
                    break;
                }
            }
            return group.getTimestamp();
        } else {
            return item;
        }
    }

    @Override
     public long getItemId(int position) {
        // Positions double as ids, so an id changes whenever rows are inserted above it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 - Outbound Message
        // Type 1 - Inbound Message
        // Type 2 - Date Stamp
        // Type 3 - Change
        // Type 4 - Change with identity value
        // Type 5 - Reshare for inbound messasge
        // Type 6 - Reshare for outbound message
        return 7;
    }

    /**
     * No MessageItem means a timestamp header (2). Reshare messages are 6 while still pending and
     * 5 otherwise. Other messages are 0 when sent by this user and 1 otherwise. A change item is 3
     * for a thread rename and 4 for any other change.
     */
    @Override
    public int getItemViewType(int position) {
        MessageItem item = MessageGroup.getMessageItem(messageGroups, position);
        if (item == null) {
            return 2;
        } else if (item.getMessage() != null) {
            Message2 message = item.getMessage();
            if (message.isReshareMessage()) {
                return (message instanceof PendingMessage) ? 6 : 5;
            } else {
                // send messages have the same sender as the user
                return (item.getSenderId() == ownUserId) ? 0 : 1;
            }
        } else if (item.getChange() != null && item.getChange().getChangeType() == MessageThreadChangeType.MESSAGE_THREAD_RENAMED) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Bubbles share createBubbleView, the other types are bound inline, and a type outside 0 to 6
     * throws.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        switch(getItemViewType(position)) {
        case 0:
            // messages originating from ourselves
            return createBubbleView(position, view, parent, true);
        case 1:
            // Standard message type, originated from another user
            return createBubbleView(position, view, parent, false);
        case 2:
            // Standard messsage type, timestamp change date/time
            if (view == null) {
                view = inflater.inflate(R.layout.message_timestamp, parent, false);
            }
            long value = (Long) getItem(position);
            TextView dateTextView = (TextView)view.findViewById(R.id.date);
            dateTextView.setText(TimeUtils.formatDateTimeLabel(context, value));
            TextView timeTextView = (TextView) view.findViewById(R.id.time);
            timeTextView.setText(DateUtils.formatDateTime(context, value, DateUtils.FORMAT_SHOW_TIME));
            // The first header gets its own top padding; later ones use the padding for headers
            // that follow messages.
            int topPadding = position == 0? firstTimestampPaddingTop : otherTimestampPaddingTop;
            view.setPadding(view.getPaddingLeft(), topPadding, view.getPaddingRight(), view.getPaddingBottom());
            return view;
        case 3:
            //Thread name change by user type
            MessageThreadChange changeInfo = ((MessageItem) getItem(position)).getChange();
            if (view == null) {
                view = inflater.inflate(R.layout.message_thread_change, parent, false);
            }
            TextView changeText = (TextView) view;
            String threadName = threadInfo == null || threadInfo.getMessageThread() == null ? null : threadInfo.getMessageThread().getName();
            // Changes made by this user pass a null name so the helper can word them for the
            // current user. Otherwise the changer is looked up by user id among reliable, then
            // unreliable, participants.
            boolean userFromMe = changeInfo.getChangedByUserId() == ownUserId;
            String userName = userFromMe ? null :
                    getSenderName(findItemById(changeInfo.getChangedByUserId()));
            changeText.setText(account.getMessagingHelper().getThreadRenamedText(this.context, threadName, userFromMe, userName, changeInfo.getStringValue(), true));
            applyTopPadding(position, changeText);
            // Change rows count toward the read marker just as messages do.
            markMessageRead(changeInfo.getId());
            return view;
        case 4:
            //Non-name change by user type
            changeInfo = ((MessageItem) getItem(position)).getChange();
            if (view == null) {
                view = inflater.inflate(R.layout.message_thread_change, parent, false);
            }
            changeText = (TextView) view;
            // Handle current user cases
            boolean identityMatches = changeInfo.getIdentityValue().getUserId() == ownUserId;
            userFromMe = changeInfo.getChangedByUserId() == ownUserId;
            userName = userFromMe? null :
                    getSenderName(findItemById(changeInfo.getChangedByUserId()));
            String identityName = null;
            if (!identityMatches) {
                long identityId = changeInfo.getIdentityValue().getId();
                MessagingRecipient identityItem = itemsByLongId.get(identityId);
                identityItem = (identityItem == null)? itemsByRemoteId.get(identityId) : identityItem;
                identityName = getSenderName(identityItem);
            }
            changeText.setText(account.getMessagingHelper().getThreadChangeText(this.context, changeInfo.getChangeType(), identityMatches, userFromMe, userName, identityName, true));
            applyTopPadding(position, changeText);
            markMessageRead(changeInfo.getId());
            return view;
        case 5:
            // reshare message
            Message2 message = ((MessageItem) getItem(position)).getMessage();
            Resources res = context.getResources();
            ReshareHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.reshare_message, parent, false);
                holder = new ReshareHolder();
                holder.topText = (TextView)view.findViewById(R.id.top_text);
                holder.noteIcon = view.findViewById(R.id.note_icon);
                holder.noteText = (TextView)view.findViewById(R.id.note_text);
                holder.spaceIfBothVisible = view.findViewById(R.id.space_if_both_visible);
                holder.notebookIcon = view.findViewById(R.id.notebook_icon);
                holder.notebookText = (TextView)view.findViewById(R.id.notebook_text);
                view.setTag(holder);
            } else {
                holder = (ReshareHolder) view.getTag();
            }

            int numNotes = 0;
            int numNotebooks = 0;
            // Counts note and notebook attachments; other types add to neither count.
            if (message != null && message.getAttachments() != null) {
                for(MessageAttachment attachment : message.getAttachments()) {
                    numNotes += (attachment.getType() == AttachmentType.NOTE ? 1 : 0);
                    numNotebooks += (attachment.getType() == AttachmentType.NOTEBOOK ? 1 : 0);
                }
            }
            // A reshare with nothing to count is still returned, but its whole row is hidden.
            if (numNotes == 0 && numNotebooks == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                holder.noteIcon.setVisibility(numNotes > 0 ? View.VISIBLE : View.GONE);
                holder.noteText.setVisibility(numNotes > 0 ? View.VISIBLE : View.GONE);

                // The count is passed to the plural formatter as the value for N.
                holder.noteText.setText(pluralsFormatter.format(
                        R.string.plural_x_notes, "N", Integer.toString(numNotes)));

                holder.notebookIcon.setVisibility(numNotebooks > 0 ? View.VISIBLE : View.GONE);
                holder.notebookText.setVisibility(numNotebooks > 0 ? View.VISIBLE : View.GONE);

                holder.notebookText.setText(pluralsFormatter.format(
                        R.string.plural_x_notebooks, "N", Integer.toString(numNotebooks)));

                holder.spaceIfBothVisible.setVisibility((numNotebooks > 0 && numNotes > 0) ? View.VISIBLE : View.GONE);
            }

            markMessageRead(message.getId());

            String topText;
            // The header says who included the items: the "you" wording for this user, otherwise
            // the sender found in the participant tables.
            if (message.getSenderId() == ownUserId) {
                topText = res.getString(R.string.you_included);
            } else {
                MessagingRecipient sender = findItemById(message.getSenderId());
                topText = res.getString(R.string.x_included, getSenderName(sender));
            }
            holder.topText.setText(topText);
            return view;
        case 6:
            // reshare message
            PendingMessage outboundMessage = (PendingMessage) ((MessageItem) getItem(position)).getMessage();
            OutboundReshareHolder reshareHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.outbound_reshare_message, parent, false);
                reshareHolder = new OutboundReshareHolder();
                View topBackground = view.findViewById(R.id.top_background);
                reshareHolder.deleteButton = view.findViewById(R.id.delete_btn);
                reshareHolder.resendIcon = (TextView) view.findViewById(R.id.resend_icon);
                reshareHolder.statusBackground = view.findViewById(R.id.status_background);
                reshareHolder.statusText = (TextView) view.findViewById(R.id.status_text);

                // The top part and the status strip get rounded backgrounds with opposite corner
                // flags so together they form one card; the strip is recoloured below by state.
                ViewUtil2.setRoundedCornersBackground(topBackground, ContextExtKt.getThemeColor(context, com.obnevio.R.attr.bgPrimary), DisplayUtils.dpToPx(4.0f), true, true, false, false);
                ViewUtil2.setRoundedCornersBackground(reshareHolder.statusBackground, ContextExtKt.getThemeColor(context, com.obnevio.R.attr.accentGreen), DisplayUtils.dpToPx(4.0f), false, false, true, true);
                view.setTag(reshareHolder);
            } else {
                reshareHolder = (OutboundReshareHolder) view.getTag();
            }

            if (outboundMessage != null) {
                // Permanently failed: the delete button is shown and the status text is not
                // tappable.
                if (outboundMessage.isPermFailed()) {
                    reshareHolder.statusText.setText(R.string.reshare_perm_failed);
                    ViewUtil2.setRoundedCornersBackground(reshareHolder.statusBackground, ContextExtKt.getThemeColor(context, com.obnevio.R.attr.iconsPrimary), DisplayUtils.dpToPx(4.0f), false, false, true, true);
                    reshareHolder.statusText.setOnClickListener(null);

                    reshareHolder.deleteButton.setTag(MESSAGE_TAG_KEY, outboundMessage);
                    reshareHolder.deleteButton.setVisibility(View.VISIBLE);
                    reshareHolder.deleteButton.setOnClickListener(deleteClickListener);
                    reshareHolder.resendIcon.setVisibility(View.GONE);

                } else if (outboundMessage.isPending()) {
                    reshareHolder.statusText.setText(R.string.sending_failed);
                    ViewUtil2.setRoundedCornersBackground(reshareHolder.statusBackground, ContextExtKt.getThemeColor(context, com.obnevio.R.attr.iconsTertiary), DisplayUtils.dpToPx(4.0f), false, false, true, true);
                    // These tags let resendClickListener switch this card back to the sending look
                    // without a rebind.
                    reshareHolder.statusText.setTag(STATUS_TAG_KEY, reshareHolder.statusText); // TextView
                    reshareHolder.statusText.setTag(STATUS_BG_TAG_KEY, reshareHolder.statusBackground);
                    reshareHolder.statusText.setTag(RESEND_TAG_KEY, reshareHolder.resendIcon);
                    reshareHolder.statusText.setTag(MESSAGE_TAG_KEY, outboundMessage);
                    reshareHolder.statusText.setOnClickListener(resendClickListener);
                    reshareHolder.resendIcon.setVisibility(View.VISIBLE);
                    reshareHolder.deleteButton.setVisibility( View.GONE );

                } else {
                    // Any other state shows "sending", with no actions.
                    reshareHolder.statusText.setText(R.string.sending);
                    ViewUtil2.setRoundedCornersBackground(reshareHolder.statusBackground, ContextExtKt.getThemeColor(context, com.obnevio.R.attr.accentGreen), DisplayUtils.dpToPx(4.0f), false, false, true, true);
                    reshareHolder.statusText.setOnClickListener(null);
                    reshareHolder.resendIcon.setVisibility(View.GONE);
                    reshareHolder.deleteButton.setVisibility( View.GONE );
                }
            }
            return view;
        default:
            throw new IllegalArgumentException("Missing view type");
        }
    }

    /**
     * Inner class for opening notebooks and notes from links.
     * Tracks which items are being opened and ignores repeated requests for an item
     * that is still being opened.
     */
    public static class ItemOpener {
        protected final Account2 account;
        protected final Handler handler;
        protected final EvernoteFragment fragment;
        /**
         * Guids of notes and notebooks being opened. It is synchronized because it is filled on
         * the main thread and emptied on worker threads.
         */
        protected final Set<String> openingIds;
        /**
         * Passed on to the messaging helper's openNote.
         */
        protected final boolean reloadOnOpen;

        public ItemOpener(Account2 account, EvernoteFragment fragment, Handler handler, boolean reloadOnOpen) {
            this.account = account;
            this.handler = handler;
            this.fragment = fragment;
            openingIds = Collections.synchronizedSet(new HashSet<String>());
            this.reloadOnOpen = reloadOnOpen;
        }

        /**
         * Opens a note on a worker thread unless its guid is already being opened. The guid is
         * removed in finally, so an open that fails or throws does not block a later attempt.
         */
        public void openNote(final EvernoteLinks.NoteLinkInfo noteRef, final long threadId) {
            if (openingIds.contains(noteRef.guid)) {
                LOG.warn("viewNote: already attempting to open, ignore", null);
                return;
            } else {
                LOG.info("viewNote: " + noteRef.guid, null);
                openingIds.add(noteRef.guid);
                new Thread() {
                    public void run() {
                        try {
                            boolean opened = account.getMessagingHelper().openNote(fragment, handler, noteRef, threadId, reloadOnOpen);
                            if (!opened) {
                                LOG.error("Couldn't view note", null);
                            }
                        } finally {
                            openingIds.remove(noteRef.guid);
                        }
                    }
                }.start();
            }
        }

        /**
         * Works like openNote for a notebook, keyed by the notebook's guid.
         */
        public void openNotebook(final NotebookInfo notebook, final long threadId) {
            if (openingIds.contains(notebook.getGuid())) {
                LOG.warn("viewNotebook: already attempting to open, ignore", null);
                return;
            } else {
                LOG.info("viewNotebook: " + notebook.getGuid(), null);
                openingIds.add(notebook.getGuid());
                new Thread() {
                    public void run() {
                        try {
                            boolean opened = account.getMessagingHelper().openNotebook(fragment, handler, notebook, threadId);
                            if (!opened) {
                                LOG.error("Couldn't view notebook", null);
                            }
                        } finally {
                            openingIds.remove(notebook.getGuid());
                        }
                    }
                }.start();
            }
        }
    }
}
