/*
 * Turns selected recipients into a sent message that can carry a note or notebook attachment. The
 * static helpers take the MessageSender explicitly and are wrapped by the predicate and function
 * classes in this package. toThreadRecipient builds a MessagingRecipient from a RecipientItem,
 * validateRecipients and checkRecipientsAllowed reject a list by throwing, notifyBlockedContact
 * unblocks the contact carried by a BlockedContactException, and createMessage builds, size-checks
 * and sends the message. Every rejection is a subclass of MessageSendException: RecipientException
 * covers list and size problems, and ContactException covers contact problems.
 */
package com.evernote.sharing;

import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.client.MessageSyncService;
import com.evernote.messaging.Recipients;
import com.evernote.messaging.MessageService;
import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.MessagingRecipient;
import com.evernote.messaging.recipient.RecipientItem;
import html.HtmlAttributeWriter;
import com.evernote.ui.helper.NoteListCursor;

import contacts.ContactCache;
import app.image.SharePrivilege;
import app.image.NotebookPermissionType;
import logging2.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import com.evernote.ui.helper.NoteHelper;

public class MessageSender {

    protected static final Logger2 logger = Logger2.forClass(MessageSender.class);

    /**
     * Set once by the static block below; createMessage and getMaxBodyBytes both subtract it from
     * 2048.
     */
    private static final int wrapperLength;

    /**
     * Read only by toThreadRecipient, to learn whether an Evernote contact is in the same
     * business.
     */
    ContactCache contactCache;
    /**
     * Supplies the messaging manager, message util, account info, note store provider and user id
     * that every helper uses.
     */
    final Account2 account;

    /**
     * Performs the send in createMessage and starts the blocked-updates sync in
     * notifyBlockedContact.
     */
    MessageService messageService;

    /**
     * Returns true only when the account exists, its account info restricts external recipients
     * and at least one recipient is outside the business. A non-empty messagingRecipients is
     * judged by each recipient's inSameBusiness flag; only when that list is empty are
     * validRecipients judged by the messaging manager's business-contact check. Example: three
     * recipients, one not in the same business, give counts {2, 1}, so counts[1] > 0 and the
     * result is true when external recipients are restricted.
     */
    private  boolean hasExternalRecipients(List<MessagingRecipient> messagingRecipients, List<RecipientItem> validRecipients) {
        List<MessagingRecipient> recipients = messagingRecipients;
        int count = 0;
        int publicTotal;
        int evernoteTotal = publicTotal = 0;
        if (!recipients.isEmpty()) {
            for (MessagingRecipient recipient : recipients) {
                if (recipient.inSameBusiness) {
                    ++evernoteTotal;
                } else {
                    ++publicTotal;
                }
            }
        } else if (!validRecipients.isEmpty()) {
            for (RecipientItem r : validRecipients) {
                if (this.account.getMessagingManager().isBusinessContact(r.mContactId, r.mContactType)) {
                    evernoteTotal++;
                } else {
                    publicTotal++;
                }
            }
        }
        int[] counts = new int[] { evernoteTotal, publicTotal };

        if (this.account != null && this.account.getAccountInfo().restrictsExternalRecipients() && counts[1] > 0) {
            count = 1;
        }
        return count != 0;
    }

    // Byte length of the "<msg></msg>" wrapper around every message body.
    static {
        int len = 10;
        // The ASCII tags encode to 11 bytes in UTF-8; the preset 10 stays only if getBytes throws.
        try {
            len = "<msg></msg>".getBytes("UTF-8").length;
        } catch (Exception ex) {

        }
        wrapperLength = len;
    }

    public MessageSender(Account2 account, ContactCache contactCache, MessageService messageService) {
        this.contactCache = contactCache;
        this.account = account;
        this.messageService = messageService;
    }

    /**
     * Root of every failure the helpers below throw; the subtype tells the catcher which check
     * failed.
     */
    public static class MessageSendException extends Exception {
    }

    public static class RecipientException extends MessageSendException {
    }

    public static class EmptyRecipientsException extends RecipientException {
    }

    public static class NoValidRecipientsException extends RecipientException {
    }

    public static class TooManyParticipantsException extends RecipientException {
    }

    /**
     * Thrown by createMessage when the escaped body exceeds 2048 minus the wrapper length, before
     * anything is sent.
     */
    public static class MessageTooLargeException extends RecipientException {
    }

    public static class ContactException extends MessageSendException {
    }

    /**
     * Carries the display names of recipients outside the business, collected by
     * validateRecipients when the note is restricted.
     */
    public static class ExternalUsersException extends ContactException {
        List<String> mNamesOfExternalUsers;
        public ExternalUsersException(List<String> mNamesOfExternalUsers) {
            this.mNamesOfExternalUsers = mNamesOfExternalUsers;
        }

