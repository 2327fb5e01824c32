/*
 * Gives every thread it creates the same fixed name.
 */
package com.evernote.android.arch.log

import java.util.concurrent.ThreadFactory

internal class NamedThreadFactory(private val threadName: String) : ThreadFactory {

    override fun newThread(r: Runnable) = Thread(r).apply { name = threadName }
}
