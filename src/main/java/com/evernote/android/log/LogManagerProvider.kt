/*
 * Gives callers access to a LogManager without exposing how it is created.
 */
package com.evernote.android.log

interface LogManagerProvider {

    fun getLogManager(): LogManager
}