        public List<String> getNamesOfExternalUsers() {
            return  mNamesOfExternalUsers;
        }
    }

    /**
     * Holds the single recipient found blocked; notifyBlockedContact reads mBlockedContact to
     * unblock it.
     */
    public static class BlockedContactException extends ContactException {
        public MessagingRecipient mBlockedContact;

        public BlockedContactException(MessagingRecipient recipient) {
            this.mBlockedContact = recipient;
        }
    }

    /**
     * Carries the trimmed names of recipients who lack access to the attachment, or their ids when
     * a name is null; the list can be empty.
     */
    public static class RecipientNamesException extends ContactException {
        List<String> recipients;

        public RecipientNamesException(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRecipients() {
            return recipients;
        }
    }

    /**
     * Builds the message, sends it and returns it with the id the service assigned. A threadId
     * below 0 means no existing thread. The request then lists each recipient's contact, and a
     * linkedThreadId of 0 or more routes the send through sendToLinkedThread instead of send. The
     * recipients must be MessagingRecipient instances.
     */
    static messagestore.Message2 createMessage(MessageSender sender,
                                final List recipients,
                                String rawBody,
                                long threadId,
                                long linkedThreadId,
                                final messagestore.MessageAttachment target,
                                SharePrivilege noteSharePrivilege,
                                NotebookPermissionType notebookPrivilege)
        throws Exception {

        // Without an existing thread the message goes to the recipients directly.
        messagestore.MessageThreadRequest request = new messagestore.MessageThreadRequest();
        if (threadId < 0) {
            List<app.image.Contact2> contacts = new ArrayList<>(recipients.size());
            for (MessagingRecipient recipient : (List<MessagingRecipient>) recipients) {
                contacts.add(recipient.contact);
            }
            request.setRecipients(contacts);
        } else {
            request.setMessageThreadId(threadId);
        }

        messagestore.Message2 message = new messagestore.Message2();
        message.setSenderId(sender.account.getUserId());
        message.setSentAt(System.currentTimeMillis());

        // A null body is sent as an empty <msg></msg>.
        if (rawBody == null) {
            rawBody = "";
        }
        // Converting <br/> to newlines first keeps escapeHtml from escaping the tags. For example,
        // "a<br/>b" becomes "a\nb" and then "a<br/>b" again, while "<" in the text becomes "&lt;".
        // &#160; is the numeric form of the same no-break space.
        String param = HtmlAttributeWriter.escape(rawBody.replaceAll("<br/>", "\n")).replaceAll("\n", "<br/>").replaceAll("&nbsp;", "&#160;");

        byte[] textBytes = param.getBytes("UTF-8");

        // The limit applies to the escaped text, so escaping counts toward it. For example, "&"
        // takes 5 bytes as "&amp;". 2048 minus the 11-byte wrapper leaves 2037 bytes.
        int maxBodyBytes = 2048 - wrapperLength;
        if (null != textBytes && textBytes.length > maxBodyBytes)
        {
            throw new MessageTooLargeException();
        }

        StringBuilder body = new StringBuilder();
        body.append("<msg>")
                .append(param)
                .append("</msg>");

        message.setBody(body.toString());

        // When a thread exists, its id is set on both the request and the message.
        if (threadId >= 0) {
            message.setMessageThreadId(threadId);
        }

        messaging.AttachmentType type = target.getType();
        String attachGuid = target.getGuid();

        // For a notebook, the guid from getNotebookGuidOf replaces the attachment guid when it is
        // non-null; otherwise the original guid is kept.
        if (type == messaging.AttachmentType.NOTEBOOK) {
            String shareGuid = sender.account.getNoteStoreProvider().getNotebookGuidOf(attachGuid);
            if (shareGuid != null) {
                attachGuid = shareGuid;
            }
        }

        String attachTitle = target.getTitle();

        // A target with a null type gets no attachment at all.
        if (type != null) {
            MessageSyncService.PermissionException permissionException = new MessageSyncService.PermissionException();
            permissionException.setGuid(attachGuid);
            permissionException.setType(type);
            permissionException.setTitle(attachTitle);

            // A privilege is copied only when its kind matches the attachment type and the value
            // is non-null; otherwise the privilege field keeps its constructed value.
            if (permissionException.getType() == messaging.AttachmentType.NOTE && noteSharePrivilege != null) {
                permissionException.privilege = noteSharePrivilege.getValue();
            } else if (permissionException.getType() == messaging.AttachmentType.NOTEBOOK && notebookPrivilege != null) {
                permissionException.privilege = notebookPrivilege.getValue();
            }

            // Now need to set the rest of the things we want.
            if (type == messaging.AttachmentType.NOTE) {
                sender.account.getMessageUtil().fillNoteAttachment(permissionException, attachGuid);
            } else if (type == messaging.AttachmentType.NOTEBOOK) {
                sender.account.getMessageUtil().fillNotebookAttachment(permissionException, attachGuid);
            } else {
                logger.error("Don't know how to attach type: " + type, null);
            }
            // Without a user id or shard id after the fill step, the message is still sent, but
            // without an attachment.
            if (permissionException.isSetUserId() && permissionException.isSetShardId()) {
                message.addToAttachments(permissionException);
            } else {
                StringBuilder builder2 = new StringBuilder("Couldn't attach to message because didn't find the shard id");
                logger.error(builder2.toString(), null);
            }
        }

        // The id returned by the service is stored on the same message object that is returned.
        message.setId(threadId < 0 && linkedThreadId >= 0
                ? sender.messageService.sendToLinkedThread(message, linkedThreadId)
                : sender.messageService.send(message, request));
        return message;
    }

