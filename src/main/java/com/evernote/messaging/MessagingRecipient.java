package com.evernote.messaging;

import app.image.Contact2;

import java.util.Objects;

/**
 * A participant of a message thread: the contact it is reached at, the user id of an EVERNOTE
 * contact (0 while unknown), the identity id it has on the server (0 while unknown), and whether
 * it belongs to the user's business.
 */
public class MessagingRecipient {
    public Contact2 contact;
    public int userId;
    public long identityId;
    public boolean inSameBusiness;

    public MessagingRecipient(Contact2 contact) {
        this.contact = contact;
    }

    /** Recipients are the same participant when their ids and their contact (type and id) match. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MessagingRecipient)) {
            return false;
        }
        MessagingRecipient other = (MessagingRecipient) o;
        return userId == other.userId && identityId == other.identityId
                && Objects.equals(contactType(), other.contactType()) && Objects.equals(contactId(), other.contactId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, identityId, contactType(), contactId());
    }

    private Object contactType() {
        return contact == null ? null : contact.getType();
    }

    private String contactId() {
        return contact == null ? null : contact.getId();
    }
}
