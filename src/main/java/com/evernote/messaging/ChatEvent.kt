package com.evernote.messaging

import messagestore.Message2

/**
 * A chat message the sharing screen sent: the message queued (with its attachment) and the thread it went
 * to, -1 when a new thread is made for the recipients.
 */
class ChatEvent(val message: Message2, val threadId: Long)