    /**
     * Does nothing unless the exception is a BlockedContactException whose recipient has a
     * positive user id. In that case it clears the block locally and starts the sync action that
     * sends blocked updates. A null exception fails the instanceof test and is ignored.
     */
    static void notifyBlockedContact(MessageSender sender, ContactException throwable) {
        if (throwable instanceof BlockedContactException) {
            MessagingRecipient blocked = ((BlockedContactException) throwable).mBlockedContact;
            if (blocked != null && blocked.userId > 0) {
                sender.account.getMessagingManager().setBlocked(blocked.userId, false);
                sender.messageService.startSyncAction("com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION");
            }
        }
    }

    /**
     * Asks the message util whether the attachment may be shared with this text, and returns true
     * when it may. When it may not, the method always throws RecipientNamesException, listing the
     * recipients the message util reports as lacking access. With a null guid, or with nobody
     * reported, that list is empty.
     */
    static boolean checkRecipientsAllowed(MessageSender sender, List recipients, messagestore.MessageAttachment target, String text) throws RecipientNamesException {
        MessageUtil.ShareCheck details = sender.account.getMessageUtil().checkSharing(target.getType(), target.getGuid(), text);
        if (!details.allowed) {
            String txt = details.message;

            String attachGuid = target.getGuid();
            messaging.AttachmentType cType = target.getType();
            List<String> names = new ArrayList<>();
            if (attachGuid != null) {
                List<MessagingRecipient> cantShare = sender.account.getMessageUtil().getRecipientsWithoutAccess(recipients, attachGuid, cType, txt);

                if (!cantShare.isEmpty()) {
                    names = new ArrayList<>();
                    for (MessagingRecipient recipient : cantShare) {
                        app.image.Contact2 contact = recipient.contact;
                        // Falls back to the contact id only when the name is null; an empty name
                        // is kept as it is.
                        String name = contact.getName() != null ? contact.getName() : contact.getId();
                        names.add(name.trim());
                    }
                }
            }
            throw new RecipientNamesException(names);

        }
        return true;
    }



