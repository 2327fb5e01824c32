package com.evernote.messaging;

import messagestore.Message2;

/**
 * Told how sending a chat message ended: the new message id and the message on success, the
 * error (null when none was thrown) on failure.
 */
public interface ExportClickListener {

    void messageSendComplete(long messageId, Message2 message);

    void messageSendFailed(Exception e);
}
