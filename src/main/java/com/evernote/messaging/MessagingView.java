package com.evernote.messaging;

/**
 * The common type of the messaging screens' views (recipient selection and the like); the members
 * each screen needs are declared by its own view interface.
 */
public interface MessagingView {
}