    /**
     * Checks the recipient list and either returns true or throws. Entries the messaging manager
     * reports as the current user are removed from the caller's list in place. The checks run in
     * this order: empty list, nobody left, more than 98 left, and then, only when
     * checkParticipants is set, external recipients on a restricted note, followed by a blocked
     * single recipient. validRecipients is the RecipientItem list passed to hasExternalRecipients.
     */
    static boolean validateRecipients(MessageSender sender, List recipients, List validRecipients, messagestore.MessageAttachment target, boolean checkParticipants) throws MessageSendException {
        if (recipients.isEmpty()) {
            throw new EmptyRecipientsException();
        } else {
            boolean hasOtherRecipient = false;
            ListIterator iterator = recipients.listIterator();

            // Drop recipients that the messaging manager reports for the given id and type.
            while(iterator.hasNext()) {
                MessagingRecipient recipient = (MessagingRecipient)iterator.next();
                app.image.ContactType contactType = recipient.contact.getType();
                String contactId = recipient.contact.getId();
                if (sender.account.getMessagingManager().isCurrentUser(contactId, contactType)) {
                    iterator.remove();
                } else {
                    hasOtherRecipient = true;
                }
            }

            // Example: 99 entries with none being the current user give a size of 99, which is
            // above 98, so the call throws. If one of them is the current user, 98 remain after
            // removal and the list passes.
            if (!hasOtherRecipient) {
                throw new NoValidRecipientsException();
            } else if (recipients.size() > 98) {
                logger.warn("Thread can't have greater than 99 participants (including you)", null);
                throw new TooManyParticipantsException();
            } else if (checkParticipants) {
                boolean restrictedNote = false;
                // Only a note target is checked. A business or unknown note space, or a failed
                // lookup, marks the note as restricted, so external recipients are then refused.
                if (target.getGuid() != null && target.getType() == messaging.AttachmentType.NOTE) {
                    try {
                        NoteHelper.NoteSpace space = sender.account.getUiHelper().getNoteSpace(target.getGuid());
                        if (space == NoteHelper.NoteSpace.BUSINESS || space == NoteHelper.NoteSpace.UNKNOWN) {
                            restrictedNote = true;
                        }
                    } catch (Exception e) {
                        logger.error(e, null);
                        restrictedNote = true;
                    }
                }
                boolean hasExternal = sender.hasExternalRecipients(recipients, validRecipients);
                if (hasExternal && restrictedNote) {
                    ArrayList<String> names = new ArrayList<>();
                    if (hasExternal) {
                        // One Contact is reused for every lookup; its id and type are overwritten
                        // before each getDisplayName call.
                        Recipients.Contact profileId = new Recipients.Contact(null, null);
                        if (!recipients.isEmpty()) {
                            for (MessagingRecipient recipient : (List<MessagingRecipient>) recipients) {
                                if (!recipient.inSameBusiness) {
                                    String displayName = recipient.contact.getName();
                                    if (TextUtils.isEmpty(displayName)) {
                                        profileId.id = recipient.contact.getId() + "";
                                        profileId.type = recipient.contact.getType();
                                        displayName = sender.account.getMessagingManager().getDisplayName(profileId);
                                    }
                                    names.add(displayName);
                                }
                            }
                        } else if (validRecipients != null && !validRecipients.isEmpty()) {
                            for (Object item : validRecipients) {
                                RecipientItem recipientItem = (RecipientItem)item;
                                if (!sender.account.getMessagingManager().isBusinessContact(recipientItem.mContactId, recipientItem.mContactType)) {
                                    profileId.id = recipientItem.mContactId + "";
                                    profileId.type = recipientItem.mContactType;
                                    names.add(sender.account.getMessagingManager().getDisplayName(profileId));
                                }
                            }
                        }
                    }

                    throw new ExternalUsersException(names);
                } else {
                    // The blocked check applies only to a message with exactly one recipient; with
                    // two or more, a blocked user does not stop validation.
                    if (recipients.size() == 1) {
                        int userId = ((MessagingRecipient)recipients.get(0)).userId;
                        if (sender.account.getMessagingManager().isBlocked(userId)) {
                            MessagingRecipient blocked = (MessagingRecipient)recipients.get(0);
                            throw new BlockedContactException(blocked);
                        }
                    }

                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Builds a MessagingRecipient from a RecipientItem's name, id and type. For an EVERNOTE
     * contact the id is parsed as the user id; a non-numeric id only logs a warning and leaves
     * userId as constructed. inSameBusiness is computed only for business users. It tries, in
     * turn, the messaging manager's business-contact check, a match of mExtra against the business
     * id, and, for EVERNOTE contacts, the contact cache.
     */
    static MessagingRecipient toThreadRecipient(MessageSender sender, RecipientItem item) {
        app.image.ContactType contactType = item.mContactType;
        String name = item.mName;
        app.image.Contact2 contact = new app.image.Contact2();
        contact.setName(name);
        contact.setId(item.mContactId);
        contact.setType(contactType);
        MessagingRecipient recipient = new MessagingRecipient(contact);
        if (contact.getType() == app.image.ContactType.EVERNOTE)
            try {
                Integer parsedId = Integer.parseInt(item.mContactId);
                recipient.userId = parsedId.intValue();
            } catch (NumberFormatException e) {
                logger.warn("Tried to add non evernote user to chat", e);
            }

        if (sender.account != null && sender.account.getAccountInfo().isBusinessUser()) {
            recipient.inSameBusiness = sender.account.getMessagingManager().isBusinessContact(item.mContactId, item.mContactType);
            if (!recipient.inSameBusiness) {
                // Example: with a business id of 123, an item whose mExtra is "123" is marked as
                // being in the same business.
                String businessId = String.valueOf(sender.account.getAccountInfo().getBusinessId());
                if (!TextUtils.isEmpty(item.mExtra) && item.mExtra.equals(businessId)) {
                    recipient.inSameBusiness = true;
                } else if (item.mContactType == app.image.ContactType.EVERNOTE) {
                    ContactCache.ContactInfo info = sender.contactCache.getContactInfo(sender.account, item.mContactId);
                    if (info != null) {
                        recipient.inSameBusiness = info.inSameBusiness;
                    }
                }
            }
        }

        return recipient;
    }

    /**
     * Matches the limit that createMessage enforces on the escaped body, so raw text under this
     * count can still fail once characters such as & are expanded.
     */
    public int getMaxBodyBytes() {
        // Maximum body text size in bytes, excluding the message wrapper.
        return 2048  - wrapperLength;
    }
}
