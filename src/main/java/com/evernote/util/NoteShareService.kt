package com.evernote.util

import com.evernote.messages.MessageManager

/**
 * Provider that always returns the shared MessageManager. getInstance returns this same object.
 */
object NoteShareService : dagger.internal.Factory<MessageManager> {

    @JvmStatic
    fun getInstance(): NoteShareService = NoteShareService

    override fun get(): MessageManager = MessageManager.getInstance()
}
