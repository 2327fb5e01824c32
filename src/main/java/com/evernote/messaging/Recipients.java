package com.evernote.messaging;

import app.image.ContactType;

import java.util.Objects;

/** Recipients of shares and chats. */
public class Recipients {

    /** A contact as the identities table keys it: its contact id and contact type. */
    public static class Contact {
        public String id;
        public ContactType type;

        public Contact(String id, ContactType type) {
            this.id = id;
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Contact)) {
                return false;
            }
            Contact other = (Contact) o;
            return Objects.equals(id, other.id) && type == other.type;
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, type);
        }
    }
}
