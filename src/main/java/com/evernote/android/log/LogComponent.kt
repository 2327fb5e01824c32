/*
 * Gives dependency-injection callers access to the shared log manager.
 */
package com.evernote.android.log

interface LogComponent {

    fun getLogManager(): LogManager
}
