package com.evernote.util

import com.evernote.messages.MessageManager

/**
 * Provider that always returns the shared MessageManager. getInstance4 returns this same object.
 */
object NoteShareService : dagger.internal.Factory<MessageManager> {

    @JvmStatic
    fun getInstance4(): NoteShareService = NoteShareService

    override fun get(): MessageManager = MessageManager.getInstance()
}
